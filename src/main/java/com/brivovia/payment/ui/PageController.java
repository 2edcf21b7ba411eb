/*
 * Hosts the pages of a payment flow inside one activity and moves between them through a single
 * Handler. Each navigation request is a Message: what is either a control code (1000 exit, 1001
 * order-creation failure) or a target page id, and arg1 is the parent page id or a reset/back
 * marker. Pages are looked up by id in PageMaping, created once by reflection, and cached by
 * simple class name, so a revisited page keeps its state. initController must run before anything
 * that sends a message, and initView must run before the first page is shown, because showPage
 * writes into the views it finds. Activity callbacks (back, close, results, permissions, start,
 * stop) are forwarded to currentPage only.
 */
package com.brivovia.payment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.biz.api.PayMethodShowType;
import com.brivovia.payment.biz.order.utils.ShareVars;
import com.brivovia.payment.core.R;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.loaders.ResourceLoader;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.ui.style.CustomStyle;
import com.brivovia.payment.lib.ui.style.Demin;
import com.brivovia.payment.lib.widget.SDKAlertDialog;
import com.brivovia.payment.lib.widget.SDKScrollView;
import com.brivovia.payment.ui.page.PageConstants;
import com.brivovia.payment.ui.page.PageCountrySelectingDialog;
import com.brivovia.payment.ui.page.PageMaping;
import com.brivovia.payment.ui.page.PageUtil;

import java.util.HashMap;

public class PageController
{
    private static String TAG = "PageController";

    private RelativeLayout container;

    /**
     * The shorter screen side, used as the scaling base for every size computed by PageUtil and
     * Demin.
     */
    private int screenWidth;
    private int screebHeight;
    private int bannerHeight;

    /**
     * LeavingDialogMsg also carries the EXIT_TAG that stopController logs; clearing it means no
     * exit log is written.
     */
    private Dialog leavingDialog;
    private Message LeavingDialogMsg = null;
    private SDKAlertDialog orderCreateFailDialog;
    private Message createFailMsg = null;

    private Context context = null;

    /**
     * One instance per page class: the key is the class's simple name, so two ids mapped to the
     * same class share one instance.
     */
    private HashMap<String, BasePage> pageCache = new HashMap<>();

    public BasePage currentPage;

    private Activity activity = null;

    private LinearLayout rootLayout;
    private TextView titleCenterText;
    private LinearLayout logoLayout;
    private SDKScrollView scrollView;
    /**
     * Saved once in initView so the scroll view's own background can be restored after page 10003
     * replaces it.
     */
    private Drawable scrollViewBg;

    /**
     * Extras of the launch intent; used as the default data for page 10000 and whenever navigation
     * is reset.
     */
    private Bundle initData;
    private Handler globalHandler = null;

    /**
     * Casts context to Activity, so any other Context fails here; the Handler is built only once
     * and binds to the Looper of the calling thread, where all navigation then runs.
     */
    public void initController(Context context, Intent data)
    {
        this.context = context;
        this.activity = (Activity) context;
        if (data != null)
        {
            Bundle datas = data.getExtras();
            if (datas != null)
            {
                this.initData = datas;
            }

        }
        this.calculateScreenPageParams();

        if (this.globalHandler == null)
        {
            this.globalHandler = new Handler()
            {
                // what: 1000 = exit request, 1001 = order creation failed, otherwise the target page id.
                // arg1: parent page id; -1 resets to the main page, 0 means going back.
                public void handleMessage(Message msg)
                {
                    int targetPageId = msg.what;
                    if (targetPageId == 1000)
                    {
                        // arg1 is 1 only when exitSDK was called with leaving true, which asks the
                        // user to confirm first.
                        if (msg.arg1 == 1)
                        {
                            PageController.this.showLeavingDialog(msg);
                        } else
                        {
                            // Exiting without confirmation records the tag in the message, or else
                            // the current page's tag, for the exit log in stopController.
                            Bundle msgData = msg.getData();
                            if (msgData != null && !TextUtils.isEmpty(msgData.getString("EXIT_TAG")))
                            {
                                Bundle m = new Bundle();
                                m.putString("EXIT_TAG", msgData.getString("EXIT_TAG"));
                                PageController.this.LeavingDialogMsg = new Message();
                                PageController.this.LeavingDialogMsg.setData(m);
                            } else if (PageController.this.currentPage != null && PageController.this.currentPage.getPageTag() != null)
                            {
                                Bundle m = new Bundle();
                                m.putString("EXIT_TAG", PageController.this.currentPage.getPageTag());
                                PageController.this.LeavingDialogMsg = new Message();
                                PageController.this.LeavingDialogMsg.setData(m);
                            }

                            // Finishing leaves LeavingDialogMsg set, so stopController can log the
                            // exit tag once the activity is torn down.
                            PageController.this.activity.finish();
                        }

                    } else if (targetPageId == 1001)
                    {
                        PageController.this.showOrderCreateFailDialog(msg);
                    } else
                    {
                        Bundle paramBundle = msg.getData();
                        int parentPageid = msg.arg1;
                        // A reset empties the cache so every page is rebuilt, and it replaces the
                        // message bundle with initData; the parent becomes 10000.
                        if (parentPageid == -1)
                        {
                            PageController.this.pageCache.clear();
                            parentPageid = 10000;
                            PageConstants.MAIN_PAGE = 10000;
                            paramBundle = PageController.this.initData;
                        }

                        // Back navigation evicts the page being left, so it is rebuilt next time;
                        // currentPage must already be set for this to work.
                        if (parentPageid == 0)
                        {
                            Class pageClass = PageController.this.currentPage.getClass();
                            String className = pageClass.getSimpleName();
                            PageController.this.pageCache.remove(className);
                        }

                        // For example, goToPageMain sends what 10000 and arg1 10000, which lands
                        // here as goToPage(10000, initData, 10000).
                        PageController.this.goToPage(targetPageId, paramBundle, parentPageid);
                    }

                }
            };
        }
    }

    /**
     * Each view is looked up by id once and kept; the activity's content must already hold these
     * ids.
     */
    public void initView()
    {
        if (this.rootLayout == null)
        {
            this.rootLayout = (LinearLayout) this.activity.findViewById(100001);
        }

        if (this.titleCenterText == null)
        {
            this.titleCenterText = (TextView) this.activity.findViewById(R.id.tv_title);
        }

        if (this.logoLayout == null)
        {
            this.logoLayout = (LinearLayout) this.activity.findViewById(100004);
        }

        if (this.container == null)
        {
            this.container = (RelativeLayout) this.activity.findViewById(100002);
        }

        if (this.scrollView == null)
        {
            this.scrollView = (SDKScrollView) this.activity.findViewById(100006);
            this.scrollViewBg = this.scrollView.getBackground();
        }

    }

    /**
     * Writes the exit_pay log when an exit tag is pending, then destroys only currentPage; other
     * cached pages do not get onDestroy.
     */
    public void stopController()
    {
        try
        {
            if (this.LeavingDialogMsg != null && this.LeavingDialogMsg.getData() != null)
            {
                Bundle ex = this.LeavingDialogMsg.getData();
                if (ex.containsKey("EXIT_TAG") && ex.getString("EXIT_TAG") != null && !TextUtils.isEmpty(ex.getString("EXIT_TAG")))
                {
                    Logs.a(TAG, "exit_pay", "epp=" + ex.getString("EXIT_TAG"));
                    // Cleared after logging so a second call does not log the same exit again.
                    this.LeavingDialogMsg = null;
                }
            }
        } catch (Exception e)
        {
            // Any failure while reading the exit tag is logged, and the page is still destroyed
            // below.
            Logs.a(TAG, "exit_pay occur error.");
        }

        if (this.currentPage != null)
        {
            this.currentPage.onDestroy();
        }
    }

    /**
     * For a 1920x1080 landscape display, screenWidth becomes 1080 and screebHeight stays 1080; in
     * portrait 1080x1920 they are 1080 and 1920.
     */
    private void calculateScreenPageParams()
    {
        WindowManager wm = this.activity.getWindowManager();
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        this.screebHeight = wm.getDefaultDisplay().getHeight();
        if (this.screenWidth > this.screebHeight)
        {
            this.screenWidth = this.screebHeight;
        }

        this.bannerHeight = Demin.getPageBunnerHeight(this.screenWidth);
    }

    /**
     * Swaps currentPage for the page mapped to targetPageId. A page found in the cache skips init
     * and only gets a new parent and data; a new page is built with its no-arg constructor, given
     * the shared handler, and then cached. An id missing from PageMaping.map fails with a
     * NullPointerException.
     */
    @SuppressWarnings("rawtypes")
	private void goToPage(int targetPageId, Bundle data, int parentId)
    {
        // Only page 10000 falls back to initData; other ids get whatever bundle the message
        // carried.
        if (targetPageId == 10000 && data == null)
        {
            data = this.initData;
        }

        if (this.currentPage != null)
        {
            // The old page is stopped before it is replaced, even when the same cached instance
            // comes back.
            this.currentPage.onStop();
        }

        this.currentPage = (BasePage) this.pageCache.get(((Class) PageMaping.map.get(targetPageId)).getSimpleName());
        if (this.currentPage == null)
        {
            try
            {
                this.currentPage = (BasePage) ((Class) PageMaping.map.get(targetPageId)).newInstance();
                this.currentPage.init(this.context, this.globalHandler, data);
            } catch (InstantiationException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }

            this.pageCache.put(((Class) PageMaping.map.get(targetPageId)).getSimpleName(), this.currentPage);
        }

        // A parent of 0 marks back navigation: the page keeps the parent and data it already
        // holds, so pressing back again follows its original chain.
        if (parentId == 0)
        {
            this.currentPage.setParentPageId(this.currentPage.getParentPageId());
            this.currentPage.setData(this.currentPage.getData());
        } else
        {
            this.currentPage.setParentPageId(parentId);
            this.currentPage.setData(data);
        }

        // Each page fills in the shared title text and logo area itself.
        this.currentPage.initTitleBar(this.titleCenterText, this.logoLayout);
        this.showPage(data, parentId);
    }

    /**
     * Sizes the container to the page, swaps the shown view, and runs onPagePrepare and then
     * onStart. Finally it records the shown id in ShareVars.
     */
    private void showPage(Bundle data, int parentId)
    {
        View pageView = this.currentPage.getPage();
        int pageHeight = 0;
        if (pageView != null)
        {
            // Both MeasureSpec values 0 mean UNSPECIFIED, so the page reports its natural height
            // without a size limit.
            pageView.measure(0, 0);
            pageHeight = pageView.getMeasuredHeight();
        }

        // Page 10003 gets 80 scaled units of padding and the footer background; every other page
        // gets 25 and the scroll view's original background.
        if (this.currentPage.getPageId() == 10003)
        {
            pageHeight += PageUtil.countIntByScreen(80, this.screenWidth);
            this.scrollView.setBackgroundDrawable(CustomStyle.getFooterBarBg(-1, 12));
        } else
        {
            pageHeight += PageUtil.countIntByScreen(25, this.screenWidth);
            this.scrollView.setBackgroundDrawable(this.scrollViewBg);
        }

        LinearLayout.LayoutParams lp;
        int containerHeight;
        // The container at least fills the space left under the banner: in landscape, height minus
        // banner minus twice the scaled 10; in portrait, minus twice the scaled 40 plus the scaled
        // 16.
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            containerHeight = this.screebHeight - this.bannerHeight - 2 * PageUtil.countIntByScreen(10, this.screenWidth);
        } else
        {
            containerHeight = this.screebHeight - this.bannerHeight - 2 * PageUtil.countIntByScreen(40, this.screenWidth) + PageUtil.countIntByScreen(16, this.screenWidth);
        }

        // getPage is read again after onPagePrepare, but the height used below was measured before
        // it ran.
        this.currentPage.onPagePrepare();
        if (this.currentPage.getPage() != null)
        {
            // Width -1 is MATCH_PARENT; the height is the larger value, e.g. container 1500
            // against page 1800 gives 1800, so the scroll view can scroll the whole page.
            lp = new LinearLayout.LayoutParams(-1, containerHeight > pageHeight ? containerHeight : pageHeight);
            this.container.setLayoutParams(lp);
            // Only one page view is ever attached: the previous page's view is removed before the
            // new one is added.
            if (this.container.getChildCount() > 0)
            {
                this.container.removeAllViews();
            }

            this.container.addView(this.currentPage.getPage());

            try
            {
                this.container.invalidate();
            } catch (Exception e)
            {
                Logs.e(TAG, "Invalidate Container Error", 6060);
            }

            // Going back keeps the scroll position; any forward move starts at the top.
            if (parentId != 0)
            {
                this.scrollView.scrollTo(0, 0);
            }
        }

        // The root layout is made visible only once a page has been prepared.
        this.rootLayout.setVisibility(View.VISIBLE);
        this.currentPage.onStart();
        ShareVars.currentShowPageId = this.currentPage.getPageId();
    }

    /**
     * Posts the exit request rather than handling it at once, so it runs on the handler's Looper
     * after the current call returns. An empty tag counts as absent, and the tag then falls back
     * to the current page's tag.
     */
    public void exitSDK(String tag, boolean leaving)
    {
        Message msg = new Message();
        msg.what = 1000;
        msg.arg1 = leaving ? 1 : 0;
        if (tag != null && !"".equalsIgnoreCase(tag))
        {
            Bundle m = new Bundle();
            m.putString("EXIT_TAG", tag);
            msg.setData(m);
        } else if (this.currentPage != null && this.currentPage.getPageTag() != null)
        {
            Bundle m = new Bundle();
            m.putString("EXIT_TAG", this.currentPage.getPageTag());
            msg.setData(m);
        }

        this.globalHandler.sendMessage(msg);
    }

    /**
     * The fields are copied because the Looper recycles a Message after dispatch; the Bundle
     * itself is shared, not copied.
     */
    private void showLeavingDialog(Message msg)
    {
        if (msg != null)
        {
            this.LeavingDialogMsg = new Message();
            this.LeavingDialogMsg.what = msg.what;
            this.LeavingDialogMsg.arg1 = msg.arg1;
            this.LeavingDialogMsg.arg2 = msg.arg2;
            this.LeavingDialogMsg.obj = msg.obj;
            if (msg.getData() != null)
            {
                this.LeavingDialogMsg.setData(msg.getData());
            }
        }

        // Built once and reused. Continue finishes the activity and keeps LeavingDialogMsg, so the
        // exit is logged; cancel clears it, so a later stopController logs nothing.
        if (this.leavingDialog == null)
        {
            this.leavingDialog = (new SDKAlertDialog.Builder(this.context)).setScreenWidth(this.screenWidth).setMessage(ResourceLoader.getString("dialogTips1") + "\n" + ResourceLoader.getString("dialogTips2")).setOkBtnText(ResourceLoader.getString("dialogContinueBtnTxt")).setCancelBtnText(ResourceLoader.getString("dialogCancelBtnTxt")).setOkBtnClickListener(new ABSCallBack()
            {
                public void call(Object... objects)
                {
                    if (PageController.this.leavingDialog != null && PageController.this.leavingDialog.isShowing())
                    {
                        PageController.this.leavingDialog.dismiss();
                    }

                    PageController.this.activity.finish();
                }
            }).setCancelBtnClickListener(new ABSCallBack()
            {
                public void call(Object... objects)
                {
                    PageController.this.LeavingDialogMsg = null;
                    if (PageController.this.leavingDialog != null && PageController.this.leavingDialog.isShowing())
                    {
                        PageController.this.leavingDialog.dismiss();
                    }

                }
            }).create();
        }

        // show can throw if the activity window is gone, so the error is only printed.
        if (!this.leavingDialog.isShowing())
        {
            try
            {
                this.leavingDialog.show();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * msg.obj must be non-null because its text becomes the dialog message. The dialog is built
     * with the first failure's text, and each later call passes the new text through
     * setContentTipsMsg.
     */
    private void showOrderCreateFailDialog(Message msg)
    {
        this.createFailMsg = new Message();
        this.createFailMsg.what = msg.what;
        this.createFailMsg.arg1 = msg.arg1;
        this.createFailMsg.obj = msg.obj;
        if (this.orderCreateFailDialog == null)
        {
            this.orderCreateFailDialog = (new com.brivovia.payment.lib.widget.SDKAlertDialog.Builder(this.context, ResourceLoader.getString("tips"), this.createFailMsg.obj.toString(), ResourceLoader.getString("OkBtnTxt"), this.screenWidth, new ABSCallBack()
            {
                public void call(Object... objects)
                {
                    PageController.this.handleOrderCreateFailDialogAfterDissMiss();
                }
            })).create();
            // Dismissing by back or outside touch runs the same follow-up as the OK button.
            this.orderCreateFailDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    PageController.this.handleOrderCreateFailDialogAfterDissMiss();
                }
            });
        }

        SDKAlertDialog.setContentTipsMsg(this.createFailMsg.obj.toString());
        if (!this.orderCreateFailDialog.isShowing())
        {
            try
            {
                this.orderCreateFailDialog.show();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * arg1 of the failure message picks the follow-up: 0 only closes the dialog, 1000 exits
     * without confirmation, and any other value is a page id to open.
     */
    private void handleOrderCreateFailDialogAfterDissMiss()
    {
        if (this.createFailMsg.arg1 != 0)
        {
            if (this.createFailMsg.arg1 == 1000)
            {
                try
                {
                    this.exitSDK("SDKActivity", false);
                } catch (Exception e)
                {
                    Logs.e(TAG, "Banner Close Btn Error", 6061);
                }
            } else
            {
                int errorId = this.createFailMsg.arg1;
                // sendEmptyMessage leaves arg1 at 0, so this is handled as back navigation: the
                // current page is evicted, and the target keeps its stored parent and data.
                this.globalHandler.sendEmptyMessage(errorId);
            }
        }

        if (this.orderCreateFailDialog != null && this.orderCreateFailDialog.isShowing())
        {
            this.orderCreateFailDialog.dismiss();
        }

    }

    /**
     * The page is its own parent, and its bundle is initData when present.
     */
    public void goToPageMain()
    {
        Message msg = new Message();
        msg.what = 10000;
        msg.arg1 = 10000;
        if (this.initData != null)
        {
            msg.setData(this.initData);
        }

        this.globalHandler.sendMessage(msg);
    }

    /**
     * ShareVars.authResponse must already hold the response data. The Default show type makes
     * 10002 the main page and opens it; any other type uses 10000.
     */
    public void initPageContent()
    {
        if (ShareVars.authResponse.getRsp_data().getPayMethodShowType() == PayMethodShowType.Default.ordinal())
        {
            IShareVarsOperater.setMainPageId(10002);
            this.goToQuickPayPage();
        } else
        {
            IShareVarsOperater.setMainPageId(10000);
            this.goToPageMain();
        }

    }

    /**
     * Sets initData on the message explicitly, because goToPage falls back to initData only for
     * page 10000.
     */
    public void goToQuickPayPage()
    {
        Message msg = new Message();
        msg.what = 10002;
        msg.arg1 = 10002;
        if (this.initData != null)
        {
            msg.setData(this.initData);
        }

        this.globalHandler.sendMessage(msg);
    }

    public void showSelectCountryPage(int pageId)
    {
        PageCountrySelectingDialog.getInstance().showSelectCountryPage(this.activity, pageId);
    }

    private void clearExceptMain()
    {
        BasePage mainPage = (BasePage) this.pageCache.get("PayMainPage");
        this.pageCache.clear();
        this.pageCache.put("PayMainPage", mainPage);
    }

    /**
     * Exceptions from the page are printed and swallowed, so activity start always completes.
     */
    public void pageStart()
    {
        try
        {
            if (this.currentPage != null)
            {
                this.currentPage.onActivityStart();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns false only when no page is shown. Otherwise the page may consume back first; on the
     * main page, back asks to confirm exit. Any other page sends its parent id with arg1 0, e.g. a
     * page with parent 10000 leads to goToPage(10000, null, 0), which loads initData.
     */
    public boolean onBackPressed()
    {
        if (this.currentPage == null)
        {
            return false;
        } else if (this.currentPage.onBackPressed())
        {
            return true;
        } else
        {
            if (this.currentPage.getPageId() == PageConstants.MAIN_PAGE)
            {
                try
                {
                    if (this.currentPage != null)
                    {
                        this.exitSDK(this.currentPage.getPageTag(), true);
                    } else
                    {
                        this.exitSDK("SDKActivity", true);
                    }
                } catch (Exception e)
                {
                    Logs.e(TAG, "Back Pressed Error", 6062);
                }
            } else
            {
                int errorPageId = this.currentPage.getParentPageId();
                this.globalHandler.sendEmptyMessage(errorPageId);
            }

            return true;
        }
    }

    /**
     * The page may handle close itself; if it doesn't, or no page is shown, close asks to confirm
     * exit with the page tag, or with "SDKActivity".
     */
    public void onCloseBtnClick()
    {
        if (this.currentPage == null || !this.currentPage.onCloseBtnClick())
        {
            try
            {
                if (this.currentPage != null)
                {
                    this.exitSDK(this.currentPage.getPageTag(), true);
                } else
                {
                    this.exitSDK("SDKActivity", true);
                }
            } catch (Exception e)
            {
                Logs.e(TAG, "Banner Close Btn Error", 6063);
            }
        }

    }

    /**
     * Only the shown page receives results; cached pages in the background do not.
     */
    public void onPageResult(int requestCode, int resultCode, Intent intent)
    {
        if (this.currentPage != null)
        {
            this.currentPage.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * Permission results go to the shown page only, like activity results.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (this.currentPage != null)
        {
            this.currentPage.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
