package com.ixnevio.gamecenter.utl;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One progress dialog at a time. dismiss may be called from any thread.
 */
public class DialogManager {

	private static ProgressDialog dialog;

	public static void showProgress(Context context, String msg, boolean indeterminate, boolean cancelable) {
		dismissNow();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public static void dismiss() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismissNow();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dismissNow();
			}
		});
	}

	private static void dismissNow() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = null;
		}
	}
}
