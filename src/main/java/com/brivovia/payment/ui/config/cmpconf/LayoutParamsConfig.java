package com.brivovia.payment.ui.config.cmpconf;

import com.brivovia.payment.ui.config.StringToIntGenerator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Size, margins and weight of a view, shared by the widget configs. Keys absent from the JSON
 * keep their defaults (wrap_content, no margin).
 */
public class LayoutParamsConfig {
	public int width = -2;
	public int height = -2;
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int marginBottom;
	public float weight;

	public static LayoutParamsConfig prase(JSONObject json) throws JSONException {
		LayoutParamsConfig params = new LayoutParamsConfig();
		if (json == null) {
			return params;
		}
		if (json.has("width")) {
			params.width = StringToIntGenerator.genWidthAndHeight(json.getString("width"));
		}
		if (json.has("height")) {
			params.height = StringToIntGenerator.genWidthAndHeight(json.getString("height"));
		}
		params.marginLeft = json.optInt("marginLeft");
		params.marginTop = json.optInt("marginTop");
		params.marginRight = json.optInt("marginRight");
		params.marginBottom = json.optInt("marginBottom");
		params.weight = (float) json.optDouble("weight", 0);
		return params;
	}
}
