/*
 * Lays out the bottom toolbar's item views in a FrameLayout container by splitting the usable
 * screen width into equal slots: three in portrait and four in landscape. After the base class
 * rebuilds itemViewList from the config, updateConfig wraps each item in its own FrameLayout. It
 * places each wrapper by a left or right margin, counted in slots from that side, and adds it to
 * mContainLayout; centered items take no slot. The constructor calls updateConfig itself, so the
 * layout runs once on creation and again on each later config.
 */
package com.torbenix.fenvevio.browser.toolbar.webview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbenix.fenvevio.browser.toolbar.config.Align;
import com.torbenix.fenvevio.browser.toolbar.config.ItemConfig;
import com.torbenix.fenvevio.browser.toolbar.config.ToolbarConfig;
import com.torbenix.fenvevio.browser.toolbar.view.ItemView;
import com.torbenix.fenvevio.browser.toolbar.view.NavItemView;
import com.torbenix.fenvevio.scan.qrcode.core.utils.DisplayUtil;

import java.util.Locale;

public class BrowserBottomToolbar extends WebViewToolbar {


    /**
     * The slot counts divide the width between the two 16dp side paddings, and landscape uses
     * more, narrower slots.
     */
    private static final int MAX_ITEM_SIZE_PORTRAIT = 3;
    private static final int MAX_ITEM_SIZE_LANDSCAPE = 4;
    public BrowserBottomToolbar(Context context,  ToolbarConfig config) {
        super(context,config);
        setClickable(true);
        this.updateConfig(config);
    }

    @Override
    protected ViewGroup getContainerLayout() {
        return new FrameLayout(getContext());
    }

    @Override
    public void updateConfig(ToolbarConfig config) {
        super.updateConfig(config);
        Context context = getContext();

        int horizontalPadding = DisplayUtil.dip2px(context,16);
        // The slot width is the screen width minus both paddings, divided by the slot count. For
        // example, on a 1080px portrait screen where 16dp is 48px, this gives (1080 - 96) / 3 =
        // 328px.
        int itemMaxWidth = (int) (((float) (DisplayUtil.getScreenWidth(context)-2*horizontalPadding))/(DisplayUtil.isPortrait(context) ? MAX_ITEM_SIZE_PORTRAIT : MAX_ITEM_SIZE_LANDSCAPE));

        // These count the items already placed on each side, so each new left or right item is
        // pushed one more slot inward.
        int leftNum = 0;
        int rightNum = 0;
        //底部栏按 三等分（横屏四等分）布局
        for (int i = 0; i < itemViewList.size(); i++) {
            ItemView itemView = itemViewList.get(i);
            ItemConfig itemConfig = itemView.getConfig();

            int itemWidth = itemMaxWidth;
            // -2 is WRAP_CONTENT, so plain items keep their natural width inside the slot-wide
            // wrapper.
            int contentWidth = -2;
            if (itemView instanceof NavItemView) {
                int maxWidth = ((NavItemView) itemView).getMaxWidth();
                // Nav items are capped at the smaller of the slot width and their own maximum, and
                // their content fills that width exactly.
                itemWidth = itemMaxWidth > maxWidth ? maxWidth : itemMaxWidth;
                contentWidth = itemWidth;
            }

            FrameLayout.LayoutParams itemLayoutParams = new FrameLayout.LayoutParams(itemWidth, -2);
            FrameLayout frameLayout = new FrameLayout(context);
            // A missing align defaults to LEFT and is written back into the item config; a name
            // that matches no Align constant makes valueOf throw IllegalArgumentException.
            itemConfig.align = TextUtils.isEmpty(itemConfig.align) ? Align.LEFT.name() : itemConfig.align;
            Align align = Align.valueOf(itemConfig.align.toUpperCase(Locale.ROOT));
            switch (align) {
                case LEFT:
                default:
                    itemLayoutParams.gravity = Gravity.LEFT;
                    // With 328px slots and 48px padding, the first left item sits at 48px and the
                    // second at 48 + 328 = 376px.
                    itemLayoutParams.leftMargin = horizontalPadding + (leftNum * itemMaxWidth);
                    leftNum++;
                    break;
                case RIGHT:
                    itemLayoutParams.gravity = Gravity.RIGHT;
                    itemLayoutParams.rightMargin = horizontalPadding + (rightNum * itemMaxWidth);
                    rightNum++;
                    break;
                case CENTER:
                    // Centered items advance neither counter, so several centered items share the
                    // middle and overlap.
                    itemLayoutParams.gravity = Gravity.CENTER;
                    break;
            }

            // OR-ing CENTER adds vertical centering, while the LEFT or RIGHT horizontal bits
            // already set stay in effect.
            itemLayoutParams.gravity = itemLayoutParams.gravity | Gravity.CENTER;


            FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(contentWidth, -2);

            // Within its wrapper, the last item's content hugs the right edge, middle items are
            // centered, and the first item keeps the default top-left placement.
            if (i == itemViewList.size() - 1) {
                contentLayoutParams.gravity = Gravity.RIGHT;
            } else if (i > 0) {
                contentLayoutParams.gravity = Gravity.CENTER;
            }

            frameLayout.addView(itemView, contentLayoutParams);
            // The container is not cleared here, because WebViewToolbar.updateConfig empties it
            // before rebuilding itemViewList.
            mContainLayout.addView(frameLayout, itemLayoutParams);
        }
    }
}
