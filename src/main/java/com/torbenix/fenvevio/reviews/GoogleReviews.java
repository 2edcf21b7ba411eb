/*
 * Drives a Google Play review, either through the in-app review flow or by opening the app's store
 * page. preWramReview requests a ReviewInfo asynchronously and caches it in mReviewInfo.
 * openGoogleReviewInApp uses that cache or prewarms through a wrapping callback, launches the
 * flow, and falls back to openGoogleReview whenever the flow cannot run or fails. Results reach
 * the caller's Handler.Callback as a Message whose what is 1 on success or 74004001/74004002
 * otherwise, with obj carrying a ReviewInfo or a text. The single instance comes from a lazy
 * holder class, and the cached ReviewInfo is dropped after each launch attempt.
 */
package com.torbenix.fenvevio.reviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class GoogleReviews {
    private String TAG = "GoogleReviews";

    private Class mReviewManagerClass = null;
    private Class mReviewInfoClass = null;
    private Object mReviewInfo;
    /**
     * Null means the class check has not run yet; after the first check it holds the cached
     * answer.
     */
    private Boolean mSupportRevieInApp = null;

    public static GoogleReviews instance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final GoogleReviews instance = new GoogleReviews();
    }

    /**
     * Loads both Play review classes by name only once and caches the result, including false; the
     * class references are later used for the instanceof-style checks.
     */
    private boolean supportReviewInApp() {
        if (mSupportRevieInApp == null) {
            try {
                mReviewManagerClass =
                        Class.forName("com.google.android.play.core.review.ReviewManager");
                mReviewInfoClass =
                        Class.forName("com.google.android.play.core.review.ReviewInfo");
                mSupportRevieInApp = true;
            } catch (Exception e) {
                mSupportRevieInApp = false;
            }
        }
        return mSupportRevieInApp;
    }

    /**
     * 预加载谷歌商店应用内评分（可多次调用，缓存当前信息到mReviewInfo引用）
     *
     * @param activity 界面Activity实例
     * @param callback 异步回调消息
     */
    public void preWramReview(final Activity activity, final Handler.Callback callback) {
        // When the classes are missing, the callback gets 74004001 synchronously instead of
        // waiting on a task.
        if (supportReviewInApp()) {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        // We got the ReviewInfo object
                        Log.i(TAG, "cache reviewInfo succ");
                        // The result is cached even without a callback, so a later
                        // openGoogleReviewInApp can launch without a new request.
                        mReviewInfo = task.getResult();
                        if (callback != null) {
                            Message msgv = Message.obtain(null, 1, mReviewInfo);
                            callback.handleMessage(msgv);
                        }
                    } else {
                        // There was some problem, log or handle the error code.
                        Log.i(TAG, "cache reviewInfo fail");
                        if (callback != null) {
                            Exception ex = task.getException();
                            // A fixed message is used when the task carries no exception.
                            String errorMsg = ex == null ? "请求应用内评分失败" : ex.getMessage();
                            Log.w(TAG, errorMsg);
                            Message msgv = Message.obtain(null, 74004002, errorMsg);
                            callback.handleMessage(msgv);
                        }
                    }
                }
            });
        } else if (callback != null) {
            callback.handleMessage(Message.obtain(null, 74004001, "不支持谷歌(应用内)评分"));
        }
    }

    /**
     * Returns the cache only if it is an instance of the loaded ReviewInfo class; null here makes
     * openGoogleReviewInApp request fresh info.
     */
    private Object obtainReviewInfo() {
        if (supportReviewInApp()) {
            Object ret = mReviewInfo;
            if (ret != null && mReviewInfoClass.isAssignableFrom(ret.getClass())) {
                return mReviewInfo;
            }
        }
        return null;
    }

    /**
     * 是否支持应用/游戏评分，通过判断设备中是否存在谷歌商店
     *
     * @return true-支持，false-不支持
     */
    public boolean supportReview() {
        // Only checks that the Play Store package is installed; this is separate from the in-app
        // class check.
        return DeviceInfoUtil.hasPkgInstalled(FenveVio.getInstance().getCtx(), "com.android.vending");
    }

    /**
     * 打开谷歌应用商店评分
     *
     * @param context Activity
     * @param callback 异步回调消息
     */
    public void openGoogleReview(final Context context, final Handler.Callback callback) {
        // Activities are started from the FenveVio context; FLAG_ACTIVITY_NEW_TASK lets that work
        // from outside an activity task.
        Context ctx = FenveVio.getInstance().getCtx();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The message starts as a failure and switches to what 1 only when startActivity returns
        // without throwing.
        Message msg = Message.obtain(null, 74004001, "谷歌评分失败");
        try {
            String pkg = ctx.getPackageName();
            if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                intent.setData(Uri.parse("market://details?id=" + pkg));
                ctx.startActivity(intent);
            } else {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
            }
            msg.what = 1;
            msg.obj = "谷歌评分成功";
        } catch (Throwable e) {
        }
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    /**
     * 打开谷歌应用内评分（需检测引用是否已准备好预热评分数据，否则启动兼容模式，网址方式）
     *
     * @param context Activity
     * @param callback 异步回调消息
     */
    public void openGoogleReviewInApp(final Context context, final Handler.Callback callback) {
        // The in-app flow needs an Activity to host it, so any other context goes straight to the
        // store page.
        if (!(context instanceof Activity)) {
            openGoogleReview(context, callback);
            return;
        }
        final Activity activity = (Activity) context;
        final Handler.Callback callbackWrap = new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // Only a what 1 message carrying a ReviewInfo launches the flow; failure codes
                // from preWramReview fall to the store page, whose result goes to the caller
                // instead.
                if (msg.what == 1 && mReviewInfoClass.isAssignableFrom(msg.obj.getClass())) {
                    ReviewManager manager = ReviewManagerFactory.create(activity);
                    ReviewInfo reviewInfo = (ReviewInfo) msg.obj;
                    manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // A failed launch falls back to the store page, so the caller still
                            // gets a result message.
                            if (task.isSuccessful() && task.isComplete()) {
                                Log.i(TAG, "review in app succ");
                                if (callback != null) {
                                    callback.handleMessage(Message.obtain(null, 1, "谷歌(应用内)评分成功"));
                                }
                            } else {
                                Log.w(TAG, "review in app failed");
                                openGoogleReview(activity, callback);
                            }
                            // The cache is cleared after every launch outcome, so the next in-app
                            // request fetches a new ReviewInfo.
                            mReviewInfo = null;
                        }
                    });
                } else {
                    openGoogleReview(activity, callback);
                }
                return false;
            }
        };
        // With a cache, the flow starts synchronously from here; without one, it starts when the
        // async request completes.
        Object reviewInfo =  obtainReviewInfo();
        if (reviewInfo == null) {
            Log.i(TAG, "has not reviewInfo cache");
            preWramReview(activity, callbackWrap);
        } else {
            Log.i(TAG, "has reviewInfo cache");
            callbackWrap.handleMessage(Message.obtain(null, 1, reviewInfo));
        }
    }
}
