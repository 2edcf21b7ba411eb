/*
 * Base for SDK pages drawn inside a host Activity and driven by a Handler. init stores the
 * context, handler and data, records the screen's shorter side, then runs the subclass's
 * initLayout, initListener and initData in that order before wiring the back button. Navigation,
 * exit and failure dialogs are sent as Messages to that handler, with a page or action id in what
 * and a parent id or flag in arg1. Host views are found by fixed ids and cached after the first
 * hit.
 */
package com.brivovia.payment.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.core.R;
import com.brivovia.payment.lib.callback.ICallBack;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.loaders.ResourceLoader;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.UIStyle;
import com.brivovia.payment.lib.widget.SDKScrollView;
import com.brivovia.payment.ui.page.PageSectionComponent;
import com.brivovia.payment.ui.page.PageUtil;
import com.brivovia.payment.ui.page.ProgressUtil;

public abstract class BasePage implements ICallBack {
    /**
     * page ID
     */
    public int pageId;
    /**
     * Id of the page to return to; the title back image and finish both send it to the handler as
     * an empty message.
     */
    public int parentPage;
    public static final String TAG ="BasePage";

    protected Context baseContext;
    /**
     * Shorter side of the display in pixels, set by init and passed to PageUtil.countIntByScreen
     * to scale sizes; it stays 0 until init runs.
     */
    protected int screenWidth;
    protected View page;
    private Bundle mData;
    private View mBackBtn;

    protected Handler mHandler;
    protected ProgressDialog progressDialog;
    protected View container;
    protected View rootLayout;
    protected SDKScrollView scrollView;
    /**
     * When not empty, exitSDK attaches this value to its message under "EXIT_TAG".
     */
    public String BASE_TAG = "";

    protected abstract View initLayout(Context context);

    protected abstract void initListener(Context context);

    protected abstract void initData(Context context);

    /**
     * 初始化Loading
     */
    protected void showProgressDialog(boolean cancelProgress) {
        // The dialog is only shown for a live Activity. It is built once and reused, so
        // cancelProgress reaches ProgressUtil.show only on the first call, and every call then
        // marks the dialog not cancelable.
        if (baseContext instanceof Activity && !((Activity) baseContext).isFinishing()) {
            if (progressDialog == null) {
                ProgressUtil pro = new ProgressUtil();
                progressDialog = pro.show(baseContext, ResourceLoader.getString("orderCreatintgTips"), screenWidth,cancelProgress);

            }
            if (progressDialog != null) {
                progressDialog.setCancelable(false);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } else {
            Logs.w(TAG, "activity is finished, shouldn't show dialog");
        }
    }

    public void dismissProgressDialogSafety(){
        try {
            boolean isFinishing=((Activity) baseContext).isFinishing();
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing) {
                progressDialog.dismiss();
            }
            // Cleared even when nothing was showing, so the next showProgressDialog builds a fresh
            // dialog; dismiss itself is skipped while the Activity is finishing.
            progressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public abstract void onConfigurationChanged(Context context);

    /**
     * get logo
     *
     * @param context
     * @return
     */
    protected View getTitleLogoImage(Context context) {
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
         ImageView logo = new ImageView(context);
        logo.setLayoutParams(logoParams);
        logo.setScaleType(ScaleType.CENTER_CROP);
        String logoImagePath;
        // The logo asset depends only on GlobalVars.BIZ_ID: "DAO" or "GPS" get one image, any
        // other value, including null, gets the other.
        if("DAO".equals(GlobalVars.BIZ_ID) || "GPS".equals(GlobalVars.BIZ_ID)){
            logoImagePath = "aligame_logo.png";
        }else{
            logoImagePath = "uc.9game.logo.png";
        }

        logo.setBackgroundDrawable(PageSectionComponent.getDrawable(context, logoImagePath));
        return logo;
    }

    protected View getTitleBackImage(Context context) {
        LinearLayout.LayoutParams titlebar = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        LinearLayout backLayout = new LinearLayout(context);
        // Mirror style flips the layout: right alignment, a right-hand margin and the back arrow
        // drawn rotated by 180.
        if(!UIStyle.isMirrorStyle()){
            backLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }else {
            backLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        backLayout.setLayoutParams(titlebar);
        LinearLayout.LayoutParams backp = new LinearLayout.LayoutParams(PageUtil.countIntByScreen(25, screenWidth),
                PageUtil.countIntByScreen(25, screenWidth));
        if(!UIStyle.isMirrorStyle()){
            backp.setMargins(PageUtil.countIntByScreen(5, screenWidth), 0, 0, 0);
        }else {
            backp.setMargins(0, 0, PageUtil.countIntByScreen(5, screenWidth), 0);
        }

        ImageView back = new ImageView(context);
        back.setScaleType(ScaleType.CENTER_CROP);
        back.setLayoutParams(backp);
        if(!UIStyle.isMirrorStyle()){
            back.setBackgroundDrawable(PageSectionComponent.getDrawable(context, "uc.9game.back.png"));
        }else{
            back.setBackgroundDrawable(PageSectionComponent.getDrawable(context, "uc.9game.back.png",180));
        }
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back the same way finish does, by posting parentPage to the page handler
                // rather than calling the Activity.
                mHandler.sendEmptyMessage(parentPage);
            }
        });
        backLayout.addView(back);

        return backLayout;
    }

    public void init(Context context, Handler handler, Bundle data) {
        baseContext = context;
        mHandler = handler;
        mData = data;
        //init screen width
        WindowManager windowManager = (WindowManager) baseContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int baseScreenWidth = display.getWidth();
        int baseScreenHeight = display.getHeight();
        // For example 1080x1920 in portrait and 1920x1080 in landscape both give 1080, so scaled
        // sizes stay the same after rotation.
        screenWidth = baseScreenWidth > baseScreenHeight ? baseScreenHeight : baseScreenWidth;
        // initLayout runs first so page exists before subclass listeners and data are set up.
        page = initLayout(context);
        initListener(context);
        initData(context);

        // The root layout (id 100001) is searched for the back button only after the subclass has
        // built its layout; if found, a click forwards to the Activity's onBackPressed.
        mBackBtn = getParentRootLayout().findViewById(R.id.iv_back);
        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((Activity) baseContext).onBackPressed();
                }
            });
        }
    }

    /**
     * 初始化标题栏
     *
     * @param titleText
     */
    public void initTitleBar(TextView titleText, LinearLayout baseLayout) {
        try {
            titleText.setText("Pay");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setBackVisible(int visibility){
        // Needs init to have found the back button; if the root layout had none, mBackBtn is null
        // and this throws NullPointerException.
        mBackBtn.setVisibility(visibility);
    }

    protected void setLogoLayout(LinearLayout logoContainer){

    }
    protected abstract void setTitleText(TextView textView);

    public boolean onCloseBtnClick() {
        return false;
    }

    public void onPagePrepare() {
    }

    public void onStart() {
        Logs.d(TAG ,"onStart " + this.getClass().getName());
    }

    public void onStop() {
        Logs.d(TAG ,"onStop " + this.getClass().getName());
    }

    public void onDestroy() {
    }

    public void onActivityStart() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public View getPage() {
        return page;
    }

    protected Drawable getDrawable(Context context, String res, float... degrees) {
        try {
            // Any exception from loading the image is printed and null is returned, so callers
            // must allow a null drawable.
            return PageSectionComponent.getDrawable(context, res, degrees);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bundle getData() {
        return mData;
    }

    public void setData(Bundle data) {
        mData = data;
    }


    public void finish() {
        // Posts parentPage as an empty message, so the handler decides which page to show next.
        mHandler.sendEmptyMessage(parentPage);
    }

    /**
     * Posts a message whose what is the target page id and arg1 the parent id; the bundle is
     * attached only when not null.
     */
    protected void startPage(int pageID, Bundle bundle, int parent ){
        Message m = new Message();
        m.what = pageID;
        m.arg1 = parent;
        if (bundle != null) {
            m.setData(bundle);
        }
        mHandler.sendMessage(m);
    }

    protected void startPageForResult(int pageID, Bundle bundle, int request ){

    }

    /**
     * Posts action 1000 with arg1 set to 1 for true and 0 for false.
     */
    protected void exitSDK(boolean b ){
        Message m = new Message();
        m.what = 1000;
        m.arg1 = b ? 1 : 0;
        if (BASE_TAG != null && !"".equalsIgnoreCase(BASE_TAG)) {
            Bundle bundle = new Bundle();
            bundle.putString("EXIT_TAG", BASE_TAG);
            m.setData(bundle);
        }
        mHandler.sendMessage(m);
    }


    public View getParentContainer() {
        if (container == null) {
            // Cached only once found: a null result is looked up again on the next call. The
            // context must be an Activity.
            container = ((Activity) baseContext).findViewById(100002);
        }
        return container;
    }

    public View getParentRootLayout() {
        if (rootLayout == null) {
            rootLayout = ((Activity) baseContext).findViewById(100001);
        }
        return rootLayout;
    }

    public SDKScrollView getParentScrollView() {
        if (scrollView == null) {
            scrollView = (SDKScrollView) ((Activity) baseContext).findViewById(100006);
        }
        return scrollView;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Posts a message with what 1001, the text in obj and arg1 set to 1000.
     */
    protected void showFailDialog(String msg) {
        Message m = new Message();
        m.what = 1001;
        m.obj = msg;
        m.arg1 = 1000;
        showFailDialog(m);
    }
    protected void showFailDialog(Message msg) {
        mHandler.sendMessage(msg);
    }

    /**
     * Returns an empty string when ResourceLoader throws; otherwise whatever it returns, which may
     * itself be null.
     */
    protected String getStringResource(String resID){
        String strValue = "";
        try{
            strValue = ResourceLoader.getString(resID);
        }catch (Exception e){//该异常无需抛出
        }

        return strValue;
    }

    public String getPageTag() {
        return BASE_TAG;
    }

    public int getParentPageId() {
        return parentPage;
    }

    public int getPageId() {
        return pageId;
    }

    public void setParentPageId(int p) {
        this.parentPage = p;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void call(Object ... params) {

    }
}
