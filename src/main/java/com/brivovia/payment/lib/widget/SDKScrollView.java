package com.brivovia.payment.lib.widget;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The scrolling frame of the pay pages.
 */
public class SDKScrollView extends ScrollView {

	public SDKScrollView(Context context) {
		super(context);
	}
}
