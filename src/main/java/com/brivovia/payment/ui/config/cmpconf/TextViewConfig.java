package com.brivovia.payment.ui.config.cmpconf;

import com.brivovia.payment.ui.config.StringToIntGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class TextViewConfig {
	public LayoutParamsConfig params = new LayoutParamsConfig();
	public int gravity;
	public int gravity2;
	public int textColor;
	public float textSize;
	public int background;
	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;

	/**
	 * Reads "params", "gravity", "gravity2", "textColor", "textSize", "background" and the
	 * paddings.
	 */
	public static TextViewConfig prase(JSONObject json) throws JSONException {
		TextViewConfig config = new TextViewConfig();
		config.params = LayoutParamsConfig.prase(json.optJSONObject("params"));
		if (json.has("gravity")) {
			config.gravity = StringToIntGenerator.genGravity(json.getString("gravity"));
		}
		if (json.has("gravity2")) {
			config.gravity2 = StringToIntGenerator.genGravity(json.getString("gravity2"));
		}
		if (json.has("textColor")) {
			config.textColor = StringToIntGenerator.genColor(json.getString("textColor"));
		}
		if (json.has("background")) {
			config.background = StringToIntGenerator.genColor(json.getString("background"));
		}
		config.textSize = (float) json.optDouble("textSize", 0);
		config.paddingLeft = json.optInt("paddingLeft");
		config.paddingTop = json.optInt("paddingTop");
		config.paddingRight = json.optInt("paddingRight");
		config.paddingBottom = json.optInt("paddingBottom");
		return config;
	}
}
