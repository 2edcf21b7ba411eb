package com.torbenix.fenvevio.browser;

import android.view.View;

/**
 * Title bar of the web view: a title and a close button. Implemented by views
 * (BrowserSimpleNavbar, BrowserCompactNavbar).
 */
public interface BrowserNavbar {
    void setTitle(String title);

    void setOnCloseButtonClickListener(View.OnClickListener onClickListener);

    void showCloseBtn(boolean show);
}
