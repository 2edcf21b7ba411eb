package com.brivovia.payment.ui.page;

import android.app.Activity;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.loaders.ResourceLoader;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.widget.SDKAlertDialog;

/**
 * Tells the player that a pay method can't be used. With finishActivity set, OK also closes the
 * activity (the pay page); the game's own activity is passed with false.
 */
public class PaymentFailDialog {

	private static PaymentFailDialog sInstance;

	private SDKAlertDialog mDialog;

	public static synchronized PaymentFailDialog getInstance() {
		if (sInstance == null) {
			sInstance = new PaymentFailDialog();
		}
		return sInstance;
	}

	public void showPaymentUnAvailableDialog(Activity activity, String tag, int screenWidth) {
		showPaymentUnAvailableDialog(activity, tag, screenWidth, true);
	}

	public void showPaymentUnAvailableDialog(Activity activity, String tag, int screenWidth, boolean finishActivity) {
		show(activity, tag, screenWidth, finishActivity, "payUnavailableTips");
	}

	public void showGoogleUnavailableDialog(Activity activity, String tag, int screenWidth) {
		showGoogleUnavailableDialog(activity, tag, screenWidth, true);
	}

	public void showGoogleUnavailableDialog(Activity activity, String tag, int screenWidth, boolean finishActivity) {
		show(activity, tag, screenWidth, finishActivity, "googleUnavailableTips");
	}

	public void showOneStoreUnavailableDialog(Activity activity, String tag, int screenWidth, boolean finishActivity) {
		show(activity, tag, screenWidth, finishActivity, "oneStoreUnavailableTips");
	}

	public void showHuaweiUnavailableDialog(Activity activity, String tag, int screenWidth, boolean finishActivity) {
		show(activity, tag, screenWidth, finishActivity, "huaweiUnavailableTips");
	}

	public void showSamsungUnavailableDialog(Activity activity, String tag, int screenWidth, boolean finishActivity) {
		show(activity, tag, screenWidth, finishActivity, "samsungUnavailableTips");
	}

	private void show(final Activity activity, String tag, int screenWidth, final boolean finishActivity, String msgKey) {
		Logs.w(tag, "show unavailable dialog: " + msgKey);
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = new SDKAlertDialog.Builder(activity).setScreenWidth(screenWidth)
				.setMessage(ResourceLoader.getString(msgKey))
				.setOkBtnText(ResourceLoader.getString("OkBtnTxt"))
				.setOkBtnClickListener(new ABSCallBack() {
					@Override
					public void call(Object... obj) {
						mDialog.dismiss();
						if (finishActivity) {
							activity.finish();
						}
					}
				}).create();
		mDialog.setCancelable(false);
		mDialog.show();
	}
}
