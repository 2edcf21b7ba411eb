package com.brivovia.payment.ui.config.cmpconf;

import com.brivovia.payment.ui.config.StringToIntGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageViewConfig {
	public LayoutParamsConfig params = new LayoutParamsConfig();
	public int[] rule;

	/**
	 * Reads "params" and "rule".
	 */
	public static ImageViewConfig prase(JSONObject json) throws JSONException {
		ImageViewConfig config = new ImageViewConfig();
		config.params = LayoutParamsConfig.prase(json.optJSONObject("params"));
		if (json.has("rule")) {
			config.rule = StringToIntGenerator.genRelativeRule(json.getString("rule"));
		}
		return config;
	}
}
