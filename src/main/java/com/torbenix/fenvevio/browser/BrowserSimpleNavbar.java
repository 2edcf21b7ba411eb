/*
 * Builds a white horizontal bar holding a title label that fills the spare width and, optionally,
 * an "x" close button. The constructor adds the title first and then calls showCloseBtn, so a
 * button added later always sits to the right of the title. The button is created lazily the first
 * time it is shown and is then only hidden or shown again. The click listener is stored in a field
 * so it reaches the button whether setOnCloseButtonClickListener is called before or after the
 * button exists.
 */
package com.torbenix.fenvevio.browser;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BrowserSimpleNavbar extends LinearLayout implements BrowserNavbar{

    private TextView closeButton;
	private TextView titleLabel;

	private View.OnClickListener onClickListener;

    public BrowserSimpleNavbar(Activity context, BrowserOption option) {
        super(context);
        initSelf();
        initTitleTextView();
        // A null option counts as showing the close button.
        boolean showCloseBtn = option == null || !option.hideCloseBtn;
        showCloseBtn(showCloseBtn);
    }

    private void initSelf() {
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding is 4dp top and bottom and 8dp left and right, converted to pixels.
        int dp = BrowserUtils.dp2px(getContext(), 4f);
		int lr = 2 * dp;
		setPadding(lr, dp, lr, dp);
    }

    private void initTitleTextView() {
    	// The size is converted to pixels here and set with COMPLEX_UNIT_PX, so it is not scaled a
    	// second time.
    	int sp = BrowserUtils.sp2px(getContext(), 8f);
		// 标题
		titleLabel = new TextView(getContext());
		titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
		// Weight 1 lets the title take all remaining width and push the close button to the far
		// end; long titles are cut with an ellipsis.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
		titleLabel.setLayoutParams(params);
		titleLabel.setEllipsize(TextUtils.TruncateAt.END);
		titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		titleLabel.setText("");
		addView(titleLabel);
    }

	private void initCloseButton() {
		int sp = BrowserUtils.sp2px(getContext(), 14f);
        closeButton = new TextView(getContext());
		// Weight 0 keeps the button at its content size.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0f);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
        closeButton.setText("x");
        closeButton.setGravity(Gravity.CENTER);
        addView(closeButton);
    }

	@Override
	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	@Override
	public void setOnCloseButtonClickListener(View.OnClickListener onClickListener) {
		// Stored so that a button created later in showCloseBtn receives the same listener.
		this.onClickListener = onClickListener;
		if (closeButton != null) {
			closeButton.setOnClickListener(onClickListener);
		}
	}

	@Override
	public void showCloseBtn(boolean show) {
		if (show) {
			// Once created, the button is hidden with GONE rather than removed, so repeated
			// toggling reuses one view.
			if (closeButton == null){
				initCloseButton();
				closeButton.setOnClickListener(onClickListener);
			}
			closeButton.setVisibility(VISIBLE);
		} else if (closeButton != null) {
			closeButton.setVisibility(GONE);
		}
	}
}
