/*
 * Minimal horizontal navbar whose only control is an optional close button. The button is created
 * the first time it must be shown. A click listener set earlier is stored and attached when the
 * button is created. Titles are ignored.
 */
package com.torbenix.fenvevio.browser;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbenix.fenvevio.R;

public class BrowserCompactNavbar extends LinearLayout implements BrowserNavbar {
    private ImageView closeButton = null;
    private View.OnClickListener onClickListener;

    public BrowserCompactNavbar(Activity context, BrowserOption option) {
        super(context);
        initSelf();
        // A null option shows the close button.
        final boolean showCloseBtn = (option != null ? !option.hideCloseBtn : true);
        showCloseBtn(showCloseBtn);
    }

    @Override
    public void setTitle(String title) {

    }

    private void initSelf() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    private void initCloseButton() {
        closeButton = new ImageView(getContext());
        closeButton.setImageResource(R.drawable.fenvevio_webview_close);
        LayoutParams btnParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        closeButton.setLayoutParams(btnParam);
        int btnSize = BrowserUtils.dp2px(getContext(), 20.0F);
        // The 20dp square passed to addView replaces the wrap-content params set above.
        this.addView(closeButton, btnSize, btnSize);
    }

    @Override
    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        // If the button does not exist yet, the stored listener is attached when showCloseBtn
        // creates it.
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    @Override
    public void showCloseBtn(boolean show) {
        if (show) {
            if (closeButton == null) {
                initCloseButton();
                closeButton.setOnClickListener(onClickListener);
            }
            closeButton.setVisibility(View.VISIBLE);
        } else {
            if (closeButton != null) {
                // GONE removes the button from layout. If it is hidden from the start, it is never
                // created.
                closeButton.setVisibility(View.GONE);
            }
        }
    }
}
