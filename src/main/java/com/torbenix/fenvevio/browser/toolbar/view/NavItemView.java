package com.torbenix.fenvevio.browser.toolbar.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torbenix.fenvevio.browser.toolbar.config.ItemConfig;
import com.torbenix.fenvevio.scan.qrcode.core.utils.DisplayUtil;

/**
 * Backward and forward items merged into one slot. Its own config is the backward item's, so the
 * bars place it by that item's align. Clicks go to the two children, whose action types tell them
 * apart.
 */
public class NavItemView extends ItemView {
    private static final int ITEM_SPACE_DP = 12;
    private final ItemView mBackView;
    private final ItemView mForwardView;

    public NavItemView(Context context, ItemConfig backConfig, ItemConfig forwardConfig) {
        super(context, null);
        mConfig = backConfig;
        mBackView = new ItemView.Builder(context, backConfig).showBackground(false).build();
        mForwardView = new ItemView.Builder(context, forwardConfig).showBackground(false).build();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(-2, -2);
        backParams.rightMargin = DisplayUtil.dip2px(context, ITEM_SPACE_DP);
        layout.addView(mBackView, backParams);
        layout.addView(mForwardView, new LinearLayout.LayoutParams(-2, -2));
        addView(layout, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mBackView.setOnClickListener(l);
        mForwardView.setOnClickListener(l);
    }

    public void setEnabled(boolean canGoBack, boolean canGoForward) {
        mBackView.setEnabled(canGoBack);
        mForwardView.setEnabled(canGoForward);
    }

    /**
     * Width that the two icons and the space between them need, in px.
     */
    public int getMaxWidth() {
        return iconWidth(mBackView.getConfig()) + iconWidth(mForwardView.getConfig())
                + 3 * DisplayUtil.dip2px(getContext(), ITEM_SPACE_DP);
    }

    private int iconWidth(ItemConfig config) {
        return DisplayUtil.dip2px(getContext(), config.iconConfig != null ? config.iconConfig.width : 0);
    }
}
