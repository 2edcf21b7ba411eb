/*
 * Builds the layout settings for the payment-processing page from JSON. prase reads eight
 * sub-configs from keys of the same name. If any lookup or sub-parse throws, it logs the message
 * and returns a fresh instance filled by initDefaultConfig. The defaults centre most containers
 * and give the two buttons identical sizes and styles. Mirror style is used only to flip the
 * gravity of textTips.
 */
package com.brivovia.payment.ui.config;

import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.Colors;
import com.brivovia.payment.lib.ui.style.UIStyle;
import com.brivovia.payment.ui.config.cmpconf.ButtonConfig;
import com.brivovia.payment.ui.config.cmpconf.ContentHeaderConfig;
import com.brivovia.payment.ui.config.cmpconf.LinearLayoutConfig;
import com.brivovia.payment.ui.config.cmpconf.TextViewConfig;

import org.json.JSONObject;

public class PaymentProcessPageConfig {
	
	private static String Tag = "PaymentProcessPageConfig";

	public LinearLayoutConfig pageRoot;
	public LinearLayoutConfig contentRoot;
	public LinearLayoutConfig tipsLayout;
	public TextViewConfig textTips;
	public LinearLayoutConfig bottom; 
	public ButtonConfig enquiryBtn;
	public ButtonConfig backToGameBtn;
	
	public ContentHeaderConfig.ProcessingHeaderConfig processingHeader;
	
	/**
	 * Never returns null. A missing key, a non-object value or a null json all end in the catch,
	 * and the result is then wholly default.
	 */
	public static PaymentProcessPageConfig prase(JSONObject json) {
		PaymentProcessPageConfig config = new PaymentProcessPageConfig();
		try {
			config.pageRoot = LinearLayoutConfig.prase(json.getJSONObject("pageRoot"));
			config.contentRoot = LinearLayoutConfig.prase(json.getJSONObject("contentRoot"));
			config.tipsLayout = LinearLayoutConfig.prase(json.getJSONObject("tipsLayout"));
			config.textTips = TextViewConfig.prase(json.getJSONObject("textTips"));
			config.bottom = LinearLayoutConfig.prase(json.getJSONObject("bottom"));
			config.enquiryBtn = ButtonConfig.prase(json.getJSONObject("enquiryBtn"));
			config.backToGameBtn = ButtonConfig.prase(json.getJSONObject("backToGameBtn"));
			
			config.processingHeader = ContentHeaderConfig.ProcessingHeaderConfig.prase(json.getJSONObject("processingHeader"));
			
		} catch (Exception e) {
			Logs.e(Tag, "Gen Config Fail Msg:" + e.getMessage() + ",Use Default Config", 6071);
			// A new instance replaces the partly filled one, so no field parsed before the failure
			// is kept.
			config = new PaymentProcessPageConfig();
			initDefaultConfig(config);
		}
		
		return config;
	}
	
	/**
	 * Assigns all eight fields, including processingHeader through its own defaults.
	 */
	private static void initDefaultConfig(PaymentProcessPageConfig config) {
		config.pageRoot = new LinearLayoutConfig();
		config.pageRoot.params.width = LayoutParams.FILL_PARENT;
		config.pageRoot.params.height = LayoutParams.WRAP_CONTENT;
		config.pageRoot.orientation = LinearLayout.VERTICAL;
		config.pageRoot.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		config.contentRoot = new LinearLayoutConfig();
		config.contentRoot.params.width = LayoutParams.FILL_PARENT;
		config.contentRoot.params.height = LayoutParams.WRAP_CONTENT;
		config.contentRoot.orientation = LinearLayout.VERTICAL;
		config.contentRoot.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		config.tipsLayout = new LinearLayoutConfig();
		config.tipsLayout.params.width = LayoutParams.FILL_PARENT;
		config.tipsLayout.params.height = LayoutParams.WRAP_CONTENT;
		config.tipsLayout.orientation = LinearLayout.VERTICAL;
		config.tipsLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		config.textTips = new TextViewConfig();
		// textTips fills its parent's width, so its gravity, not its placement, decides which side
		// the text keeps to. Its side margins of 25 are equal and need no mirroring.
		config.textTips.params.width = LayoutParams.FILL_PARENT;
		config.textTips.params.height = LayoutParams.WRAP_CONTENT;
		config.textTips.params.marginLeft = 25;
		config.textTips.params.marginTop = 0;
		config.textTips.params.marginRight = 25;
		config.textTips.params.marginBottom = 0;
		if(!UIStyle.isMirrorStyle()) {
			config.textTips.gravity = Gravity.LEFT;
		} else {
			// 镜像页面
			config.textTips.gravity = Gravity.RIGHT;
		}
		config.textTips.textColor = Colors.grayColor_555;
		config.textTips.textSize = 17;
		
		// bottom gets no orientation, unlike the other containers here, so it keeps whatever a new
		// LinearLayoutConfig holds.
		config.bottom = new LinearLayoutConfig();
		config.bottom.params.width = LayoutParams.FILL_PARENT;
		config.bottom.params.height = LayoutParams.WRAP_CONTENT;
		config.bottom.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		config.bottom.params.marginLeft = 30;
		config.bottom.params.marginTop = 20;
		config.bottom.params.marginRight = 30;
		config.bottom.params.marginBottom = 0;
		
		config.enquiryBtn = new ButtonConfig();
		// Both buttons get the same width, height 60, weight 1, margins of 4 and white 18.5 text,
		// so in a horizontal LinearLayout they take equal shares of the row.
		config.enquiryBtn.params.width = LayoutParams.FILL_PARENT;
		config.enquiryBtn.params.height = 60;
		config.enquiryBtn.params.weight = 1;
		config.enquiryBtn.params.marginLeft = 4;
		config.enquiryBtn.params.marginTop = 4;
		config.enquiryBtn.params.marginRight = 4;
		config.enquiryBtn.params.marginBottom = 4;
		config.enquiryBtn.textColor = Colors.whiteColor;
		config.enquiryBtn.textSize = 18.5f;
		
		// Copies enquiryBtn value for value; the two must change together for their shares to stay
		// equal.
		config.backToGameBtn = new ButtonConfig();
		config.backToGameBtn.params.width = LayoutParams.FILL_PARENT;
		config.backToGameBtn.params.height = 60;
		config.backToGameBtn.params.weight = 1;
		config.backToGameBtn.params.marginLeft = 4;
		config.backToGameBtn.params.marginTop = 4;
		config.backToGameBtn.params.marginRight = 4;
		config.backToGameBtn.params.marginBottom = 4;
		config.backToGameBtn.textColor = Colors.whiteColor;
		config.backToGameBtn.textSize = 18.5f;
		
		// This page configures only the processing header, not the two priced and unpriced
		// headers.
		config.processingHeader = new ContentHeaderConfig.ProcessingHeaderConfig();
		ContentHeaderConfig.ProcessingHeaderConfig.initDefaultConfig(config.processingHeader);
	}
}
