package com.torbenix.fenvevio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.torbenix.fenvevio.browser.BrowserDialogFragment;
import com.torbenix.fenvevio.browser.BrowserOption;
import com.torbenix.fenvevio.utils.LogUtil;

/**
 * Hosts the web view dialog when it is not opened as a fragment over the game activity (the
 * default of WEBVIEW_OPEN). The dialog finishes this activity when it is dismissed.
 */
public class EjoyWebViewActivity extends Activity {
    private static final String TAG = "EjoyWebViewActivity";
    private static final String FRAGMENT_TAG = "Browser DialogFragment";

    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, EjoyWebViewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // A restored activity has lost its dialog: the web view lived in the old process state.
        if (extras == null || savedInstanceState != null) {
            finish();
            return;
        }
        if ("show".equals(extras.getString("action_type"))) {
            BrowserDialogFragment df = BrowserDialogFragment.getMultiBrowserFragmentCache().get(extras.getString("webview_id"));
            if (df == null) {
                LogUtil.w(TAG, "no cached webview " + extras.getString("webview_id"));
                finish();
                return;
            }
            df.show(getFragmentManager(), FRAGMENT_TAG, extras.getString("call_js_script", ""));
        } else {
            applyOrientation((BrowserOption) extras.getParcelable("option"));
            BrowserDialogFragment df = new BrowserDialogFragment();
            df.setArguments(extras);
            df.show(getFragmentManager(), FRAGMENT_TAG);
        }
    }

    /**
     * option.screen_orientation "portrait" or "landscape" fixes the orientation; anything else
     * keeps the manifest's.
     */
    private void applyOrientation(BrowserOption option) {
        if (option == null) {
            return;
        }
        if ("portrait".equalsIgnoreCase(option.screenOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if ("landscape".equalsIgnoreCase(option.screenOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
