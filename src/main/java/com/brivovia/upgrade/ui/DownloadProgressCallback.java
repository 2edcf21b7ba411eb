/*
 * Shows a horizontal, non-cancelable ProgressDialog for a Downloader run, scaling byte counts to
 * whole kilobytes. Every callback posts its work to the activity's UI thread, so the download may
 * call it from a background thread. The dialog is created by the constructor's posted runnable,
 * and runnables posted from the same thread run in order, so the dialog exists before onStart
 * shows it.
 */
package com.brivovia.upgrade.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import com.brivovia.upgrade.download.Downloader;
import com.brivovia.upgrade.utils.UpgradeLog;

public class DownloadProgressCallback implements Downloader.Callback {

    private static final String TAG = "DownloadProgressDialog";
    private static final float KB = 1024f;
    private ProgressDialog mDialog;
    private final Activity mActivity;

    public DownloadProgressCallback(final Activity activity, final int max) {
        mActivity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog = new ProgressDialog(activity);
                mDialog.setTitle("正在下载更新包...");
                mDialog.setCancelable(false);
                mDialog.setIndeterminate(false);
                // KB 为单位
                int maxKB = (int) (max / KB);
                mDialog.setMax(maxKB);
                mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                UpgradeLog.d(TAG, "max:" + max);
            }
        });
    }

    @Override
    public void onStart() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.show();
                UpgradeLog.d(TAG, "onStart");
            }
        });
    }

    @Override
    public void onProgress(final int progress) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // KB 为单位
                int progressKB = (int) (progress / KB);
                mDialog.setProgress(progressKB);
                UpgradeLog.d(TAG, "progress:" + progress);
            }
        });
    }

    @Override
    public void onEnd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Dismissing only while the activity is not finishing, and catching any
                    // Throwable, keeps onEnd from crashing when the screen is already going away.
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mDialog.dismiss();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                UpgradeLog.d(TAG, "onEnd");
            }
        });
    }

}
