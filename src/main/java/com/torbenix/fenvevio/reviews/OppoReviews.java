/*
 * Opens this app's comment page in an app market through an oaps deep link, but only if one of two
 * market packages has at least a minimum version code. supportReview picks the package and stores
 * it in supportMKPkg, which openOppoReview then puts on the intent. openOppoReview therefore calls
 * supportReview first each time. The result goes to the callback as what 1 on success, 74004002
 * when no market qualifies, or 74004001 when starting the activity throws.
 */
package com.torbenix.fenvevio.reviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.LogUtil;

public class OppoReviews {
    private String TAG = "OppoReviews";

    private static final String PKG_MK_HEYTAP = "com.heytap.market";
    private static final String PKG_MK_OPPO = "com.oppo.market";
    /**
     * Minimum version code, compared with >=, so 84000 qualifies and 83999 does not.
     */
    private static final int SUPPORT_MK_VERSION = 84000;

    private static final String COMMENT_DEEPLINK_PREFIX = "oaps://mk/developer/comment?pkg=";
    /**
     * Set only when a market qualifies; a failed check leaves the previous value in place.
     */
    private String supportMKPkg = "";

    public static OppoReviews instance() {
        return OppoReviews.InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final OppoReviews instance = new OppoReviews();
    }

    public boolean supportReview() {
        Activity ctx = FenveVio.getInstance().getCtx();

        long codeHeytap =
                DeviceInfoUtil.getPkgVersionCode(ctx, PKG_MK_HEYTAP);
        // PKG_MK_HEYTAP is checked first, so it wins when both markets qualify.
        if (codeHeytap >= SUPPORT_MK_VERSION) {
            LogUtil.i(TAG, "支持Oppo评分，包名: " + PKG_MK_HEYTAP);
            supportMKPkg = PKG_MK_HEYTAP;
            return true;
        }

        long codeOppo =
                DeviceInfoUtil.getPkgVersionCode(ctx, PKG_MK_OPPO);
        if (codeOppo >= SUPPORT_MK_VERSION) {
            LogUtil.i(TAG, "支持Oppo评分，包名: " + PKG_MK_OPPO);
            supportMKPkg = PKG_MK_OPPO;
            return true;
        }
        LogUtil.i(TAG, "不支持Oppo评分");
        return false;
    }

    public void openOppoReview(Handler.Callback callback) {
        // Starts as a failure and becomes what 1 only if startActivity returns without throwing.
        Message msg = Message.obtain(null, 74004001, "Oppo评分失败");
        if (supportReview()) {
            try {
                Context ctx = FenveVio.getInstance().getCtx();
                String pkg = ctx.getPackageName();
                String url = COMMENT_DEEPLINK_PREFIX + pkg;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage(supportMKPkg);
                intent.setData(Uri.parse(url));
                ctx.startActivity(intent);
                msg.what = 1;
                msg.obj = "Oppo评分成功";
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // With no qualifying market, the failure text stays the same but the code changes to
            // 74004002.
            msg.what = 74004002;
        }
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
