/*
 * Lays out the top toolbar's items in a RelativeLayout container. Left-aligned items go into a
 * horizontal LinearLayout pinned to the parent's left, right-aligned items into one pinned to the
 * right, and centered items sit directly in the container. After the base class rebuilds
 * itemViewList, updateConfig walks the items in order and creates each side layout on its first
 * item. Because items can arrive in any order, the shared center params are rewritten when a side
 * layout appears after a centered item, so the center region is bounded by whichever side groups
 * exist.
 */
package com.torbenix.fenvevio.browser.toolbar.webview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.browser.toolbar.config.Align;
import com.torbenix.fenvevio.browser.toolbar.config.ItemConfig;
import com.torbenix.fenvevio.browser.toolbar.config.ToolbarConfig;
import com.torbenix.fenvevio.browser.toolbar.view.ItemView;
import com.torbenix.fenvevio.scan.qrcode.core.utils.DisplayUtil;

import java.util.Locale;

public class BrowserTopToolbar extends WebViewToolbar {


    public BrowserTopToolbar(Context context, ToolbarConfig config) {
        super(context,config);
        // Lays the items out at once; the base constructor builds only the empty frame with its
        // cutout spacer and container.
        this.updateConfig(config);
    }

    @Override
    protected ViewGroup getContainerLayout() {
        return new RelativeLayout(getContext());
    }

    @Override
    public void updateConfig(ToolbarConfig config) {
        super.updateConfig(config);
        Context context = getContext();

        LinearLayout rightLayout = null;
        LinearLayout leftLayout = null;
        // A single params object is shared by every centered item, so all centered items occupy
        // the same region and overlap.
        RelativeLayout.LayoutParams lastCenterParams = null;
        for (int i = 0; i < itemViewList.size(); i++) {
            ItemView itemView = itemViewList.get(i);
            ItemConfig itemConfig = itemView.getConfig();
            // A missing align falls back to LEFT and is stored back on the config; the default
            // branch also sends any other Align value to the left group.
            itemConfig.align = TextUtils.isEmpty(itemConfig.align) ? Align.LEFT.name() : itemConfig.align;
            Align align = Align.valueOf(itemConfig.align.toUpperCase(Locale.ROOT));


            switch (align) {
                case LEFT:
                default:
                    //左侧Layout不存在时
                    if (leftLayout == null) {
                        leftLayout = new LinearLayout(context);
                        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
                        // The fixed id lets the center params refer to this layout through
                        // RIGHT_OF.
                        leftLayout.setId(R.id.wv_toolbar_left_layout);
                        // The side group wraps its width (-2) and fills the container's height
                        // (-1).
                        RelativeLayout.LayoutParams leftContainerParams = new RelativeLayout.LayoutParams(-2, -1);

                        leftContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        mContainLayout.addView(leftLayout, leftContainerParams);

                        //如果中间的layout已经存在，中间的layout的左边向最新的左侧layout靠拢
                        if (lastCenterParams != null) {
                            // Passing 0 removes the earlier ALIGN_PARENT_LEFT rule, so the center
                            // region now starts at the left group's right edge.
                            lastCenterParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
                            lastCenterParams.addRule(RelativeLayout.RIGHT_OF, R.id.wv_toolbar_left_layout);

                            // Centered views were already added with these params, so a new layout
                            // pass is requested to apply the changed rules.
                            mContainLayout.requestLayout();
                            mContainLayout.invalidate();
                        }
                    }
                    LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(-2, -2);
                    // alignPadding is in dp and is converted to pixels; each left item gets it as
                    // a left margin, setting its gap from the item before it.
                    leftParams.leftMargin = DisplayUtil.dip2px(getContext(),itemConfig.alignPadding);
                    leftParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    leftLayout.addView(itemView, leftParams);
                    break;

                case RIGHT:
                    //右侧Layout不存在时
                    if (rightLayout == null) {
                        rightLayout = new LinearLayout(context);
                        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
                        rightLayout.setId(R.id.wv_toolbar_right_layout);
                        RelativeLayout.LayoutParams rightContainerParams = new RelativeLayout.LayoutParams(-2, -1);


                        // Mirrors the left group: the right group is pinned to the parent's right
                        // edge and referenced through LEFT_OF.
                        rightContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        mContainLayout.addView(rightLayout, rightContainerParams);

                        //如果中间的layout已经存在，中间的layout的右边向最新的右侧layout靠拢
                        if (lastCenterParams != null) {


                            // Passing 0 removes the earlier ALIGN_PARENT_RIGHT rule, so the center
                            // region now ends at the right group's left edge.
                            lastCenterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
                            lastCenterParams.addRule(RelativeLayout.LEFT_OF, R.id.wv_toolbar_right_layout);

                            mContainLayout.requestLayout();
                            mContainLayout.invalidate();
                        }
                    }
                    LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(-2, -2);
                    // Each right item gets alignPadding, converted from dp, as a right margin.
                    rightParams.rightMargin = DisplayUtil.dip2px(getContext(),itemConfig.alignPadding);
                    rightParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    rightLayout.addView(itemView, rightParams);

                    break;
                case CENTER:
                    if (lastCenterParams == null) {
                        // The rules are set only when the shared params are first created; later
                        // centered items reuse them unchanged.
                        lastCenterParams = new RelativeLayout.LayoutParams(-2, -2);
                        lastCenterParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        lastCenterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        // The left bound is the left group if it already exists, otherwise the
                        // parent's left edge; creating the left group later swaps this rule.
                        if (leftLayout != null) {
                            //左侧的layout存在，靠近左侧的layout
                            lastCenterParams.addRule(RelativeLayout.RIGHT_OF, R.id.wv_toolbar_left_layout);
                        } else {
                            lastCenterParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        }

                        if (rightLayout != null) {
                            //右侧的layout存在，靠近右侧的layout
                            lastCenterParams.addRule(RelativeLayout.LEFT_OF, R.id.wv_toolbar_right_layout);
                        } else {
                            lastCenterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        }
                    }
                    mContainLayout.addView(itemView, lastCenterParams);
                    break;
            }
        }
    }
}
