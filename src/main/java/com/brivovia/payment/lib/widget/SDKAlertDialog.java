package com.brivovia.payment.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brivovia.payment.core.R;
import com.brivovia.payment.lib.callback.ICallBack;

/**
 * The pay pages' message dialog (layout common_alert_dialog): a message and one or two buttons.
 */
public class SDKAlertDialog extends Dialog {

	/** The tips line of the last one-button dialog, which setContentTipsMsg rewrites. */
	private static TextView sContentTips;

	private SDKAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void setContentTipsMsg(String msg) {
		if (sContentTips != null) {
			sContentTips.setText(msg);
		}
	}

	public static class Builder {
		private Context context;
		private int screenWidth;
		private String title;
		private String message;
		private String tips;
		private String okText;
		private String cancelText;
		private ICallBack okListener;
		private ICallBack cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		/** A one-button dialog: title, the message as its tips line, and OK. */
		public Builder(Context context, String title, String msg, String okText, int screenWidth, ICallBack okListener) {
			this.context = context;
			this.title = title;
			this.tips = msg;
			this.okText = okText;
			this.screenWidth = screenWidth;
			this.okListener = okListener;
		}

		public Builder setScreenWidth(int screenWidth) {
			this.screenWidth = screenWidth;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setOkBtnText(String text) {
			this.okText = text;
			return this;
		}

		public Builder setCancelBtnText(String text) {
			this.cancelText = text;
			return this;
		}

		public Builder setOkBtnClickListener(ICallBack listener) {
			this.okListener = listener;
			return this;
		}

		public Builder setCancelBtnClickListener(ICallBack listener) {
			this.cancelListener = listener;
			return this;
		}

		public SDKAlertDialog create() {
			final SDKAlertDialog dialog = new SDKAlertDialog(context);
			View root = LayoutInflater.from(context).inflate(R.layout.common_alert_dialog, null, false);
			show((TextView) root.findViewById(R.id.tv_title), title);
			show((TextView) root.findViewById(R.id.tv_content), message);
			TextView tipsView = (TextView) root.findViewById(R.id.tv_content_tips);
			show(tipsView, tips);
			if (tips != null) {
				sContentTips = tipsView;
			}
			bind(dialog, (TextView) root.findViewById(R.id.btn_confirm), okText, okListener);
			bind(dialog, (TextView) root.findViewById(R.id.btn_cancel), cancelText, cancelListener);
			if (TextUtils.isEmpty(cancelText)) {
				root.findViewById(R.id.v_divider).setVisibility(View.GONE);
			}
			int width = screenWidth > 0 ? screenWidth * 85 / 100 : ViewGroup.LayoutParams.WRAP_CONTENT;
			dialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		private static void show(TextView view, String text) {
			view.setText(text);
			view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}

		/** A button without text is hidden; one without a listener just closes the dialog. */
		private static void bind(final Dialog dialog, TextView button, String text, final ICallBack listener) {
			show(button, text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.call();
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
