/*
 * Builds a ProgressDialog whose content is an inflated layout with a spinning icon and a text, and
 * can count down 15 seconds in that text. show() creates the view through getCustomDialog, which
 * stores the text view in textTitle, then starts the countdown on it. On any exception it prints
 * it and returns null.
 */
package com.brivovia.payment.ui.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.core.R;
import com.brivovia.payment.lib.context.PluginContextFacade;
import com.brivovia.payment.lib.ui.style.CustomStyle;
import com.brivovia.payment.lib.utils.DensityUtil;

/**
 *
 * 自定义一个loading页面，添加倒计时
 */
public class ProgressUtil {

    /*倒计时15秒*/
    public static final int COUNT_TIMES = 15;
    public static final String COUNT_LEFT = "(";
    public static final String COUNT_RIGHT = "s)";

    private TextView textTitle = null;

    public ProgressDialog show(Context context, String message, int width, boolean isCount) {

        try {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.show();
            // Content is set after show() so it replaces the view ProgressDialog installs when it
            // is first created.
            dialog.setContentView(getCustomDialog(context, message, width, isCount));

            if (isCount) {
                startCountDown(textTitle, COUNT_TIMES);
            }

            return dialog;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private View getCustomDialog(Context context, String message, int width, boolean isCount) {

        LinearLayout root = new LinearLayout(context);
        View viem = PluginContextFacade.INSTANCE.getLayoutInflater().inflate(R.layout.common_progress_dialog, null, false);
        // The width is narrowed by twice the dip2px value for 54.
        width = width - DensityUtil.dip2px(context, 54) * 2;
        viem.setLayoutParams(new ViewGroup.LayoutParams(width, DensityUtil.dp2px(context, 74)));
        root.addView(viem);

        ImageView progress = (ImageView) root.findViewById(R.id.iv_progress);
        CustomStyle.setRotateAnmitation(progress);

        textTitle = (TextView) root.findViewById(R.id.tv_content);
        if (isCount) {
            // The text ends in " (15s)", which the countdown rewrites.
            textTitle.setText(message + " (" +
                    COUNT_TIMES + COUNT_RIGHT);
        } else {
            textTitle.setText(message);
        }

        return root;
    }

    private void startCountDown(final TextView v, final int count) {
        try {
            final int c = count;
            if (v != null) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each second the current number is swapped for one less, e.g. "Loading
                        // (15s)" becomes "Loading (14s)"; the step that sees 0 cuts the last four
                        // characters.
                        if (c > 0) {
                            final int count = c - 1;
                            String tips = textTitle.getText().toString().replace("" + c, "" + count);
                            v.setText(tips);

                            startCountDown(v, count);
                        } else {
                            // strip the trailing "(0s)"
                            String tips = textTitle.getText().toString();
                            String temp = tips.substring(0, tips.length() - 4);
                            textTitle.setText(temp);
                        }
                    }
                }, 1000);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }
}
