/*
 * Builds the layout settings for the main payment page from JSON, with one fallback. prase fills
 * four sub-configs from keys of the same name. If any step throws, it logs the message and returns
 * a fresh instance filled by initDefaultConfig instead. The defaults depend on
 * UIStyle.isMirrorStyle(), which swaps the left and right alignment rules, margins and text
 * gravity. Both content headers take their defaults from their own initDefaultConfig methods.
 */
package com.brivovia.payment.ui.config;

import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.Colors;
import com.brivovia.payment.lib.ui.style.UIStyle;
import com.brivovia.payment.ui.config.cmpconf.ContentHeaderConfig;
import com.brivovia.payment.ui.config.cmpconf.ImageViewConfig;
import com.brivovia.payment.ui.config.cmpconf.LinearLayoutConfig;
import com.brivovia.payment.ui.config.cmpconf.PayTypeMenuConfig;
import com.brivovia.payment.ui.config.cmpconf.RelativeLayoutConfig;
import com.brivovia.payment.ui.config.cmpconf.TextViewConfig;

import org.json.JSONObject;

public class PayMainPageConfig {
	
	private static String Tag = "PayMainPageConfig";

	public LinearLayoutConfig pageRoot;
	public PayTypeMenuConfig payTypeMenu;
	public ContentHeaderConfig.HeaderWithPriceConfig withPriceHeader;
	public ContentHeaderConfig.HeaderWithOutPriceConfig withoutPriceHeader;
	
	/**
	 * Never returns null and never mixes parsed and default parts. A missing key or a non-object
	 * value makes getJSONObject throw JSONException, and a null json throws NullPointerException
	 * at the first lookup; both are caught below.
	 */
	public static PayMainPageConfig prase(JSONObject json) {
		PayMainPageConfig config = new PayMainPageConfig();
		try {
			config.pageRoot = LinearLayoutConfig.prase(json.getJSONObject("pageRoot"));
			
			config.payTypeMenu = PayTypeMenuConfig.prase(json.getJSONObject("payTypeMenu"));
			config.withPriceHeader = ContentHeaderConfig.HeaderWithPriceConfig.prase(json.getJSONObject("withPriceHeader"));
			config.withoutPriceHeader = ContentHeaderConfig.HeaderWithOutPriceConfig.prase(json.getJSONObject("withoutPriceHeader"));
			
		} catch (Exception e) {
			Logs.e(Tag, "Gen Config Fail Msg:" + e.getMessage() + ",Use Default Config", 6069);
			// Replacing the object drops any sub-configs parsed before the failure, so the page
			// config is either fully from JSON or fully default.
			config = new PayMainPageConfig();
			initDefaultConfig(config);
		}
		
		return config;
	}
	
	/**
	 * Assigns all four page fields, so the fallback config leaves none of them null.
	 */
	private static void initDefaultConfig(PayMainPageConfig config) {
		config.pageRoot = new LinearLayoutConfig();
		// Writes into params without creating it, so a new LinearLayoutConfig must already hold a
		// params object or this throws NullPointerException.
		config.pageRoot.params.width = LayoutParams.FILL_PARENT;
		config.pageRoot.params.height = LayoutParams.WRAP_CONTENT;
		config.pageRoot.orientation = LinearLayout.VERTICAL;
		config.pageRoot.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		config.payTypeMenu = new PayTypeMenuConfig();
		config.payTypeMenu.menuLayout = new LinearLayoutConfig();
		config.payTypeMenu.menuLayout.params.width = LayoutParams.FILL_PARENT;
		config.payTypeMenu.menuLayout.params.height = LayoutParams.WRAP_CONTENT;
		
		config.payTypeMenu.hotImg = new RelativeLayoutConfig();
		config.payTypeMenu.hotImg.params.width = 57;
		config.payTypeMenu.hotImg.params.height = 57;
		// hotImg sits top-left normally and top-right when mirror style is on.
		if(!UIStyle.isMirrorStyle()) {
			config.payTypeMenu.hotImg.rule = new int[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP};
		} else {
			// 镜像页面
			config.payTypeMenu.hotImg.rule = new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP};
		}
		
		config.payTypeMenu.itemLayout = new RelativeLayoutConfig();
		config.payTypeMenu.itemLayout.params.width = LayoutParams.FILL_PARENT;
		config.payTypeMenu.itemLayout.params.height = LayoutParams.WRAP_CONTENT;
		// Mirroring flips the item's anchor and swaps the 40 and 30 side margins, so the 30 margin
		// always sits on the anchored edge and the 40 margin on the opposite side.
		if(!UIStyle.isMirrorStyle()) {
			config.payTypeMenu.itemLayout.rule = new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL};
			config.payTypeMenu.itemLayout.params.marginLeft = 40;
			config.payTypeMenu.itemLayout.params.marginTop = 20;
			config.payTypeMenu.itemLayout.params.marginRight = 30;
			config.payTypeMenu.itemLayout.params.marginBottom = 20;
		} else {
			// 镜像页面
			config.payTypeMenu.itemLayout.rule = new int[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL};
			config.payTypeMenu.itemLayout.params.marginLeft = 30;
			config.payTypeMenu.itemLayout.params.marginTop = 20;
			config.payTypeMenu.itemLayout.params.marginRight = 40;
			config.payTypeMenu.itemLayout.params.marginBottom = 20;
		}
		config.payTypeMenu.itemLayout.orientation = LinearLayout.HORIZONTAL;
		config.payTypeMenu.itemLayout.gravity = Gravity.CENTER_VERTICAL;
		
		config.payTypeMenu.itemText = new TextViewConfig();
		config.payTypeMenu.itemText.params.width = LayoutParams.WRAP_CONTENT;
		config.payTypeMenu.itemText.params.height = LayoutParams.WRAP_CONTENT;
		// The 20 gap and the text gravity switch sides together with mirror style.
		if(!UIStyle.isMirrorStyle()) {
			config.payTypeMenu.itemText.params.marginLeft = 20;
			config.payTypeMenu.itemText.params.marginTop = 0;
			config.payTypeMenu.itemText.params.marginRight = 0;
			config.payTypeMenu.itemText.params.marginBottom = 0;
			config.payTypeMenu.itemText.gravity = Gravity.LEFT;
		} else {
			// 镜像页面
			config.payTypeMenu.itemText.params.marginLeft = 0;
			config.payTypeMenu.itemText.params.marginTop = 0;
			config.payTypeMenu.itemText.params.marginRight = 20;
			config.payTypeMenu.itemText.params.marginBottom = 0;
			config.payTypeMenu.itemText.gravity = Gravity.RIGHT;
		}
		// Weight 1 gives the text the spare width when it is placed in a LinearLayout row.
		config.payTypeMenu.itemText.params.weight = 1;
		config.payTypeMenu.itemText.textColor = Colors.grayColor_555;
		config.payTypeMenu.itemText.textSize = 17;
		
		config.payTypeMenu.rightArrow = new ImageViewConfig();
		config.payTypeMenu.rightArrow.params.width = 15;
		config.payTypeMenu.rightArrow.params.height = 25;
		
		// Header values are set by the header classes themselves, not in this file.
		config.withPriceHeader = new ContentHeaderConfig.HeaderWithPriceConfig();
		ContentHeaderConfig.HeaderWithPriceConfig.initDefaultConfig(config.withPriceHeader);
		
		config.withoutPriceHeader = new ContentHeaderConfig.HeaderWithOutPriceConfig();
		ContentHeaderConfig.HeaderWithOutPriceConfig.initDefaultConfig(config.withoutPriceHeader);
	}
}
