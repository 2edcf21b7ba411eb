/*
 * Builds the default two-step privacy dialog flow from a JSON asset. The constructor loads the
 * texts and the linked phrases; show opens the terms dialog and registers for config-change
 * broadcasts that resize whichever dialog is visible. Agreeing unregisters the receiver and calls
 * the caller's callback. Rejecting opens a confirm dialog whose back button returns to the terms
 * dialog and whose exit button ends the process. Both dialogs are created once and reused, and
 * their message text carries tappable phrases that open a URL in a browser.
 */
package com.torbenix.unisdk.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.androidcompact.EjoyLocalBroadcastCompat;
import com.torbenix.fenvevio.scan.qrcode.core.utils.DisplayUtil;
import com.torbenix.fenvevio.touchspan.RichTextBuilder;
import com.torbenix.fenvevio.touchspan.TouchableSpan;
import com.torbenix.fenvevio.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 默认的隐私协议提示文案
public class EjoyAgreementContent implements StrategyFactory.IAgreementContent {
    private static final String TAG = "EjoyAgreementContent";

    /**
     * The exit path finishes this activity, and the link spans open their URLs from it.
     */
    private Activity attachActivity;
    /**
     * Each dialog is created on first show and kept, so later shows reuse it; the width code and
     * the receiver compare against these fields to pick a factor.
     */
    private Dialog mTermsDialog;
    private Dialog mTermsConfirmDialog;
    private Checker.CheckCallback mCallback = null;

    /**
     * Maps an exact phrase of the message text to the URL it opens; filled from the asset's
     * "config" array.
     */
    private HashMap<String, String> urlConfigs = new HashMap<>();
    /**
     * Stays null if the asset can't be read or parsed. In that case every lookup below throws, the
     * exception is caught, and the built-in defaults are shown.
     */
    private JSONObject mAgreementContentConfigObj;

    public EjoyAgreementContent(Activity activity, Checker.CheckCallback callback) {
        attachActivity = activity;
        mCallback = callback;
        // 加载本地的配置
        loadJSONFromAsset(activity);
    }

    @Override
    public void show() {
        showTermsDialog(attachActivity, mCallback);
        // The receiver is registered after the dialog is requested and is removed only through the
        // agree path's callback wrapper.
        IntentFilter filter = new IntentFilter("com.torbenix.fenvevio.broadcast.configChanged");
        EjoyLocalBroadcastCompat.registerReceiver(FenveVio.getInstance().getCtx(), mConfigChangeReceiver, filter);
    }

    // ---------------- 默认隐私协议 BEGIN -----------------
    /**
     * 初始化对话框模板
     * @param activity
     * @param dialog
     * @param title
     * @param lbText
     * @param lbRunnable
     * @param rbText
     * @param rbRunnable
     * @return
     */
    private View initTermsDialogContent(final Activity activity, final Dialog dialog, String title, String lbText, final Runnable lbRunnable, String rbText, final Runnable rbRunnable) {
        View view = activity.getLayoutInflater().inflate(R.layout.fenvevio_modal_dialog, null);
        View dialogView = view.findViewById(R.id.dialog_content);
        int screenWidth = DisplayUtil.getScreenWidth(activity);
        int screenHeight = DisplayUtil.getScreenHeight(activity);
        // Height is 90% of the shorter screen side so the content fits in either orientation; e.g.
        // 1080x1920 gives 972 px.
        int height = Math.min(screenHeight, screenWidth);
        double factory = 0.9;

        height = (int) (height * factory);
        dialogView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        TextView titleText = ((TextView) view.findViewById(R.id.dialog_title));
        titleText.setText(title);

        // 不显示右上角关闭按钮
        view.findViewById(R.id.dialog_close_btn).setVisibility(View.INVISIBLE);

        Button rightButton = view.findViewById(R.id.btn_positive);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(rbText);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "onClick 同意");

                // Dismissing first means the runnable can open the other dialog without this one
                // staying on screen beneath it.
                dialog.dismiss();
                if (rbRunnable != null) {
                    rbRunnable.run();
                }
            }
        });

        Button leftButton = view.findViewById(R.id.btn_negative);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(lbText);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "onClick 拒绝");

                dialog.dismiss();
                if (lbRunnable != null) {
                    lbRunnable.run();
                }
            }
        });
        return view;
    }

    /**
     * 显示隐私协议初始窗口
     * @param activity
     * @param callback
     */
    private void showTermsDialog(final Activity activity, final Checker.CheckCallback callback) {
        LogUtil.d(TAG, "showTermsDialog, start show agreement");

        // A second call, e.g. from the confirm dialog's back button, re-shows the existing dialog
        // and re-fits its width instead of building it again.
        if (mTermsDialog != null) {
            LogUtil.d(TAG, "showTermsDialog again");

            mTermsDialog.show();
            onUpdateDialogWidth(activity, mTermsDialog);
            return;
        }
        // Wraps the caller's callback so that the broadcast receiver registered in show is removed
        // before control returns.
        final Checker.CheckCallback callbackWrapper = new Checker.CheckCallback() {
            @Override
            public void onFinish() {
                LogUtil.d(TAG, "showTermsDialog onFinish, now unregister config change receiver");

                EjoyLocalBroadcastCompat.unregisterReceiver(FenveVio.getInstance().getCtx(), mConfigChangeReceiver);
                callback.onFinish();
            }
        };
        // Created here, outside the UI-thread task, so a later call already finds it non-null. It
        // is not cancelable, so back and outside taps can't close it without a choice.
        mTermsDialog = new Dialog(activity, R.style.EjoyLingxiDialog);
        mTermsDialog.setCancelable(false);
        mTermsDialog.setCanceledOnTouchOutside(false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = "重要提示";
                String vRight = "同意";
                String vLeft = "拒绝";
                // Keys are read in order. If one is missing, the ones before it are applied and
                // the rest keep their defaults; e.g. a missing agree_btn keeps the built-in button
                // labels but uses the configured title.
                try {
                    title = mAgreementContentConfigObj.getString("title");
                    vRight = mAgreementContentConfigObj.getString("agree_btn");
                    vLeft = mAgreementContentConfigObj.getString("reject_btn");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                View content = initTermsDialogContent(activity, mTermsDialog, title, vLeft, new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "reject received");
                        // 拒绝
                        showComfirmDialog(activity, callbackWrapper);
                    }
                }, vRight, new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "agree received");
                        // 同意
                        callbackWrapper.onFinish();
                    }
                });
                mTermsDialog.setContentView(content);
                mTermsDialog.show();
                // Transparent window background, so only the inflated layout's own shape is
                // visible.
                mTermsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                TextView messageText  = content.findViewById(R.id.dialog_message);
                initTermsTextView(activity, messageText);
                onUpdateDialogWidth(activity, mTermsDialog);
                hideNavKey(mTermsDialog);
                LogUtil.d(TAG, "showTermsDialog show end");
            }
        });
    }

    /**
     * 显示隐私协议拒绝窗口
     * @param activity
     * @param callback
     */
    private void showComfirmDialog(final Activity activity, final Checker.CheckCallback callback) {
        // Reused like the terms dialog; the callback captured when it was first built stays in its
        // button runnables.
        if (mTermsConfirmDialog != null) {
            mTermsConfirmDialog.show();
            onUpdateDialogWidth(activity, mTermsConfirmDialog);
            return;
        }
        mTermsConfirmDialog = new Dialog(activity, R.style.EjoyLingxiDialog);
        mTermsConfirmDialog.setCancelable(false);
        mTermsConfirmDialog.setCanceledOnTouchOutside(false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = "重要提示";
                String vLeft = "拒绝并退出游戏";
                String vRight = "返回";
                try {
                    title = mAgreementContentConfigObj.getString("reject_title");
                    vLeft = mAgreementContentConfigObj.getString("reject_dialog_exit_btn");
                    vRight = mAgreementContentConfigObj.getString("reject_dialog_back_btn");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                View content = initTermsDialogContent(activity, mTermsConfirmDialog, title, vLeft, new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "onClick 拒绝并退出游戏");

                        // 拒绝并退出游戏
                        mTermsConfirmDialog.dismiss();
                        // Exit path: finish the host activity, send the user to the home screen,
                        // then kill the process. The caller's callback is not called on this path.
                        attachActivity.finish();
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Started from the application context, hence FLAG_ACTIVITY_NEW_TASK.
                        activity.getApplication().startActivity(startMain);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }, vRight, new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "onClick 返回");

                        // 返回上一层
                        mTermsConfirmDialog.dismiss();
                        // Returns to the terms dialog, which is re-shown because it already
                        // exists; the callback argument is then not used.
                        showTermsDialog(activity, callback);
                    }
                });
                mTermsConfirmDialog.setContentView(content);
                mTermsConfirmDialog.show();
                mTermsConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                TextView messageText  = content.findViewById(R.id.dialog_message);
                initTermsConfirmTextView(activity, messageText);
                onUpdateDialogWidth(activity, mTermsConfirmDialog);
                hideNavKey(mTermsConfirmDialog);
            }
        });
    }

    /**
     * 适应横竖屏更新对话框宽度
     * @param ctx
     * @param dialog
     */
    private void onUpdateDialogWidth(Context ctx, Dialog dialog) {
        LogUtil.d(TAG, "onUpdateDialogWidth received");

        // Portrait uses 90% of the screen width. Landscape uses 80% for the terms dialog and 60%
        // for the confirm dialog; e.g. a 2000 px wide landscape screen gives 1600 and 1200 px.
        // Height wraps the content.
        float factory = 0.9f;
        int currOrientation = ctx.getResources().getConfiguration().orientation;
        if (currOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (dialog == mTermsDialog) {
                factory = 0.8f;
            } else {
                factory = 0.6f;
            }
        }
        int screenWidth = DisplayUtil.getScreenWidth(ctx);
        dialog.getWindow().setLayout((int)(screenWidth * factory), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A dialog has its own window, so the immersive flags are applied again to this dialog's decor
     * view; a null dialog is ignored.
     */
    public void hideNavKey(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * 初始化隐私协议初始窗口的本文
     * @param activity
     * @param messageText
     */
    private void initTermsTextView(Activity activity, TextView messageText) {
        initTextViewTouchListener(messageText);

        try {
            // The text comes from "content"; if that fails, the view keeps whatever text the
            // layout gave it.
            String msg = mAgreementContentConfigObj.getString("content");
            messageText.setText(buildSpannable(messageText.getContext(), msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建富文本
     * @param ctx
     * @param str
     * @return
     */
    private Spannable buildSpannable(Context ctx, String str) {
        // Splits on the <url> marker and matches each piece exactly against the configured
        // phrases. For example, "Read <url>Privacy Policy<url> now" gives three pieces, and only
        // "Privacy Policy" becomes a link, if it is a key. Unmatched pieces, marked or not, stay
        // plain text.
        String[] terms = str.split("<url>");
        RichTextBuilder builder = new RichTextBuilder(ctx);
        for (final String term : terms) {
            // 配置了url的条目加下划线并可点击
            if (urlConfigs.containsKey(term)) {
                // Underline is turned on only for the link and off again afterwards, so later
                // plain pieces are not underlined.
                builder.withUnderLine(true).appendTouchableText(term, android.R.color.holo_blue_light, new SpanTouchListener(attachActivity) {
                    @Override
                    void onClickSpan(Activity activity) {
                        LogUtil.d(TAG, " 点击" + term);

                        // 隐私协议跳转到浏览器上
                        openWebView(activity, urlConfigs.get(term));
                    }
                }).withUnderLine(false);
            } else {
                builder.append(term);
            }
        }
        return builder.build();
    }

    /**
     * 配置"点击"动作的监听
     */
    private static abstract class SpanTouchListener implements TouchableSpan.OnClickListener {
        /**
         * Captured when the span is created, so the URL opens from the activity given then.
         */
        Activity activity;

        public SpanTouchListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(Object view) {
            onClickSpan(activity);
        }

        abstract void onClickSpan(Activity activity);
    }

    /**
     * 从本地加载隐私协议配置
     *
     * @param ctx
     */
    private JSONObject loadJSONFromAsset(Context ctx) {
        // Loads only once; the constructor calls it, so later reads in this instance see the same
        // object.
        if (mAgreementContentConfigObj == null) {
            try {
                InputStream is = ctx.getAssets().open("ejoy_agreement_content.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                new java.io.DataInputStream(is).readFully(buffer);
                is.close();

                String config_str = new String(buffer, "UTF-8");
                mAgreementContentConfigObj = new JSONObject(config_str);
                // The object is set before "config" is read, so a missing or bad array leaves the
                // texts usable and only the link map empty or partial.
                JSONArray arr = mAgreementContentConfigObj.getJSONArray("config");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String section = obj.getString("text");
                    String link = obj.getString("url");
                    urlConfigs.put(section, link);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Callers get an empty object rather than null, though the constructor ignores the result.
        return mAgreementContentConfigObj == null ? new JSONObject() : mAgreementContentConfigObj;
    }

    /**
     * 初始化隐私协议拒绝窗口的本文
     * @param activity
     * @param messageText
     */
    private void initTermsConfirmTextView(Activity activity, TextView messageText) {
        initTextViewTouchListener(messageText);
        try {
            // Reads "reject_content"; if that fails, the view keeps the layout's text.
            String msg = mAgreementContentConfigObj.getString("reject_content");
            messageText.setText(buildSpannable(messageText.getContext(), msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转至浏览器
     * @param url
     */
    private void openWebView(Activity activity, String url) {
        try {
            Intent in = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // Any failure, e.g. no app handling the URL, is logged and the dialog stays open.
            activity.startActivity(in);
        } catch (Exception e) {
            // 不能跳转，记录日志
            LogUtil.e(TAG, "openWebView failed, msg:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 初始化隐私协议文本上的点击监听
     * @param messageText
     */
    private void initTextViewTouchListener(TextView messageText) {
        // Maps each touch on the message to the TouchableSpan under the finger and triggers it
        // from here.
        messageText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                TextView textView = (TextView) v;
                CharSequence text = textView.getText();
                // Wrapping the text as a Spannable lets getSpans run on whatever CharSequence the
                // view holds.
                Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts view coordinates to text-layout coordinates: remove the padding,
                    // add the scroll, then find the line for y and the character offset for x.
                    x -= textView.getTotalPaddingLeft();
                    y -= textView.getTotalPaddingTop();

                    x += textView.getScrollX();
                    y += textView.getScrollY();

                    Layout layout = textView.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    TouchableSpan[] link = stext.getSpans(off, off, TouchableSpan.class);
                    // Consuming DOWN over a link is what brings the matching UP; the click fires
                    // only on UP and uses the first span found. Touches elsewhere return false and
                    // pass through.
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(textView);
                        }
                        result = true;
                    }
                }
                return result;
            }
        });
    }

    /**
     * 配置广播，实时更新协议显示的横竖屏状态
     */
    private BroadcastReceiver mConfigChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only one dialog is resized per broadcast, the terms dialog first; the receiver's
            // context supplies the orientation.
            if (mTermsDialog != null && mTermsDialog.isShowing()) {
                onUpdateDialogWidth(context, mTermsDialog);
            } else if (mTermsConfirmDialog != null && mTermsConfirmDialog.isShowing()) {
                onUpdateDialogWidth(context, mTermsConfirmDialog);
            }
        }
    };
    // --------- 默认隐私协议  END ---------
}
