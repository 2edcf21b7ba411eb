// Stand-in for the renamed copy of the PictureSelector library (io.github.lucksiege:pictureselector,
// served as v3.11.1): hands on to the served library under its own package.
package com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.basic;

import android.app.Activity;
import android.content.Context;

public final class PictureSelector {
    private final com.luck.picture.lib.basic.PictureSelector selector;

    private PictureSelector(com.luck.picture.lib.basic.PictureSelector selector) {
        this.selector = selector;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(com.luck.picture.lib.basic.PictureSelector.create((Context) activity));
    }

    public PictureSelectionModel openGallery(int selectMimeType) {
        return new PictureSelectionModel(selector.openGallery(selectMimeType));
    }
}
