// Stand-in for the renamed copy of the uCrop fork that PictureSelector uses (not served on Maven
// Central): the image loader hook that its crop screen takes.
package com.torbenix.shadow_plugin.androidx_base.img_picker.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface UCropImageEngine {
    void loadImage(Context context, String url, ImageView imageView);

    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call);

    interface OnCallbackListener<T> {
        void onCall(T data);
    }
}
