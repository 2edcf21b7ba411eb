/*
 * Hosts the agreement dialog on a bare full-screen activity. ActivityBlocker stores the caller's
 * callback in the static field and starts this activity, onCreate builds and shows the dialog
 * content, and when the user agrees the stored callback runs and the activity finishes.
 */
package com.torbenix.unisdk.privacy;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.torbenix.fenvevio.R;

/**
 * 使用Activity弹窗实现隐私协议的类
 */
public class AgreementActivity extends Activity {
    /**
     * Static so it can be handed over before the activity exists; it must be set before
     * startActivity, and if it is null the activity only finishes.
     */
    public static Checker.CheckCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fenvevio_blank_layout);
        StrategyFactory.genAgreementContent(this, new Checker.CheckCallback() {
            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
                // Finishing after the callback removes the blank host so the caller's screen shows
                // again.
                finish();
            }
        }).show();

        hideBottomUIMenu();
    }

    /**
     * 隐藏状态栏
     */
    public void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Cutout mode exists only from API 28; short-edge mode lets the full-screen layout extend
        // into the notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //设置刘海区域的使用策略
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            //LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT：非全屏模式下不使用刘海区域
            //LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES：始终使用短边区域
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }
}
