package com.brivovia.payment.ui.config.cmpconf;

import com.brivovia.payment.ui.config.StringToIntGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeMenuConfig {
	public LinearLayoutConfig menuLayout;
	public RelativeLayoutConfig hotImg;
	public RelativeLayoutConfig itemLayout;
	public TextViewConfig itemText;
	public ImageViewConfig rightArrow;

	/**
	 * Every part is required; a missing one throws.
	 */
	public static PayTypeMenuConfig prase(JSONObject json) throws JSONException {
		PayTypeMenuConfig config = new PayTypeMenuConfig();
		config.menuLayout = LinearLayoutConfig.prase(json.getJSONObject("menuLayout"));
		config.hotImg = RelativeLayoutConfig.prase(json.getJSONObject("hotImg"));
		config.itemLayout = RelativeLayoutConfig.prase(json.getJSONObject("itemLayout"));
		config.itemText = TextViewConfig.prase(json.getJSONObject("itemText"));
		config.rightArrow = ImageViewConfig.prase(json.getJSONObject("rightArrow"));
		return config;
	}
}
