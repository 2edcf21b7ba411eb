package com.torbenix.fenvevio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torbenix.fenvevio.floater.EjoyWindow;
import com.torbenix.fenvevio.scan.qrcode.core.utils.DisplayUtil;

import org.json.JSONObject;

/**
 * Floating caption with the speech-recognition text (ASR_TEXT_UPDATE {"text"}), near the bottom
 * of the screen, over the game. ASR_TEXT_DISMISS removes it.
 */
public class AsrTextFloater extends EjoyWindow {
    private static AsrTextFloater sInstance;
    private TextView mTextView;

    private AsrTextFloater(Context context) {
        super(context);
    }

    public static void update(JSONObject params) {
        if (params == null) {
            return;
        }
        Context ctx = FenveVio.getInstance().getCtx();
        if (ctx == null) {
            return;
        }
        if (sInstance == null) {
            sInstance = new AsrTextFloater(ctx);
        }
        sInstance.mTextView.setText(params.optString("text", ""));
        sInstance.show();
    }

    public static void dismiss() {
        if (sInstance != null) {
            sInstance.destroy();
            sInstance = null;
        }
    }

    @Override
    protected View initialContentView(Context context) {
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(16);
        mTextView.setGravity(Gravity.CENTER);
        int padding = DisplayUtil.dip2px(context, 8);
        mTextView.setPadding(2 * padding, padding, 2 * padding, padding);
        mTextView.setMaxWidth(DisplayUtil.getScreenWidth(context) * 4 / 5);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#B3000000"));
        bg.setCornerRadius(padding);
        mTextView.setBackground(bg);
        return mTextView;
    }

    @Override
    protected WindowManager.LayoutParams initialWindowLayoutParms() {
        WindowManager.LayoutParams params = super.initialWindowLayoutParms();
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.y = DisplayUtil.dip2px(mTextView.getContext(), 80);
        return params;
    }
}
