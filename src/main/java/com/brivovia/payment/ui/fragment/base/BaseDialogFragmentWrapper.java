/*
 * Builds a dialog fragment's view once, using an inflater bound to the plugin context and a fixed
 * root layout, then has the subclass fill a content container inside that root. On later
 * onCreateView calls the cached root is detached from its old parent and returned again, so the
 * subclass's content is built only once per instance.
 */
package com.brivovia.payment.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovia.payment.core.R;
import com.brivovia.payment.lib.context.PluginContextFacade;

public abstract class BaseDialogFragmentWrapper extends BaseDialogFragment {

    private View mRootView;
    private LayoutInflater mLayoutInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            // The inflater comes from the plugin context, not the inflater passed in, so the root
            // and any layout later added through setContentView resolve against plugin resources.
            mLayoutInflater = LayoutInflater.from(PluginContextFacade.INSTANCE.getPluginContext());
            mRootView = mLayoutInflater.inflate(getRootLayout(), container, false);
            onCreateContentView(inflater, container, savedInstanceState);
        } else {
            // A view can have only one parent, so the reused root must be removed from its
            // previous container before the framework attaches it again.
            ViewGroup vp = (ViewGroup) mRootView.getParent();
            if (vp != null) {
                vp.removeView(mRootView);
            }
        }

        return mRootView;

    }

    public int getRootLayout() {
        return R.layout.base_dialog_fragment_wrapper_normal;
    }

    public <T extends View> T $(int viewId) {
        return mRootView.findViewById(viewId);
    }

    /**
     * Works only after the root exists, i.e. from onCreateContentView onward. Ids of zero or below
     * are ignored, and the layout is attached into fragment_content_container.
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
