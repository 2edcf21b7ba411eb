// Stand-in for the renamed copy of the PictureSelector library (io.github.lucksiege:pictureselector,
// served as v3.11.1): hands on to the served library under its own package.
package com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.basic;

import androidx.fragment.app.Fragment;

import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.engine.CropFileEngine;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.engine.ImageEngine;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.entity.LocalMedia;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.interfaces.OnMediaEditInterceptListener;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.interfaces.OnResultCallbackListener;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.style.PictureSelectorStyle;

import java.util.ArrayList;

/** Gallery options of the served selector; results come back as this package's LocalMedia. */
public final class PictureSelectionModel {
    private final com.luck.picture.lib.basic.PictureSelectionModel model;

    PictureSelectionModel(com.luck.picture.lib.basic.PictureSelectionModel model) {
        this.model = model;
    }

    public PictureSelectionModel setSelectorUIStyle(PictureSelectorStyle style) {
        model.setSelectorUIStyle(style);
        return this;
    }

    public PictureSelectionModel setImageEngine(ImageEngine engine) {
        model.setImageEngine(engine);
        return this;
    }

    public PictureSelectionModel setSelectionMode(int selectionMode) {
        model.setSelectionMode(selectionMode);
        return this;
    }

    public PictureSelectionModel setMaxSelectNum(int maxSelectNum) {
        model.setMaxSelectNum(maxSelectNum);
        return this;
    }

    public PictureSelectionModel isDisplayCamera(boolean displayCamera) {
        model.isDisplayCamera(displayCamera);
        return this;
    }

    public PictureSelectionModel setCropEngine(CropFileEngine engine) {
        model.setCropEngine((com.luck.picture.lib.engine.CropFileEngine) engine);
        return this;
    }

    public PictureSelectionModel setEditMediaInterceptListener(final OnMediaEditInterceptListener listener) {
        model.setEditMediaInterceptListener(listener == null ? null : new com.luck.picture.lib.interfaces.OnMediaEditInterceptListener() {
            @Override
            public void onStartMediaEdit(Fragment fragment, com.luck.picture.lib.entity.LocalMedia media, int requestCode) {
                listener.onStartMediaEdit(fragment, new LocalMedia(media), requestCode);
            }
        });
        return this;
    }

    public void forResult(final OnResultCallbackListener<LocalMedia> listener) {
        model.forResult(new com.luck.picture.lib.interfaces.OnResultCallbackListener<com.luck.picture.lib.entity.LocalMedia>() {
            @Override
            public void onResult(ArrayList<com.luck.picture.lib.entity.LocalMedia> result) {
                ArrayList<LocalMedia> out = new ArrayList<LocalMedia>();
                for (com.luck.picture.lib.entity.LocalMedia media : result) {
                    out.add(new LocalMedia(media));
                }
                listener.onResult(out);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }
}
