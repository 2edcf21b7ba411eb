// Stand-in for the renamed copy of the PictureSelector library (io.github.lucksiege:pictureselector,
// served as v3.11.1): hands on to the served library under its own package.
package com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.interfaces;

import androidx.fragment.app.Fragment;

import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.entity.LocalMedia;

public interface OnMediaEditInterceptListener {
    void onStartMediaEdit(Fragment fragment, LocalMedia currentLocalMedia, int requestCode);
}
