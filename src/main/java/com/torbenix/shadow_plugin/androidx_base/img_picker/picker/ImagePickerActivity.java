/*
 * Runs one image-picking session and reports it to a caller-supplied AsyncCallback, either as a
 * JSONArray describing the chosen images or as a failure code. launch stores the callback and
 * application context in static fields and passes the options as intent extras. onCreate reads
 * those extras and checks whether the read permissions the bundled selector needs are declared in
 * the package manifest. If they are, it opens the PictureSelector gallery; if not, it falls back
 * to the system camera, GetContent or Photo Picker flows, copying content URIs into the cache
 * folder "ImagePicker". Each path ends in a success builder, in handleCancel or in doCallbackFail,
 * and the hasResult flag keeps the success and cancel handlers and onDestroy from reporting again
 * once an outcome has been sent.
 */
package com.torbenix.shadow_plugin.androidx_base.img_picker.picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torbenix.shadow.lib.AsyncCallback;
import com.torbenix.shadow_plugin.androidx_base.R;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.basic.PictureSelector;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.config.PictureMimeType;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.config.SelectMimeType;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.engine.CropFileEngine;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.entity.LocalMedia;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.interfaces.OnMediaEditInterceptListener;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.interfaces.OnResultCallbackListener;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.permissions.PermissionConfig;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.style.BottomNavBarStyle;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.style.PictureSelectorStyle;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.style.SelectMainStyle;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.style.TitleBarStyle;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.utils.DateUtils;
import com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.utils.DensityUtil;
import com.torbenix.shadow_plugin.androidx_base.img_picker.ucrop.UCrop;
import com.torbenix.shadow_plugin.androidx_base.img_picker.ucrop.UCropImageEngine;
import com.torbenix.shadow_plugin.androidx_base.utils.IOUtils;
import com.torbenix.shadow_plugin.androidx_base.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transient activity that never sets a layout of its own; everything the user sees comes from
 * the selector, the source dialog, or the system and UCrop activities it starts.
 */
public class ImagePickerActivity extends AppCompatActivity {
    private static final String TAG = "ImagePickerActivity";

    /**
     * Set by launch before the activity starts and read by every reporting path. Because it is
     * static it outlives the instance, so a second launch replaces the callback that an earlier
     * session would report to.
     */
    private static AsyncCallback<JSONObject> mPickerCallback;
    /**
     * Application context stored by launch so that the static toFileUrl can reach a
     * ContentResolver and the cache directory without an activity reference, including from the
     * copy thread in handleSystemUris.
     */
    private static Context mAppContext;

    /**
     * Keys under which launch writes the options and onCreate reads them back, so both sides must
     * use these same constants.
     */
    private static final String EXTRA_CBID               = "cbid";
    private static final String EXTRA_MAX_SELECT_NUM     = "maxSelectNum";
    private static final String EXTRA_ENABLE_CAMERA      = "enableCamera";
    private static final String EXTRA_ENABLE_CROP        = "enableEdit";
    private static final String EXTRA_CROP_RATIO_X       = "clipRatioX";
    private static final String EXTRA_CROP_RATIO_Y       = "clipRatioY";
    private static final String EXTRA_CONFIRM_TEXT       = "doneBtnText";

    private PictureSelectorStyle selectorStyle;
    private int     cbid;
    private int     maxSelectNum;
    private boolean enableCamera;
    private boolean enableEdit;
    private int     clipRatioX;
    private int     clipRatioY;
    private String  doneBtnText;
    /**
     * Becomes true once an outcome has been reported. handleResult, handleCancel and
     * buildSystemResult return early when it is set, and onDestroy reports failure 311 only while
     * it is still false.
     */
    private boolean hasResult = false;

    /** 启动时通过 overridePendingTransition(0, 0) 禁用动画 */
    public static void launch(Activity activity, AsyncCallback<JSONObject> callback, int maxSelectNum, boolean enableCamera, boolean enableEdit, int clipRatioX, int clipRatioY, String doneBtnText) {
        Intent i = new Intent(activity, ImagePickerActivity.class);
        // The callback must be stored before startActivity, because onCreate finishes immediately
        // when it finds mPickerCallback null.
        mPickerCallback = callback;
        mAppContext = activity.getApplicationContext();
        i.putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum);
        i.putExtra(EXTRA_ENABLE_CAMERA, enableCamera);
        i.putExtra(EXTRA_ENABLE_CROP, enableEdit);
        i.putExtra(EXTRA_CROP_RATIO_X, clipRatioX);
        i.putExtra(EXTRA_CROP_RATIO_Y, clipRatioY);
        i.putExtra(EXTRA_CONFIRM_TEXT, doneBtnText);
        activity.startActivity(i);
        // Suppresses the opening transition; the finish override does the same for closing, so the
        // picker appears and disappears without animation.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");

        Intent intent = getIntent();

        selectorStyle = new PictureSelectorStyle();
        // Defaults when an extra is absent: one image (single mode), camera and editing on, and
        // ratio 0 by 0, which buildOptions treats as free-style cropping.
        maxSelectNum = intent.getIntExtra(EXTRA_MAX_SELECT_NUM, 1);
        enableCamera = intent.getBooleanExtra(EXTRA_ENABLE_CAMERA, true);
        enableEdit = intent.getBooleanExtra(EXTRA_ENABLE_CROP, true);
        clipRatioX = intent.getIntExtra(EXTRA_CROP_RATIO_X, 0);
        clipRatioY = intent.getIntExtra(EXTRA_CROP_RATIO_Y, 0);
        // May be null when the caller passed none; every consumer checks it with TextUtils.isEmpty
        // before using it.
        doneBtnText = intent.getStringExtra(EXTRA_CONFIRM_TEXT);
        // 根据宿主 Manifest 权限能力决定走封装链路 or 系统源头链路（缺权限 fallback）
        useSystemSource = resolveUseSystemSource();

        // With no callback there is nothing to report to. Finishing here leads to onDestroy, whose
        // doCallbackFail call does nothing because of its own null check.
        if (mPickerCallback == null) {
            LogUtil.e(TAG, "cbid is invalid, finishing");
            finish();
            return;
        }
        // At this point hasResult is still false, so finishing makes onDestroy send failure 311 to
        // whatever callback is stored statically.
        if (savedInstanceState != null) {
            // 系统恢复（被回收重建），无法继续
            LogUtil.w(TAG, "Restored from savedInstanceState, finishing");
            finish();
            return;
        }

        // ====== 宿主缺失权限时，走系统源注册与启动 ======
        if (useSystemSource) {
            // AndroidX requires registerForActivityResult to run before the activity is started,
            // so the launchers are registered here, ahead of openSystemSourceFlow launching any of
            // them.
            registerSystemSourceLaunchers();
        }

        // Any exception thrown while opening either flow is reported as 311 and closes the
        // activity. Because doCallbackFail sets hasResult, onDestroy does not add a second
        // failure.
        try {
            if (useSystemSource) {
                openSystemSourceFlow();
            } else {
                openPictureSelector();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "open picker failed" +  e.getMessage());
            doCallbackFail(311, "open picker exception: " + e.getMessage());
            finish();
        }
    }

    /**
     * Returns cacheDir/ImagePicker/ with a trailing separator and creates the folder when it is
     * missing. Crop outputs land here, and toFileUrl and doStartSystemCamera write into the same
     * folder.
     */
    private String getSandboxPath() {
        File externalFilesDir = getContext().getCacheDir();
        File customFile = new File(externalFilesDir.getAbsolutePath(), "ImagePicker");
        if (!customFile.exists()) {
            customFile.mkdirs();
        }
        return customFile.getAbsolutePath() + File.separator;
    }

    /**
     * Builds fresh UCrop options on each call, so the crop engine, the system-source crop and the
     * edit listener all get the same look and the current ratio fields.
     */
    private UCrop.Options buildOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(Color.parseColor("#333333"));
        options.setStatusBarColor(Color.parseColor("#333333"));
        options.setToolbarWidgetColor(Color.WHITE);
        options.setHideBottomControls(false);
        options.setShowCropGrid(true);
        options.setShowCropFrame(true);
        options.setAllowedGestures(1, 2, 1);

        int ratioX = clipRatioX;
        int ratioY = clipRatioY;
        // Only when both ratios are positive is the frame locked to that aspect; for example 16
        // and 9 give a fixed 16:9 box. A zero or negative value on either side leaves free-style
        // cropping on.
        if (ratioX > 0 && ratioY > 0) {
            options.withAspectRatio(ratioX, ratioY);
            options.setFreeStyleCropEnabled(false);
        } else {
            options.setFreeStyleCropEnabled(true);
        }
        // Output goes to the cache sandbox, so cropped files are plain local paths rather than
        // content URIs, and handleResult relies on that difference.
        options.setCropOutputPathDir(getSandboxPath());
        return options;
    }

    private void openPictureSelector() {
        LogUtil.d(TAG, "openPictureSelector maxSelectNum=" + maxSelectNum
                + " enableCamera=" + enableCamera + " enableEdit=" + enableEdit
                + " clipRatioX=" + clipRatioX + " clipRatioY=" + clipRatioY
                + " doneBtnText=" + doneBtnText);
        // 选择模式：2 多选，1 单选
        final int selectionMode;
        // Any value of 1 or less, including 0 or a negative, selects single mode 1; for example 3
        // selects multi mode 2 with a cap of 3.
        if (maxSelectNum > 1) {
            selectionMode = 2;
        } else {
            selectionMode = 1;
        }

        // 相册主题
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setSelectNumberStyle(true);
        selectMainStyle.setPreviewSelectNumberStyle(false);
        selectMainStyle.setPreviewDisplaySelectGallery(true);
        selectMainStyle.setSelectBackground(R.drawable.ejoy_ps_default_num_selector);
        selectMainStyle.setPreviewSelectBackground(R.drawable.ejoy_ps_preview_checkbox_selector);
        selectMainStyle.setSelectNormalBackgroundResources(R.drawable.ejoy_ps_select_complete_normal_bg);
        selectMainStyle.setSelectNormalTextColor(ContextCompat.getColor(getContext(), R.color.ejoy_ps_color_C4CAD3));
        // An empty or missing doneBtnText falls back to the packaged send label for the unselected
        // state.
        selectMainStyle.setSelectNormalText(TextUtils.isEmpty(doneBtnText) ?
                getString(R.string.ejoy_ps_send) :  doneBtnText);
        selectMainStyle.setAdapterPreviewGalleryBackgroundResource(R.drawable.ejoy_ps_preview_gallery_bg);
        selectMainStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(getContext(), 52));
        selectMainStyle.setPreviewSelectText(R.string.ejoy_ps_select);
        selectMainStyle.setPreviewSelectTextSize(14);
        selectMainStyle.setPreviewSelectTextColor(ContextCompat.getColor(getContext(), R.color.ejoy_ps_color_white));
        selectMainStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(getContext(), 6));
        selectMainStyle.setSelectBackgroundResources(R.drawable.ejoy_ps_select_complete_bg);
        // A custom label gets two integer format placeholders appended, so "Send" becomes
        // "Send(%1$d/%2$d)"; without a custom label the packaged counted string is used.
        selectMainStyle.setSelectText(TextUtils.isEmpty(doneBtnText) ?
                getString(R.string.ejoy_ps_send_num) :
                doneBtnText + "(%1$d/%2$d)");
        selectMainStyle.setSelectTextColor(ContextCompat.getColor(getContext(), R.color.ejoy_ps_color_white));
        selectMainStyle.setMainListBackgroundColor(ContextCompat.getColor(getContext(), R.color.ejoy_ps_color_black));
        selectMainStyle.setCompleteSelectRelativeTop(true);
        selectMainStyle.setPreviewSelectRelativeBottom(true);
        selectMainStyle.setAdapterItemIncludeEdge(false);

        // 标题栏
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setHideCancelButton(true);
        titleBarStyle.setAlbumTitleRelativeLeft(true);
        titleBarStyle.setTitleAlbumBackgroundResource(R.drawable.ejoy_ps_album_bg);
        titleBarStyle.setTitleDrawableRightResource(R.drawable.ejoy_ps_ic_grey_arrow);
        titleBarStyle.setPreviewTitleLeftBackResource(R.drawable.ejoy_ps_ic_normal_back);

        // 底部导航栏
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(ContextCompat.getColor(getContext(), R.color.ejoy_ps_color_half_grey));
        bottomNavBarStyle.setBottomPreviewNormalText(R.string.ejoy_ps_preview);
        bottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(getContext(), R.color.ejoy_ps_color_9b));
        bottomNavBarStyle.setBottomPreviewNormalTextSize(16);
        bottomNavBarStyle.setCompleteCountTips(false);
        bottomNavBarStyle.setBottomPreviewSelectText(R.string.ejoy_ps_preview_num);
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(getContext(), R.color.ejoy_ps_color_white));

        selectorStyle.setTitleBarStyle(titleBarStyle);
        selectorStyle.setBottomBarStyle(bottomNavBarStyle);
        selectorStyle.setSelectMainStyle(selectMainStyle);

        // With editing on, a fixed ratio (both positive) installs ImageFileCropEngine, and ratio 0
        // by 0 installs MeOnMediaEditInterceptListener. Mixed values such as 3 and 0, or negative
        // ones, install neither. The listener's options are built now, while the crop engine
        // builds its own when a crop starts.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(selectorStyle)
                .setImageEngine(GlideEngine.getInstance())
                .setSelectionMode(selectionMode)
                .setMaxSelectNum(maxSelectNum)
                .isDisplayCamera(enableCamera)
                .setCropEngine(enableEdit && clipRatioX > 0 && clipRatioY > 0 ? new ImageFileCropEngine() : null)
                .setEditMediaInterceptListener(enableEdit && clipRatioX == 0 && clipRatioY == 0 ? new MeOnMediaEditInterceptListener(getSandboxPath(), buildOptions()) : null)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        LogUtil.d(TAG, "onResult size=" + (result != null ? result.size() : 0));
                        // Every selection, edited or not, is converted to the JSON result here,
                        // and the activity then finishes.
                        handleResult(result);
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.d(TAG, "onCancel");
                        // Dismissing the selector reports cancel code 312 through handleCancel.
                        handleCancel();
                    }
                });
    }

    /**
     * 编辑回调
     */
    private static class MeOnMediaEditInterceptListener implements OnMediaEditInterceptListener {
        /**
         * Captured at setup time because the class is static and cannot call getSandboxPath or
         * buildOptions itself.
         */
        private final String outputCropPath;
        private final UCrop.Options options;

        public MeOnMediaEditInterceptListener(String outputCropPath, UCrop.Options options) {
            this.outputCropPath = outputCropPath;
            this.options = options;
        }

        @Override
        public void onStartMediaEdit(Fragment fragment, LocalMedia currentLocalMedia, int requestCode) {
            // The available path is either a content URI string or a plain file path, and UCrop
            // needs a Uri for both, so each is converted in its own way.
            String currentEditPath = currentLocalMedia.getAvailablePath();
            Uri inputUri = PictureMimeType.isContent(currentEditPath) ? Uri.parse(currentEditPath) : Uri.fromFile(new File(currentEditPath));
            // Every edit writes to a new file in the sandbox named with the "crop_" prefix from
            // DateUtils and a .jpg suffix.
            Uri destinationUri = Uri.fromFile(new File(outputCropPath, DateUtils.getCreateFileName("crop_") + ".jpg"));
            UCrop uCrop = UCrop.of(inputUri, destinationUri);
            uCrop.withOptions(this.options);
            uCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    // Loading is skipped when ImageLoaderUtils.assertValidRequest rejects the
                    // context.
                    if (!ImageLoaderUtils.assertValidRequest(context)) {
                        return;
                    }
                    // Thumbnails in the crop screen are decoded at 180 by 180 pixels.
                    Glide.with(context).load(url).override(180, 180).into(imageView);
                }

                @Override
                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight,
                                      OnCallbackListener<Bitmap> call) {
                    // Delivers the bitmap scaled to the requested bounds. When Glide clears the
                    // target, the callback receives null instead of a bitmap.
                    Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight).into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            if (call != null) {
                                call.onCall(null);
                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (call != null) {
                                call.onCall(resource);
                            }
                        }
                    });
                }
            });
            // Uses startEdit with the fragment's request code, so the result returns to the
            // selector fragment rather than to this activity's onActivityResult.
            uCrop.startEdit(fragment.requireActivity(), fragment, requestCode);
        }
    }

    /**
     * 裁剪参数自定义设置类
     */
    private class ImageFileCropEngine implements CropFileEngine {
        @Override
        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
            // Being an inner class, it calls buildOptions when each crop starts, so the options
            // reflect the activity's current ratio fields.
            UCrop.Options options = buildOptions();
            // The selector supplies the destination and the list of sources, which lets UCrop step
            // through a multi-image crop.
            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
            uCrop.withOptions(options);
            uCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    if (!ImageLoaderUtils.assertValidRequest(context)) {
                        return;
                    }
                    Glide.with(context).load(url).override(180, 180).into(imageView);
                }

                @Override
                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {
                    Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight ).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            if (call != null) {
                                call.onCall(null);
                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (call != null) {
                                call.onCall(resource);
                            }
                        }
                    });
                }
            });
            uCrop.start(fragment.requireActivity(), fragment, requestCode);
        }
    }

    /**
     * Only the first outcome counts; a later result or cancel after one has been reported is
     * ignored.
     */
    private void handleResult(ArrayList<LocalMedia> result) {
        if (hasResult) return;
        hasResult = true;

        JSONArray arr = new JSONArray();
        try {
            // The fields are width, height, size and fileName, plus is_edited and image_path,
            // matching the keys that buildSystemResult emits for the system-source path.
            for (LocalMedia media : result) {
                JSONObject item = new JSONObject();
                String availablePath = media.getAvailablePath();
                // A path still recognized as a content URI counts as unedited; any other path,
                // such as a crop or edit output in the sandbox, counts as edited.
                if (PictureMimeType.isContent(availablePath)) {
                    // 原始图片 未编辑
                    item.put("is_edited", false);
                } else {
                    // 图片已编辑
                    item.put("is_edited", true);
                }
                // Content URIs are copied into the cache and their local path is returned. A
                // failed copy yields null, which is stored as an empty string.
                String imgFile = toFileUrl(availablePath);
                item.put("image_path", imgFile != null ? imgFile : "");

                // width / height：优先用裁剪结果
                int w = media.getWidth();
                int h = media.getHeight();
                // Crop dimensions replace the original ones only when the media was cut and both
                // crop values are positive; for example a 4000 by 3000 photo cropped to 1080 by
                // 1080 reports 1080 by 1080.
                if (media.isCut() && media.getCropImageWidth() > 0
                        && media.getCropImageHeight() > 0) {
                    w = media.getCropImageWidth();
                    h = media.getCropImageHeight();
                }
                item.put("width", w);
                item.put("height", h);

                // size：优先取 imgFile 磁盘大小，缺失时用 media.size
                long size = media.getSize();
                // The size on disk of the resolved file wins when that file exists and is
                // non-empty; otherwise the size the selector recorded is kept.
                if (!TextUtils.isEmpty(imgFile)) {
                    File f = new File(imgFile);
                    if (f.exists() && f.length() > 0) size = f.length();
                }
                item.put("size", size);

                // 文件名：直接取 media.getFileName()（可能为 null）
                item.put("fileName", media.getFileName() != null ? media.getFileName() : "");

                arr.put(item);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "JSON build error" + e.getMessage());
        }

        // 结果始终是 JSONArray（单图也是长度为 1 的数组）
        if (mPickerCallback != null) {
            // Success is reported with whatever the array holds at this point, even if the loop
            // stopped early.
            ImagePickerHelper.onPickerSuccess(mPickerCallback, arr);
        }
        finish();
    }

    private void handleCancel() {
        // 任何取消统一返回失败
        if (hasResult) return;
        // The flag is set before reporting so that the onDestroy triggered by finish does not add
        // failure 311 after cancel 312.
        hasResult = true;
        doCallbackFail(312, "cancel");
        finish();
    }

    private static String toFileUrl(String fileUrl) {
        // Strings that are not content URIs, such as sandbox file paths, are returned unchanged
        // without any IO.
        if (PictureMimeType.isContent(fileUrl)) {
            Uri uri = Uri.parse(fileUrl);
            FileOutputStream fos = null;
            InputStream inputStream = null;
            try {
                Context context = mAppContext;
                ContentResolver contentResolver = context.getContentResolver();

                String fileType = contentResolver.getType(uri);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String fileExtension = mime.getExtensionFromMimeType(fileType);

                File tempFile = new File(context.getCacheDir(), "ImagePicker");
                if (!tempFile.exists()) {
                    tempFile.mkdirs();
                }
                // createTempFile gives each copy a unique name beginning with "origin_", so
                // repeated picks of the same URI never overwrite each other.
                File file = File.createTempFile("origin_", "." + fileExtension, tempFile);
                fos = new FileOutputStream(file);
                inputStream = mAppContext.getContentResolver().openInputStream(uri);
                int bytesRead;
                // Copies in chunks of 100 * 1024 = 102400 bytes until read returns -1 at end of
                // stream.
                byte[] buf = new byte[100 * 1024];
                while ((bytesRead = inputStream.read(buf)) != -1) {
                    fos.write(buf, 0, bytesRead);
                }
                fos.flush();
                Uri fileUri = Uri.fromFile(file);
                return fileUri.toString().replaceFirst("file://", "");
            } catch (Throwable e) {
                // Any failure, including a missing provider or an unreadable stream, returns null;
                // callers drop or blank that entry instead of failing the whole pick.
                LogUtil.e("toFileUrl failed, uri:" + uri.toString() + ", msg:" + e.getMessage());
                return null;
            } finally {
                // Both streams are closed whether the copy succeeded or threw.
                IOUtils.closeQuietly(fos);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return fileUrl;
    }

    private void doCallbackFail(int code, String message) {
        // Sets the flag before calling back so that onDestroy stays silent afterwards. Codes used
        // in this class are 311 for errors and 312 for cancel.
        hasResult = true;
        if (mPickerCallback != null) {
            ImagePickerHelper.onPickerFail(mPickerCallback, code, message);
        }
    }

    // ====== 系统源链路字段 ======
    private boolean useSystemSource;                   // 缺权限时走系统源头链路
    /**
     * Holds the file between launching TakePicture and its callback; it is replaced with a new
     * timestamped file on each camera launch.
     */
    private File    mCameraOutputFile;                 // TakePicture 目标文件

    /**
     * All five launchers are registered only when useSystemSource is true, so they are null on the
     * PictureSelector path.
     */
    private ActivityResultLauncher<Uri>     mTakePictureLauncher;
    private ActivityResultLauncher<String>  mPickSingleLauncher;
    private ActivityResultLauncher<String>  mPickMultipleLauncher;
    private ActivityResultLauncher<Intent>  mPickImagesLauncher;
    private ActivityResultLauncher<String>  mCameraPermissionLauncher;

    /**
     * These literals have the same values as the Photo Picker action and extra, plus the CAMERA
     * permission name.
     */
    private static final String ACTION_PICK_IMAGES = "android.provider.action.PICK_IMAGES";
    private static final String EXTRA_PICK_IMAGES_MAX = "android.provider.extra.PICK_IMAGES_MAX";
    private static final String PERMISSION_CAMERA = "android.permission.CAMERA";

    /**
     * 注册全部系统源副链路启动器（必须在 onCreate 中调用）。
     * 具体启动器按需使用：
     * - mTakePictureLauncher：拍照
     * - mPickSingleLauncher：单选图库
     * - mPickMultipleLauncher：多选图库（API 33 以下）
     * - mPickImagesLauncher：多选图库（API 33 以上走 Photo Picker）
     * - mCameraPermissionLauncher：相机运行时权限
     */
    private void registerSystemSourceLaunchers() {
        // A capture counts as successful only when the contract returns true and the target file
        // exists; anything else is treated as cancel 312.
        mTakePictureLauncher = registerForActivityResult(
                new ActivityResultContracts.TakePicture(),
                success -> {
                    // A camera output is already a local file, so it bypasses the URI copying in
                    // handleSystemUris.
                    if (success != null && success && mCameraOutputFile != null && mCameraOutputFile.exists()) {
                        ArrayList<String> out = new ArrayList<>();
                        out.add(mCameraOutputFile.getAbsolutePath());
                        onSystemImagesPicked(out);
                    } else {
                        LogUtil.d(TAG, "take picture canceled or failed");
                        handleCancel();
                    }
                }
        );
        // A null URI means the user backed out of the single picker, which is reported as cancel.
        mPickSingleLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                uri -> {
                    if (uri == null) {
                        handleCancel();
                    } else {
                        ArrayList<Uri> one = new ArrayList<>();
                        one.add(uri);
                        handleSystemUris(one);
                    }
                }
        );
        mPickMultipleLauncher = registerForActivityResult(
                new ActivityResultContracts.GetMultipleContents(),
                uris -> {
                    // A null or empty list is treated the same as backing out.
                    if (uris == null || uris.isEmpty()) {
                        handleCancel();
                    } else {
                        handleSystemUris(new ArrayList<>(uris));
                    }
                }
        );
        // API 33+ 通过 ACTION_PICK_IMAGES 拉起系统 Photo Picker
        mPickImagesLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK with data that yields at least one URI counts as a pick;
                    // every other outcome is reported as cancel 312.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        ArrayList<Uri> uris = extractUrisFromIntent(result.getData());
                        if (uris.isEmpty()) {
                            handleCancel();
                        } else {
                            handleSystemUris(uris);
                        }
                    } else {
                        handleCancel();
                    }
                }
        );
        mCameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                granted -> {
                    // On grant the camera starts at once; on denial the session fails with 311
                    // instead of cancel.
                    if (granted != null && granted) {
                        doStartSystemCamera();
                    } else {
                        LogUtil.e(TAG, "CAMERA permission denied by user");
                        doCallbackFail(311, "camera permission denied");
                        finish();
                    }
                }
        );
    }

    /**
     * 系统源副链路入口：展示来源选择（拍照 | 相册）并启动对应链路；{@link #enableEdit} 时选图后走
     * UCrop 裁剪。
     */
    private void openSystemSourceFlow() {
        LogUtil.d(TAG, "openSystemSourceFlow maxSelectNum=" + maxSelectNum
                + " enableEdit=" + enableEdit
                + " enableCamera=" + enableCamera);
        // With the camera disabled no choice dialog is shown and the gallery opens directly.
        if (!enableCamera) {
            // 仅相册
            startSystemGallery();
            return;
        }
        // The item order matters: index 0 is the camera and index 1 is the gallery, which is what
        // the click handler tests.
        CharSequence[] items = new CharSequence[] {
                getString(R.string.ejoy_ps_photograph),
                getString(R.string.ejoy_ps_camera_roll)
        };
        // Backing out of the dialog or tapping outside it fires the cancel listener, which reports
        // cancel 312.
        new AlertDialog.Builder(this)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        startSystemCamera();
                    } else {
                        startSystemGallery();
                    }
                })
                .setOnCancelListener(d -> {
                    LogUtil.d(TAG, "source choice dialog canceled");
                    handleCancel();
                })
                .create()
                .show();
    }

    /**
     * 拉起系统相机拍照。运行时权限按需：
     * <ul>
     *   <li>宿主 Manifest 已声明 {@code CAMERA} 且未授予 → 触发 {@code RequestPermission}；</li>
     *   <li>宿主未声明或已授予 → 直接启动。</li>
     * </ul>
     */
    private void startSystemCamera() {
        // Android rejects the image-capture intent from an app that declares CAMERA without
        // holding it, so only the declared but ungranted case asks first. The granted result then
        // re-enters through doStartSystemCamera.
        if (isPermissionDeclared(PERMISSION_CAMERA) && !isPermissionGranted(PERMISSION_CAMERA)) {
            LogUtil.d(TAG, "CAMERA declared but not granted, request at runtime");
            if (mCameraPermissionLauncher != null) {
                mCameraPermissionLauncher.launch(PERMISSION_CAMERA);
                return;
            }
        }
        // This is also reached when the permission launcher is null, so the camera starts without
        // the request.
        doStartSystemCamera();
    }

    private void doStartSystemCamera() {
        try {
            File dir = new File(getContext().getCacheDir(), "ImagePicker");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A millisecond timestamp names the capture, so successive photos in the cache folder
            // do not collide.
            mCameraOutputFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
            // The authority must match a FileProvider registered for this package with a path
            // covering the cache folder, or getUriForFile throws and the catch below reports 311.
            Uri uri = FileProvider.getUriForFile(this,
                    getPackageName() + ".ejoy.pictureselector.provider",
                    mCameraOutputFile);
            mTakePictureLauncher.launch(uri);
        } catch (Exception e) {
            LogUtil.e(TAG, "startSystemCamera failed" +  e.getMessage());
            doCallbackFail(311, "startSystemCamera exception: " + e.getMessage());
            finish();
        }
    }

    /**
     * 拉起系统图库选图：多选且 API 33+ 时走 Photo Picker，多选低版本走 GetMultipleContents，单选走 GetContent。
     */
    private void startSystemGallery() {
        try {
            // For example, a maximum of 5 on API 33 or later opens the Photo Picker capped at 5;
            // on older versions GetMultipleContents has no cap, so handleSystemUris trims the
            // list; a maximum of 1 uses GetContent.
            if (maxSelectNum > 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Intent intent = new Intent(ACTION_PICK_IMAGES);
                    intent.setType("image/*");
                    intent.putExtra(EXTRA_PICK_IMAGES_MAX, maxSelectNum);
                    mPickImagesLauncher.launch(intent);
                } else {
                    mPickMultipleLauncher.launch("image/*");
                }
            } else {
                mPickSingleLauncher.launch("image/*");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "startSystemGallery failed" + e.getMessage());
            doCallbackFail(311, "startSystemGallery exception: " + e.getMessage());
            finish();
        }
    }

    /**
     * 从 intent 中提取全部 uri（含 ClipData 与 data 两种形态）。
     */
    private ArrayList<Uri> extractUrisFromIntent(Intent data) {
        // Never returns null; a null intent or one without URIs gives an empty list, which the
        // caller treats as cancel.
        ArrayList<Uri> out = new ArrayList<>();
        if (data == null) {
            return out;
        }
        // Multi-select results arrive as ClipData, so it is checked first; the single data URI is
        // used only when there is no ClipData, and items without a URI are skipped.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri u = clip.getItemAt(i).getUri();
                if (u != null) {
                    out.add(u);
                }
            }
        } else if (data.getData() != null) {
            out.add(data.getData());
        }
        return out;
    }

    /**
     * 接收系统源返回的 content:// uri，在子线程落盘为本地文件后走编辑 / 直接回调分支。
     */
    private void handleSystemUris(ArrayList<Uri> selected) {
        // Enforces the cap that GetMultipleContents lacks by keeping the first maxSelectNum
        // entries; for example 7 picks with a maximum of 5 keep the first 5.
        if (maxSelectNum > 1 && selected.size() > maxSelectNum) {
            selected = new ArrayList<>(selected.subList(0, maxSelectNum));
        }
        final ArrayList<Uri> selectedCopy = selected;
        // Copying content streams is file IO, so it runs on a plain worker thread, and only the
        // hand-off back to the UI thread touches activity state.
        new Thread(() -> {
            ArrayList<String> paths = new ArrayList<>();
            for (Uri uri : selectedCopy) {
                if (uri == null) {
                    continue;
                }
                String out = toFileUrl(uri.toString());
                if (out != null) {
                    paths.add(out);
                }
            }
            runOnUiThread(() -> {
                // If the activity is already closing, for example after an error or cancel, the
                // copied paths are discarded.
                if (isFinishing()) {
                    return;
                }
                // When every copy failed, the user did pick something, so it is reported as
                // failure 311 rather than cancel.
                if (paths.isEmpty()) {
                    doCallbackFail(311, "no valid image selected");
                    finish();
                    return;
                }
                onSystemImagesPicked(paths);
            });
        }).start();
    }

    /**
     * 本地文件路径已就绪：按 {@code enableEdit} 决定进入编辑还是直接回调。
     */
    private void onSystemImagesPicked(ArrayList<String> paths) {
        // Here every path is a local file, from the camera or from toFileUrl. With editing on,
        // results come back through onActivityResult; otherwise they are reported as unedited.
        if (enableEdit) {
            startCropForSystem(paths);
        } else {
            buildSystemResult(paths, false);
        }
    }

    /**
     * 系统源编辑：直接用 UCrop 对选中的图片进行裁剪（单图 / 多图）。多图裁剪利用 UCrop 的 dataSource 多源处理。
     */
    private void startCropForSystem(ArrayList<String> paths) {
        try {
            UCrop.Options options = buildOptions();
            // UCrop starts from the first image; for multiple images the full list goes in as the
            // data source.
            Uri first = Uri.fromFile(new File(paths.get(0)));
            Uri dest = Uri.fromFile(new File(getSandboxPath(),
                    DateUtils.getCreateFileName("crop_") + ".jpg"));
            // A single image uses UCrop's default image loading, while several images also get the
            // Glide engine for the thumbnail strip.
            if (paths.size() == 1) {
                UCrop uCrop = UCrop.of(first, dest);
                uCrop.withOptions(options);
                // Request code 69 is what onActivityResult matches to collect the crop output.
                uCrop.start(this, 69);
            } else {
                UCrop uCrop = UCrop.of(first, dest, new ArrayList<String>(paths));
                uCrop.withOptions(options);
                uCrop.setImageEngine(new UCropImageEngine() {
                    @Override
                    public void loadImage(Context context, String url, ImageView imageView) {
                        if (!ImageLoaderUtils.assertValidRequest(context)) {
                            return;
                        }
                        Glide.with(context).load(url).override(180, 180).into(imageView);
                    }

                    @Override
                    public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {
                        Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        if (call != null) {
                                            call.onCall(resource);
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                        if (call != null) {
                                            call.onCall(null);
                                        }
                                    }
                                });
                    }
                });
                uCrop.start(this, 69);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "startCropForSystem failed" +  e.getMessage());
            doCallbackFail(311, "startCropForSystem exception: " + e.getMessage());
            finish();
        }
    }

    /**
     * 组装结果 JSONArray 并回调成功；{@code is_edited} 依据调用方传入。
     */
    private void buildSystemResult(ArrayList<String> imagePaths, boolean isEdited) {
        // Shares the single-report rule with handleResult, so a late crop result after a cancel or
        // error is dropped.
        if (hasResult) {
            return;
        }
        hasResult = true;
        JSONArray arr = new JSONArray();
        for (String p : imagePaths) {
            // Empty paths are skipped and produce no entry.
            if (TextUtils.isEmpty(p)) {
                continue;
            }
            try {
                JSONObject item = new JSONObject();
                item.put("is_edited", isEdited);
                item.put("image_path", p);
                // Dimensions are read from the file header, because the system path has no
                // LocalMedia record to take them from.
                int[] wh = decodeImageBounds(p);
                item.put("width", wh[0]);
                item.put("height", wh[1]);
                // A missing file gives size 0 rather than failing the entry.
                long size = 0L;
                File f = new File(p);
                if (f.exists()) {
                    size = f.length();
                }
                item.put("size", size);
                // The file name is derived from the path, for example "crop_123.jpg" or
                // "origin_456.png".
                item.put("fileName", f.getName());
                arr.put(item);
            } catch (JSONException e) {
                // This catch is inside the loop, so a JSON error drops only that one entry and the
                // rest are still reported.
                LogUtil.e(TAG, "buildSystemResult JSON error" + e.getMessage());
            }
        }
        if (mPickerCallback != null) {
            ImagePickerHelper.onPickerSuccess(mPickerCallback, arr);
        }
        finish();
    }

    /**
     * 用 BitmapFactory 仅解码 bounds 获取宽高。
     */
    private int[] decodeImageBounds(String path) {
        // Starts as 0 by 0; BitmapFactory sets -1 for both when it cannot decode the header, and
        // that value is passed through unchanged.
        int[] wh = new int[] {0, 0};
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Only the header is parsed and no pixel memory is allocated, so large photos are
            // cheap to measure.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);
            wh[0] = opt.outWidth;
            wh[1] = opt.outHeight;
        } catch (Throwable e) {
            LogUtil.e(TAG, "decodeImageBounds failed" +  e.getMessage());
        }
        return wh;
    }

    /**
     * 读取宿主 Manifest 的 requestedPermissions，判断是否已声明特定权限。Throwable 仅用于降级保护，不打断主流程。
     */
    private boolean isPermissionDeclared(String permission) {
        // Reads the permissions requested by this package's manifest. Any lookup failure counts as
        // not declared, which steers resolveUseSystemSource toward the system fallback.
        try {
            android.content.pm.PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS);
            if (info != null && info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    // The comparison ignores case, so the capitalization of the manifest entry
                    // does not affect the result.
                    if (permission.equalsIgnoreCase(p)) {
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "isPermissionDeclared error: " + t.getMessage());
        }
        return false;
    }

    /**
     * 判断运行时权限是否已授予。 使用 ContextCompat 避免低版本适配问题。
     */
    private boolean isPermissionGranted(String permission) {
        // Reports only the current grant state; it never prompts.
        return androidx.core.content.ContextCompat.checkSelfPermission(this, permission)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 决策是否启用系统源副链路：
     * <ul>
     *   <li>所需读取权限为空或全部被宿主 Manifest 声明 → {@code false}（走封装链路）</li>
     *   <li>否则或出错 → {@code true}（走系统源 fallback）</li>
     * </ul>
     */
    private boolean resolveUseSystemSource() {
        // The required list comes from PermissionConfig for image media. For example, if it names
        // two permissions and the manifest declares only one, the system source is used.
        try {
            String[] needed = PermissionConfig.getReadPermissionArray(this, SelectMimeType.ofImage());
            // With nothing required, the bundled selector can always be used.
            if (needed == null || needed.length == 0) {
                LogUtil.d(TAG, "resolveUseSystemSource: empty needed perms -> encapsulated");
                return false;
            }
            for (String p : needed) {
                if (!isPermissionDeclared(p)) {
                    LogUtil.d(TAG, "resolveUseSystemSource: host missing " + p + " -> system source");
                    return true;
                }
            }
            LogUtil.d(TAG, "resolveUseSystemSource: host declared all read perms -> encapsulated");
            return false;
        } catch (Throwable t) {
            LogUtil.e(TAG, "resolveUseSystemSource error -> system fallback: " + t.getMessage());
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 69 from startCropForSystem is handled here; the selector's own crop
        // and edit results return to its fragment.
        if (requestCode == 69) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> imagePaths = new ArrayList<>();
                // A multi-image crop returns a JSON array in the "output" extra, with each entry's
                // path under "outPutPath"; without it, the single output URI from UCrop.getOutput
                // is used.
                String multiOut = data.getStringExtra("output");
                if (!TextUtils.isEmpty(multiOut)) {
                    try {
                        JSONArray arr = new JSONArray(multiOut);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.optJSONObject(i);
                            if (obj != null) {
                                String imgPath = obj.optString("outPutPath", "");
                                if (!TextUtils.isEmpty(imgPath)) {
                                    imagePaths.add(imgPath);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "parse multi crop result failed" +  e.getMessage());
                    }
                } else {
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null && resultUri.getPath() != null) {
                        imagePaths.add(resultUri.getPath());
                    }
                }
                // A successful crop that yields no usable path is reported as failure 311.
                if (imagePaths.isEmpty()) {
                    doCallbackFail(311, "crop result empty");
                    finish();
                    return;
                }
                buildSystemResult(imagePaths, true);
            } else if (resultCode == 96) {
                // 96：UCrop 裁剪出错
                Throwable e = data != null ? UCrop.getError(data) : null;
                LogUtil.e(TAG, "crop error: " + (e != null ? e.getMessage() : "unknown"));
                // Crop errors are reported as failure 311, and the underlying error is only
                // logged.
                doCallbackFail(311, "crop error");
                finish();
            } else {
                // Any other result, such as the user backing out of the crop screen, is reported
                // as cancel 312.
                handleCancel();
            }
        }
    }

    // ====== 生命周期与通用资源 ======

    public Context getContext() {
        // Returns the activity itself, so resources, colors and the cache folder are resolved
        // through this activity's context.
        return this;
    }

    @Override
    protected void onDestroy() {
        // Acts as a safety net: if the activity goes away before any outcome was sent, the caller
        // still receives failure 311.
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy hasResult=" + hasResult);
        if (!hasResult) {
            hasResult = true;
            doCallbackFail(311, "Activity destroyed unexpectedly");
        }
    }

    @Override
    public void finish() {
        // Every exit path goes through this override, so closing never animates.
        super.finish();
        overridePendingTransition(0, 0);
    }
}
