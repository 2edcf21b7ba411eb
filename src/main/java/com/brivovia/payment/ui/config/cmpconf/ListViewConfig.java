package com.brivovia.payment.ui.config.cmpconf;

import com.brivovia.payment.ui.config.StringToIntGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class ListViewConfig {
	public LayoutParamsConfig params = new LayoutParamsConfig();

	public static ListViewConfig prase(JSONObject json) throws JSONException {
		ListViewConfig config = new ListViewConfig();
		config.params = LayoutParamsConfig.prase(json.optJSONObject("params"));
		return config;
	}
}
