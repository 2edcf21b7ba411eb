/*
 * Builds the layout settings for the amount-list payment page from JSON. prase reads ten
 * sub-configs from keys of the same name and falls back to initDefaultConfig when any lookup or
 * sub-parse throws. The fallback refills the same object, and initDefaultConfig assigns all ten
 * fields, so nothing parsed before the failure survives. Mirror style changes only the gravity of
 * contentRoot. The rest of the defaults are fixed sizes, margins and colours, and the two headers
 * take their defaults from their own classes.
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

public class PaymentAmtListPageConfig {
	
	private static String Tag = "PaymentAmtListPageConfig";

	public LinearLayoutConfig pageRoot;
	public LinearLayoutConfig sectionContainer;
	public LinearLayoutConfig contentRoot;
	
	public TextViewConfig textTitle;
	public TextViewConfig textRate;
	public LinearLayoutConfig btnSectionContainer;
	public LinearLayoutConfig bottom;
	public ButtonConfig exitBtn;
	
	public ContentHeaderConfig.HeaderWithPriceConfig withPriceHeader;
	public ContentHeaderConfig.HeaderWithOutPriceConfig withoutPriceHeader;
	
	/**
	 * Returns a non-null config. A missing key, a non-object value or a null json throws inside
	 * the try and switches the whole page to defaults.
	 */
	public static PaymentAmtListPageConfig prase(JSONObject json) {
		PaymentAmtListPageConfig config = new PaymentAmtListPageConfig();
		try {
			config.pageRoot = LinearLayoutConfig.prase(json.getJSONObject("pageRoot"));
			config.sectionContainer = LinearLayoutConfig.prase(json.getJSONObject("sectionContainer"));
			config.contentRoot = LinearLayoutConfig.prase(json.getJSONObject("contentRoot"));
			config.textTitle = TextViewConfig.prase(json.getJSONObject("textTitle"));
			config.textRate = TextViewConfig.prase(json.getJSONObject("textRate"));
			config.btnSectionContainer = LinearLayoutConfig.prase(json.getJSONObject("btnSectionContainer"));
			config.bottom = LinearLayoutConfig.prase(json.getJSONObject("bottom"));
			config.exitBtn = ButtonConfig.prase(json.getJSONObject("exitBtn"));
			
			config.withPriceHeader = ContentHeaderConfig.HeaderWithPriceConfig.prase(json.getJSONObject("withPriceHeader"));
			config.withoutPriceHeader = ContentHeaderConfig.HeaderWithOutPriceConfig.prase(json.getJSONObject("withoutPriceHeader"));
			
		} catch (Exception e) {
			Logs.e(Tag, "Gen Config Fail Msg:" + e.getMessage() + ",Use Default Config", 6070);
			// No new instance is made here; every field is reassigned below, so all partly parsed
			// values are replaced.
			initDefaultConfig(config);
		}
		
		return config;
	}
	
	private static void initDefaultConfig(PaymentAmtListPageConfig config) {
		// The root fills the parent's width, wraps its height and centres its children both ways
		// in a vertical stack.
		config.pageRoot = new LinearLayoutConfig();
		config.pageRoot.params.width = LayoutParams.FILL_PARENT;
		config.pageRoot.params.height = LayoutParams.WRAP_CONTENT;
		config.pageRoot.orientation = LinearLayout.VERTICAL;
		config.pageRoot.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		// 大背景
		config.sectionContainer = new LinearLayoutConfig();
		config.sectionContainer.params.width = LayoutParams.FILL_PARENT;
		config.sectionContainer.params.height = LayoutParams.WRAP_CONTENT;
		// Only vertical margins are non-zero, 6 above and 10 below, so the section spans the full
		// width.
		config.sectionContainer.params.marginLeft = 0;
		config.sectionContainer.params.marginTop = 6;
		config.sectionContainer.params.marginRight = 0;
		config.sectionContainer.params.marginBottom = 10;
		config.sectionContainer.orientation = LinearLayout.VERTICAL;
		config.sectionContainer.gravity = Gravity.CENTER_VERTICAL;
		
		config.contentRoot = new LinearLayoutConfig();
		config.contentRoot.params.width = LayoutParams.FILL_PARENT;
		config.contentRoot.params.height = LayoutParams.WRAP_CONTENT;
		config.contentRoot.params.marginLeft = 30;
		config.contentRoot.params.marginTop = 15;
		config.contentRoot.params.marginRight = 30;
		config.contentRoot.params.marginBottom = 15;
		config.contentRoot.orientation = LinearLayout.VERTICAL;
		// Only the gravity of contentRoot follows mirror style, left normally and right when
		// mirrored; its side margins of 30 are the same on both sides and need no swap.
		if(!UIStyle.isMirrorStyle()) {
			config.contentRoot.gravity = Gravity.LEFT;
		} else {
			// 镜像页面
			config.contentRoot.gravity = Gravity.RIGHT;
		}
		
		// textTitle and textRate both wrap their content at size 17 and differ only in colour,
		// grayColor_555 against orangeColor.
		config.textTitle = new TextViewConfig();
		config.textTitle.params.width = LayoutParams.WRAP_CONTENT;
		config.textTitle.params.height = LayoutParams.WRAP_CONTENT;
		config.textTitle.textSize = 17;
		config.textTitle.textColor = Colors.grayColor_555;
		
		config.textRate = new TextViewConfig();
		config.textRate.params.width = LayoutParams.WRAP_CONTENT;
		config.textRate.params.height = LayoutParams.WRAP_CONTENT;
		config.textRate.textSize = 17;
		config.textRate.textColor = Colors.orangeColor;
		
		// btnSectionContainer stacks its children vertically with 15 above and below and no side
		// margins. It sets no gravity, so it keeps whatever value a new LinearLayoutConfig holds.
		config.btnSectionContainer = new LinearLayoutConfig();
		config.btnSectionContainer.params.width = LayoutParams.FILL_PARENT;
		config.btnSectionContainer.params.height = LayoutParams.WRAP_CONTENT;
		config.btnSectionContainer.params.marginLeft = 0;
		config.btnSectionContainer.params.marginTop = 15;
		config.btnSectionContainer.params.marginRight = 0;
		config.btnSectionContainer.params.marginBottom = 15;
		config.btnSectionContainer.orientation = LinearLayout.VERTICAL;
		
		config.bottom = new LinearLayoutConfig();
		config.bottom.params.width = LayoutParams.FILL_PARENT;
		config.bottom.params.height = LayoutParams.WRAP_CONTENT;
		config.bottom.orientation = LinearLayout.VERTICAL;
		config.bottom.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		// bottom has the same side inset of 30 as contentRoot, but 10 above and 15 below.
		config.bottom.params.marginLeft = 30;
		config.bottom.params.marginTop = 10;
		config.bottom.params.marginRight = 30;
		config.bottom.params.marginBottom = 15;
		
		config.exitBtn = new ButtonConfig();
		config.exitBtn.params.width = LayoutParams.WRAP_CONTENT;
		config.exitBtn.params.height = LayoutParams.WRAP_CONTENT;
		// exitBtn has white text at 18.5, a fractional size that the float textSize field allows.
		// It wraps its content and is centred both ways.
		config.exitBtn.textColor = Colors.whiteColor;
		config.exitBtn.textSize = 18.5f;
		config.exitBtn.params.marginLeft = 0;
		config.exitBtn.params.marginTop = 10;
		config.exitBtn.params.marginRight = 0;
		config.exitBtn.params.marginBottom = 0;
		config.exitBtn.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		// Both header variants receive defaults, so neither field is left null after a failed
		// parse.
		config.withPriceHeader = new ContentHeaderConfig.HeaderWithPriceConfig();
		ContentHeaderConfig.HeaderWithPriceConfig.initDefaultConfig(config.withPriceHeader);
		
		config.withoutPriceHeader = new ContentHeaderConfig.HeaderWithOutPriceConfig();
		ContentHeaderConfig.HeaderWithOutPriceConfig.initDefaultConfig(config.withoutPriceHeader);
	}
}
