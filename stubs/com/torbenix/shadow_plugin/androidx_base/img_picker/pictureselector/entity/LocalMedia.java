// Stand-in for the renamed copy of the PictureSelector library (io.github.lucksiege:pictureselector,
// served as v3.11.1): hands on to the served library under its own package.
package com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.entity;

/** One picked item of the served selector, with the getters the picker reads. */
public class LocalMedia {
    private final com.luck.picture.lib.entity.LocalMedia media;

    public LocalMedia(com.luck.picture.lib.entity.LocalMedia media) {
        this.media = media;
    }

    public String getAvailablePath() {
        return media.getAvailablePath();
    }

    public int getWidth() {
        return media.getWidth();
    }

    public int getHeight() {
        return media.getHeight();
    }

    public boolean isCut() {
        return media.isCut();
    }

    public int getCropImageWidth() {
        return media.getCropImageWidth();
    }

    public int getCropImageHeight() {
        return media.getCropImageHeight();
    }

    public long getSize() {
        return media.getSize();
    }

    public String getFileName() {
        return media.getFileName();
    }
}
