package com.brivovia.payment.ui.config.cmpconf;

import com.brivovia.payment.ui.config.StringToIntGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonConfig {
	public LayoutParamsConfig params = new LayoutParamsConfig();
	public int textColor;
	public float textSize;
	public int gravity;

	/**
	 * Reads "params", "textColor", "textSize" and "gravity".
	 */
	public static ButtonConfig prase(JSONObject json) throws JSONException {
		ButtonConfig config = new ButtonConfig();
		config.params = LayoutParamsConfig.prase(json.optJSONObject("params"));
		if (json.has("textColor")) {
			config.textColor = StringToIntGenerator.genColor(json.getString("textColor"));
		}
		if (json.has("gravity")) {
			config.gravity = StringToIntGenerator.genGravity(json.getString("gravity"));
		}
		config.textSize = (float) json.optDouble("textSize", 0);
		return config;
	}
}
