/*
 * Base class for plugin-hosted fragments, whose context and layout inflater both come from the
 * plugin context. It holds the state FragmentHelper reads and writes: the animation flag and ids
 * used when pushing, a covered flag toggled on back-stack changes, and its own arguments bundle
 * apart from Fragment arguments. A result callback gets results through setResult and fires once
 * when the fragment is destroyed.
 */
package com.brivovia.payment.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.brivovia.payment.lib.context.PluginContextFacade;
import com.brivovia.payment.lib.logger.Logs;

public class BaseFragment extends Fragment implements IResultListener {
    private static final String TAG = "BaseFragment";
    private static final boolean DEBUG = true;
    /**
     * Same id as getContainer returns and as FragmentHelper uses for its transactions.
     */
    public static final int FragmentLayoutID = android.R.id.content;

    /**
     * 是否使用动画（启动另一个界面时，是否使用动画）
     */
    private boolean mUseAnim;
    /**
     * These four animation ids are applied by FragmentHelper.pushFragment only when mUseAnim is
     * true at push time.
     */
    public int mEnterAnimRes;
    public int mExitAnimRes;
    public int mPopEnterAnimRes;
    public int mPopExitAnimRes;

    /**
     * 是否处于被覆盖的状态
     */
    private boolean mCovered;
    private ICallback mResultCallback;
    /**
     * Starts as an empty Bundle, so getBundleArguments returns non-null until a caller stores null
     * through setBundleArguments.
     */
    private Bundle mBundle = new Bundle();

    public void setUseAnim(boolean useAnim) {
        this.mUseAnim = useAnim;
    }

    public boolean isUseAnim() {
        return mUseAnim;
    }

    public void setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        mEnterAnimRes = enter;
        mExitAnimRes = exit;
        mPopEnterAnimRes = popEnter;
        mPopExitAnimRes = popExit;
    }

    /**
     * Returning the plugin context here also feeds onGetLayoutInflater, so this fragment's layouts
     * resolve against plugin resources.
     */
    @Override
    public Context getContext() {
        return PluginContextFacade.INSTANCE.getPluginContext();
    }

    @Override
    @Deprecated
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    public void setBundleArguments(Bundle bundle) {
        this.mBundle = bundle;
    }

    public Bundle getBundleArguments() {
        return mBundle;
    }

    public String getName() {
        return getClass().getName();
    }

    /**
     * Does nothing unless there is an activity, it has a focused view, and that view has a window
     * token.
     */
    public void hideKeyboard() {
        Activity activity = getActivity();
        if (activity != null && activity.getCurrentFocus() != null) {
            IBinder binder = activity.getCurrentFocus().getWindowToken();
            if (binder != null) {
                hideKeyboard(activity, binder);
            }
        }
    }

    /**
     * Returns false without trying when the input method service is missing or not active. The
     * public hideKeyboard ignores the result.
     */
    private boolean hideKeyboard(final Context context, final IBinder windowToken) {
        final InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            return imm.hideSoftInputFromWindow(windowToken, 0);
        }
        return false;
    }

    public int getContainer() {
        return android.R.id.content;
    }

    public boolean isCovered() {
        return mCovered;
    }

    public void setCovered(boolean mCovered) {
        this.mCovered = mCovered;
    }

    public void onCover() {
        Logs.d(TAG, String.format("onCover class=%s", this.getClass().getSimpleName()));
    }

    public void onUncover() {
        Logs.d(TAG, String.format("onUncover class=%s", this.getClass().getSimpleName()));
    }

    /**
     * The callback runs once after the superclass teardown and is then cleared, so a bundle passed
     * earlier through setResult is delivered here at most once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mResultCallback != null) {
            mResultCallback.performOnResult();
        }
        mResultCallback = null;
    }

    /**
     * Without a callback set, the result bundle is dropped.
     */
    @Override
    public void setResult(Bundle result) {
        if (mResultCallback != null) {
            mResultCallback.setResultBundle(result);
        }
    }

    public void setResultCallback(ICallback callback) {
        mResultCallback = callback;
    }

    /**
     * Returning false lets FragmentHelper.onBackPressed pop this fragment. Override and return
     * true to consume the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * FragmentHelper calls this on the existing instance, in pop-back-stack mode, with the new
     * request's bundle just before popping back to it.
     */
    public void beforePopBackStackTo(Bundle bundle) {
        //do nothing, for override
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(getContext());
    }
}
