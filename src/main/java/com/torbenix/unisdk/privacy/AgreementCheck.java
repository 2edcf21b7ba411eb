/*
 * Decides whether the user still has to accept the privacy agreement and, if so, runs the
 * configured strategy to show it. The lazily built singleton reads the enable flag and strategy
 * from the SDK config object and the stored acceptance flag. The result goes into a static field
 * that the static hasAgreed(Context) also reads and writes. checkShowAgreement either calls back
 * at once or shows the agreement, stores acceptance and then calls back, while check lets the
 * strategy block the caller until that happens.
 */
package com.torbenix.unisdk.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbenix.fenvevio.EjoyPreference;
import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.SDKProxy;

import org.json.JSONObject;

/**
 * 隐私协议检查类
 */
public class AgreementCheck implements Checker {
    private static final String TAG = "AgreementCheck";
    /**
     * Any non-empty stored value counts as accepted; checkShowAgreement writes "1".
     */
    private static final String PREF_KEY_AGREEMENT_HAS_AGREED = "pref_key_fenvevio_agreement_showed";

    private static final String META_KEY_ENABLE_PERMISSION_AGREEMENT = "enable_permission_agreement";
    private static final String META_KEY_PRIVACY_AGREEMENT_STRATEGY = "privacy_agreement_strategy";

    /**
     * 隐私协议检查是否已通过
     */
    private static boolean mAgreementCheckPassed;

    /**
     * Null whenever the check passed at construction, so check and show then do nothing.
     */
    private Checker mChecker = null;

    private AgreementCheck() {
        JSONObject ejoyObj = SDKProxy.getInstance().getFenvevioObj(FenveVio.getInstance().getCtx());
        if (ejoyObj == null) {
            ejoyObj = new JSONObject();
        }
        boolean enable = ejoyObj.optBoolean(META_KEY_ENABLE_PERMISSION_AGREEMENT, false);
        // Without a configured value the LUA strategy is used.
        PrivacyStrategy strategy = PrivacyStrategy.valueOf(ejoyObj.optInt(META_KEY_PRIVACY_AGREEMENT_STRATEGY, PrivacyStrategy.LUA.ordinal()));

        // Passes when the feature is off (the default when the key is missing) or the agreement
        // was accepted before; e.g. enable=true with nothing stored gives false, and a checker is
        // built.
        boolean passed = !enable || !TextUtils.isEmpty(EjoyPreference.getString(PREF_KEY_AGREEMENT_HAS_AGREED, ""));
        AgreementCheck.mAgreementCheckPassed = passed;
        if (!passed) {
            // 未通过时按配置的策略生成检查器
            mChecker = StrategyFactory.genChecker(strategy);
        }
    }

    public static final AgreementCheck getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean hasAgreed() {
        return mAgreementCheckPassed;
    }

    /**
     * Reads the flag straight from the "fenvevio" preferences of the given context without building
     * the singleton. Once true, the cached value short-circuits later calls. Every call overwrites
     * the cached value.
     */
    public static boolean hasAgreed(Context ctx) {
        if (mAgreementCheckPassed) return true;

        JSONObject ejoyObj = SDKProxy.getInstance().getFenvevioObj(ctx);
        if (ejoyObj == null) {
            ejoyObj = new JSONObject();
        }
        boolean enable = ejoyObj.optBoolean(META_KEY_ENABLE_PERMISSION_AGREEMENT, false);
        SharedPreferences pref = ctx.getSharedPreferences("fenvevio", Context.MODE_PRIVATE);
        String agreementShowed = pref.getString(PREF_KEY_AGREEMENT_HAS_AGREED, "");
        boolean hasAgreed = !enable || !TextUtils.isEmpty(agreementShowed);
        mAgreementCheckPassed = hasAgreed;
        return hasAgreed;
    }

    /**
     * 检查并显示隐私协议
     * @param activity
     * @param callback
     */
    public void checkShowAgreement(final Activity activity, final Checker.CheckCallback callback) {
        LogUtil.d(TAG, "checkShowAgreement begin");
        if (hasAgreed()) {
            LogUtil.d(TAG, "agreement passed, return");
            callback.onFinish();
        } else {
            // 显示隐私协议
            this.show(activity, new CheckCallback() {
                @Override
                public void onFinish() {
                    // Persisting before setting the flag and calling back means both a later app
                    // start and later hasAgreed calls see the acceptance.
                    EjoyPreference.setString(PREF_KEY_AGREEMENT_HAS_AGREED, "1");
                    // 标记协议已经显示过了
                    mAgreementCheckPassed = true;
                    callback.onFinish();
                }
            });
        }
    }

    @Override
    public void check() {
        LogUtil.d(TAG, "隐私协议检查");
        if (mChecker != null) {
            mChecker.check();
        }
    }

    @Override
    public void show(Activity activity, CheckCallback callback) {
        if (mChecker != null) {
            mChecker.show(activity, callback);
        }
    }

    /**
     * The holder class defers construction, and with it the config and preference reads, to the
     * first getInstance call; class initialisation makes it happen once.
     */
    private static class SingletonHolder {
        private static final AgreementCheck INSTANCE = new AgreementCheck();
    }
}
