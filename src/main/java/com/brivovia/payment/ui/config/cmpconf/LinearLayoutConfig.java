package com.brivovia.payment.ui.config.cmpconf;

import com.brivovia.payment.ui.config.StringToIntGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class LinearLayoutConfig {
	public LayoutParamsConfig params = new LayoutParamsConfig();
	public int orientation = 1;
	public int gravity;
	public int background;
	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;

	/**
	 * Reads "params", "orientation", "gravity", "background" and the paddings.
	 */
	public static LinearLayoutConfig prase(JSONObject json) throws JSONException {
		LinearLayoutConfig config = new LinearLayoutConfig();
		config.params = LayoutParamsConfig.prase(json.optJSONObject("params"));
		if (json.has("orientation")) {
			config.orientation = StringToIntGenerator.genOrientation(json.getString("orientation"));
		}
		if (json.has("gravity")) {
			config.gravity = StringToIntGenerator.genGravity(json.getString("gravity"));
		}
		if (json.has("background")) {
			config.background = StringToIntGenerator.genColor(json.getString("background"));
		}
		config.paddingLeft = json.optInt("paddingLeft");
		config.paddingTop = json.optInt("paddingTop");
		config.paddingRight = json.optInt("paddingRight");
		config.paddingBottom = json.optInt("paddingBottom");
		return config;
	}
}
