/*
 * Builds a fragment's view once from a fixed root layout with the inflater the framework passes
 * in, then has the subclass fill a content container inside that root. Later onCreateView calls
 * detach the cached root from its old parent and reuse it, so onCreateContentView runs once per
 * instance.
 */
package com.brivovia.payment.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovia.payment.core.R;

public abstract class BaseFragmentWrapper extends BaseFragment {
    private LayoutInflater mLayoutInflater;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getRootLayout(), container, false);
            // Kept for setContentView. That inflater comes from BaseFragment.onGetLayoutInflater,
            // which is bound to the plugin context.
            mLayoutInflater = inflater;
            onCreateContentView(inflater, container, savedInstanceState);
        } else {
            // The cached root may still belong to an old container. A view can have only one
            // parent, so it is removed first.
            ViewGroup vp = (ViewGroup) mRootView.getParent();
            if (vp != null) {
                vp.removeView(mRootView);
            }
        }

        return mRootView;

    }

    public int getRootLayout() {
        return R.layout.base_fragment_wrapper_normal;
    }

    public <T extends View> T $(int viewId) {
        return mRootView.findViewById(viewId);
    }

    /**
     * Valid only once the root is inflated. Ids of zero or below are skipped, and the layout is
     * attached into fragment_content_container.
     */
    protected void setContentView(int resId) {
        if (resId > 0) {
            ViewGroup vg = $(R.id.fragment_content_container);
            mLayoutInflater.inflate(resId, vg);
        }
    }

    /**
     * 由子类来实现 fragment 的布局文件
     */
    protected abstract void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected View getRootView() {
        return mRootView;
    }
}
