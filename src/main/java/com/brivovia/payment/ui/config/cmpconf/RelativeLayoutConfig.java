package com.brivovia.payment.ui.config.cmpconf;

import com.brivovia.payment.ui.config.StringToIntGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class RelativeLayoutConfig {
	public LayoutParamsConfig params = new LayoutParamsConfig();
	public int[] rule;
	public int orientation = 1;
	public int gravity;

	/**
	 * Reads "params", "rule", "orientation" and "gravity".
	 */
	public static RelativeLayoutConfig prase(JSONObject json) throws JSONException {
		RelativeLayoutConfig config = new RelativeLayoutConfig();
		config.params = LayoutParamsConfig.prase(json.optJSONObject("params"));
		if (json.has("rule")) {
			config.rule = StringToIntGenerator.genRelativeRule(json.getString("rule"));
		}
		if (json.has("orientation")) {
			config.orientation = StringToIntGenerator.genOrientation(json.getString("orientation"));
		}
		if (json.has("gravity")) {
			config.gravity = StringToIntGenerator.genGravity(json.getString("gravity"));
		}
		return config;
	}
}
