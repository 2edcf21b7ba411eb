/*
 * Chrome client that hides a loading dialog once progress passes 95 and serves page file uploads
 * with a system image chooser. Upload requests from the legacy openFileChooser forms and from
 * onShowFileChooser store their callback and start a chooser with request code 10000. The host
 * Activity must forward its onActivityResult here; the result then goes to the pending callback,
 * which is cleared.
 */
package com.brivovia.payment.biz.bridge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brivovia.payment.core.controls.SdkViewCtrl;
import com.brivovia.payment.lib.loaders.ResourceLoader;
import com.brivovia.payment.ui.page.ProgressUtil;

public class FileUploadChromeClient extends WebChromeClient {
    public static final String CLASS_NAME = "BridgeChromeClient";
    /**
     * Single-URI callback from the openFileChooser forms; uploadMessageAboveL holds the multi-URI
     * callback from onShowFileChooser.
     */
    private ValueCallback<Uri> uploadMessage;
    private ProgressDialog dialog = null;
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private  ValueCallback<Uri[]> uploadMessageAboveL;
    private Activity mActivity;

    public FileUploadChromeClient(Context context){
        // The context must be an Activity, since the chooser is started from it; anything else
        // fails this cast.
        this.mActivity = (Activity) context;
        int screenWidth = SdkViewCtrl.getInstance().getScreenWidth();
        ProgressUtil pu = new ProgressUtil();
        String loadWeb = ResourceLoader.getString("loadWeb");

        dialog = pu.show(context, loadWeb, screenWidth, false);
        dialog.show();
    }
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress > 95 && dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    // Nulling the field skips later dismiss attempts once progress passes 95.
                    dialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onProgressChanged(view, newProgress);
    }
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

        uploadMessage = uploadMsg;
        openImageChooserActivity();
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

        uploadMessage = uploadMsg;
        openImageChooserActivity();

    }
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

        uploadMessage = uploadMsg;
        openImageChooserActivity();

    }
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        uploadMessageAboveL = filePathCallback;
        openImageChooserActivity();
        // Returning true tells the WebView that this client will invoke filePathCallback, which
        // onActivityResultAboveL does, passing null on cancel.
        return true;
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images are offered, whatever accept type the page asked for.
        i.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Other request codes, or results with no pending callback, are ignored.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // Null when the chooser was cancelled or returned no Intent.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            // If both callbacks are pending, only the multi-URI one is answered and the single one
            // stays set.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string, when present, replaces the ClipData array with a one-element
                // array; e.g. three picked images with clip data and no data string give three
                // URIs.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered even with null, so a cancelled pick still completes and clears
        // the request.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

}
