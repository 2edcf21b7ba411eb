package com.brivovia.payment.ui.config.cmpconf;

import com.brivovia.payment.ui.config.StringToIntGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListViewItemConfig {
	public int listViewItemWidth;
	public int listViewItemHeight;
	public LinearLayoutConfig productItemRoot;
	public LinearLayoutConfig productItemLayout;
	public TextViewConfig productName;
	public TextViewConfig productPrice;
	public ImageViewConfig rightArrow;

	/**
	 * Every part is required; a missing one throws.
	 */
	public static ProductListViewItemConfig prase(JSONObject json) throws JSONException {
		ProductListViewItemConfig config = new ProductListViewItemConfig();
		config.listViewItemWidth = StringToIntGenerator.genWidthAndHeight(json.getString("listViewItemWidth"));
		config.listViewItemHeight = StringToIntGenerator.genWidthAndHeight(json.getString("listViewItemHeight"));
		config.productItemRoot = LinearLayoutConfig.prase(json.getJSONObject("productItemRoot"));
		config.productItemLayout = LinearLayoutConfig.prase(json.getJSONObject("productItemLayout"));
		config.productName = TextViewConfig.prase(json.getJSONObject("productName"));
		config.productPrice = TextViewConfig.prase(json.getJSONObject("productPrice"));
		config.rightArrow = ImageViewConfig.prase(json.getJSONObject("rightArrow"));
		return config;
	}
}
