/*
 * A toolbar button built from an ItemConfig: an icon centred in a background frame, with an
 * optional title placed relative to that icon. The constructor sizes the icon from the config and
 * loads it by name from the app's drawables; the Builder then turns the title and the round
 * background on or off and sets the title alignment. BaseToolbar reads the action type from the
 * config when the item is clicked.
 */
package com.torbenix.fenvevio.browser.toolbar.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbenix.fenvevio.androidcompact.EjoyDrawableCompat;
import com.torbenix.fenvevio.browser.toolbar.config.ActionType;
import com.torbenix.fenvevio.browser.toolbar.config.Align;
import com.torbenix.fenvevio.browser.toolbar.config.ItemConfig;
import com.torbenix.fenvevio.scan.qrcode.core.utils.DisplayUtil;

public class ItemView extends FrameLayout {
    protected ItemConfig mConfig;
    private ImageView mIconView;
    private TextView mTextView;
    private FrameLayout mBgLayout;
    private Drawable mIconDrawable;
    private Align mTextAlign;
    /**
     * One oval drawable shared by every ItemView that shows a background, so all of them draw the
     * same grey circle.
     */
    private static GradientDrawable sBgDrawable = new GradientDrawable();
    static {
        sBgDrawable.setShape(GradientDrawable.OVAL);
        sBgDrawable.setColor(Color.parseColor("#E7E7E7"));
    }

    public static class Builder {

        private final ItemView itemView;

        public Builder(Context context, ItemConfig config) {

            itemView = new ItemView(context, config);
        }

        public Builder showTitle(boolean show) {
            itemView.showText(show);
            return this;
        }

        public Builder setTitleAlign(Align align) {
            itemView.setTextAlign(align);
            return this;
        }

        public Builder showBackground(boolean show) {
            itemView.showBackground(show);
            return this;
        }

        public ItemView build() {
            return itemView;
        }
    }

    public ItemView(Context context, ItemConfig config) {
        super(context);
        // With a null config the view gets no children and mConfig stays null, so getActionType
        // reports SPACE.
        if (config == null) {
            return;
        }

        mBgLayout = new FrameLayout(getContext());
        mIconView = new ImageView(getContext());

        LinearLayout.LayoutParams layOut = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        addView(mBgLayout, layOut);

        // Icon size is given in dp and converted to pixels; a missing iconConfig gives a 0 by 0
        // icon.
        int width = DisplayUtil.dip2px(getContext(),config.iconConfig != null ? config.iconConfig.width : 0);
        int height = DisplayUtil.dip2px(getContext(),config.iconConfig != null ? config.iconConfig.height : 0);

        FrameLayout.LayoutParams iconLayOut = new FrameLayout.LayoutParams(width, height);
        iconLayOut.gravity = Gravity.CENTER;
        mBgLayout.addView(mIconView, iconLayOut);

        updateConfig(config);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mIconDrawable != null) {
            EjoyDrawableCompat.tintDrawable(mIconDrawable, ColorStateList.valueOf(enabled ? mConfig.iconConfig.getIconColor() : Color.GRAY));
        }
    }

    public ActionType getActionType() {
        if (mConfig == null) {
            return ActionType.SPACE;
        }
        return ActionType.valueFrom(mConfig.type);
    }

    public ItemConfig getConfig(){
        return mConfig;
    }

    public void setText(String text) {
        if (mTextView != null && !TextUtils.isEmpty(text)) {
            mTextView.setText(text);
        }
    }

    private void updateConfig(ItemConfig config) {
        mConfig = config;

        // A missing iconConfig becomes an empty name, which findIcon turns into null, so the icon
        // view is hidden.
        mIconDrawable = findIcon(config.iconConfig != null ? config.iconConfig.iconSrc : "");

        if  (mIconDrawable != null) {
            mIconView.setImageDrawable(mIconDrawable);
            setEnabled(true);
        } else {
            mIconView.setVisibility(GONE);
        }
    }

    /**
     * The TextView is created once and reused; colour defaults to #000000 and size to 13 sp when
     * the config leaves them empty or not positive. The stored alignment is reapplied here, so
     * setTitleAlign works whether called before or after showTitle.
     */
    private void showText(boolean show) {
        if (show && mConfig.titleConfig != null) {
            mTextView = mTextView != null ? mTextView : new TextView(getContext());
            mTextView.setText(mConfig.titleConfig.text);
            mTextView.setVisibility(VISIBLE);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setSingleLine(true);

            mTextView.setTypeface(Typeface.defaultFromStyle(mConfig.titleConfig.isBold ? Typeface.BOLD : Typeface.NORMAL));
            mTextView.setTextColor(Color.parseColor(TextUtils.isEmpty(mConfig.titleConfig.textColor) ?
                    "#000000" : mConfig.titleConfig.textColor));
            mTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mConfig.titleConfig.textSize > 0 ?
                    mConfig.titleConfig.textSize : 13);

            setTextAlign(mTextAlign);

        } else if (mTextView != null) {
            mTextView.setVisibility(GONE);
        }

    }

    /**
     * Stores the alignment first so a later showText can apply it; while no title view exists it
     * returns after that.
     */
    private void setTextAlign(Align align) {
        mTextAlign = align;
        if (mConfig.titleConfig == null || mTextView == null) {
            return;
        }

        ViewGroup.LayoutParams iconParams = mIconView.getLayoutParams();
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins use the icon's pixel size: with a 48 px icon, a null or unlisted align gives a
        // 48 px top margin and RIGHT a 48 px left margin, while TOP and LEFT set only gravity.
        if (align == null) {
            // text below the icon
            textParams.topMargin = iconParams.height;
            textParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else switch (align){
            case TOP:
                textParams.gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case LEFT:
                textParams.gravity = Gravity.CENTER_VERTICAL;
                break;
            case RIGHT:
                textParams.leftMargin = iconParams.width;
                textParams.gravity = Gravity.CENTER_VERTICAL;
                break;
            default:
                // text below the icon
                textParams.topMargin = iconParams.height;
                textParams.gravity = Gravity.CENTER_HORIZONTAL;
                break;
        }

        // The first call adds the TextView to this ItemView beside the background frame, not
        // inside it; later calls only replace its layout params.
        if (mTextView.getParent() != null) {
            updateViewLayout(mTextView, textParams);
        } else {
            addView(mTextView, textParams);
        }
    }

    private void showBackground(boolean show) {

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Showing the background makes the frame a fixed 44 dp square with the oval; hiding it
        // returns the frame to wrap content.
        if (show) {
            width = DisplayUtil.dip2px(getContext(),44);
            mBgLayout.setBackgroundDrawable(sBgDrawable);
        } else {
            mBgLayout.setBackgroundDrawable(null);
        }

        FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) mBgLayout.getLayoutParams();
        bgParams.width = width;
        bgParams.height = width;

        updateViewLayout(mBgLayout, bgParams);
    }

    // looks up the bundled drawable "wv_toolbar_<iconName>"
    private Drawable findIcon(String iconName) {
        if (TextUtils.isEmpty(iconName)) {
            return null;
        }
        // getIdentifier returns 0 when no drawable has that name, so the method then yields null.
        int imgResId = getContext().getResources().getIdentifier("wv_toolbar_" + iconName, "drawable",
                getContext().getPackageName());
        if (imgResId > 0) {
            return getResources().getDrawable(imgResId);
        }
        return null;
    }
}
