package com.brivovia.payment.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brivovia.payment.core.R;
import com.brivovia.payment.lib.callback.ICallBack;

/**
 * The promo dialog (layout common_design_dialog): title, message and up to two buttons.
 */
public class DesignDialog extends Dialog {

	private DesignDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String okText;
		private String cancelText;
		private ICallBack okListener;
		private ICallBack cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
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

		public DesignDialog create() {
			DesignDialog dialog = new DesignDialog(context);
			View root = LayoutInflater.from(context).inflate(R.layout.common_design_dialog, null, false);
			((TextView) root.findViewById(R.id.tv_title)).setText(title);
			((TextView) root.findViewById(R.id.tv_content)).setText(message);
			bind((TextView) root.findViewById(R.id.btn_confirm), okText, okListener);
			bind((TextView) root.findViewById(R.id.btn_cancel), cancelText, cancelListener);
			if (TextUtils.isEmpty(cancelText)) {
				root.findViewById(R.id.v_divider).setVisibility(View.GONE);
			}
			dialog.setContentView(root);
			return dialog;
		}

		private static void bind(TextView button, String text, final ICallBack listener) {
			button.setText(text);
			button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.call();
					}
				}
			});
		}
	}
}
