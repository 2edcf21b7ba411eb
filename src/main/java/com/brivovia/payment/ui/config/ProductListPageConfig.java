/*
 * Builds the layout settings for a product list page from JSON: a root layout, a tips text row,
 * the list view, the per-row layout and a header. A single missing key or failing sub-parser makes
 * prase drop everything already parsed and fall back to defaults. The defaults lay out each list
 * row as a horizontal strip holding a name, a price and an arrow image. Whenever UIStyle reports
 * the mirrored style, paddings, margins and text alignment are swapped left for right so the strip
 * reads from the other edge.
 */
package com.brivovia.payment.ui.config;

import android.view.Gravity;
import android.widget.LinearLayout;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.Colors;
import com.brivovia.payment.lib.ui.style.UIStyle;
import com.brivovia.payment.ui.config.cmpconf.ContentHeaderConfig.HeaderWithOutPriceConfig;
import com.brivovia.payment.ui.config.cmpconf.ImageViewConfig;
import com.brivovia.payment.ui.config.cmpconf.LinearLayoutConfig;
import com.brivovia.payment.ui.config.cmpconf.ListViewConfig;
import com.brivovia.payment.ui.config.cmpconf.ProductListViewItemConfig;
import com.brivovia.payment.ui.config.cmpconf.TextViewConfig;

import org.json.JSONObject;

public class ProductListPageConfig {

	private static String Tag = "ProductListPageConfig";
	
	public LinearLayoutConfig pageRoot;//页面跟布局
	
	public TextViewConfig tipsTxt;//提示文本
	
	public ListViewConfig productListView;//产品信息列表
	
	public ProductListViewItemConfig listViewItem; //产品列表每一项配置
	
	public HeaderWithOutPriceConfig withoutPriceHeader; //内容区是列表的头部配置
	
	/**
	 * Always returns a non-null config. All five keys must be JSON objects, and a null jsonOBJ
	 * also lands in the catch as a NullPointerException.
	 */
	public static ProductListPageConfig prase(JSONObject jsonOBJ){
		ProductListPageConfig res =new ProductListPageConfig();
		try {
			
			res.pageRoot = LinearLayoutConfig.prase(jsonOBJ.getJSONObject("pageRoot"));
			
			res.tipsTxt = TextViewConfig.prase(jsonOBJ.getJSONObject("tipsTxt"));
			
			res.productListView = ListViewConfig.prase(jsonOBJ.getJSONObject("productListView"));
			
			res.listViewItem = ProductListViewItemConfig.prase(jsonOBJ.getJSONObject("listViewItem"));
			
			res.withoutPriceHeader = HeaderWithOutPriceConfig.prase(jsonOBJ.getJSONObject("withoutPriceHeader"));
			
		} catch (Exception e) {
			
			Logs.e(Tag, "Gen Config Fail Msg:" + e.getMessage() + ",Use Default Config",6073);

			// Starting over with a new object keeps a partial parse from mixing with defaults.
			res = new ProductListPageConfig();
			initDefaultConfig(res);
		}
		
		return res;
	}
	
	/**
	 * Defaults use -1 for MATCH_PARENT and -2 for WRAP_CONTENT, and other numbers are fixed sizes.
	 * The page root fills its parent in both directions, so the list below it can take the full
	 * remaining height.
	 */
	private static void initDefaultConfig(ProductListPageConfig res){
		//pageRoot
		res.pageRoot = new LinearLayoutConfig();
		res.pageRoot.params.width =-1;
		res.pageRoot.params.height = -1;
		res.pageRoot.orientation = LinearLayout.VERTICAL;
		//tipsTxt
		res.tipsTxt = new TextViewConfig();
		res.tipsTxt.params.width = -1;
		// The tips row has a fixed height of 60 and a white background. Its text is vertically
		// centred, with 40 of padding on the leading side only, left normally and right when
		// mirrored.
		res.tipsTxt.params.height = 60;
		res.tipsTxt.textColor = Colors.grayColor_555;
		res.tipsTxt.textSize = 17;
		res.tipsTxt.background = Colors.whiteColor;
		if(!UIStyle.isMirrorStyle()){
			res.tipsTxt.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
			res.tipsTxt.paddingLeft = 40;
			res.tipsTxt.paddingTop = 0;
			res.tipsTxt.paddingRight = 0;
			res.tipsTxt.paddingBottom = 0;
		}else{
			res.tipsTxt.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
			res.tipsTxt.paddingLeft = 0;
			res.tipsTxt.paddingTop = 0;
			res.tipsTxt.paddingRight = 40;
			res.tipsTxt.paddingBottom = 0;
		}
		//productListView
		res.productListView = new ListViewConfig();
		res.productListView.params.width = -1;
		res.productListView.params.height = -1;
		//listViewItem
		res.listViewItem = new ProductListViewItemConfig();
		// Each row is full width with a fixed height of 80, while productItemRoot inside it only
		// wraps its height.
		res.listViewItem.listViewItemWidth = -1;
		res.listViewItem.listViewItemHeight = 80;
		res.listViewItem.productItemRoot = new LinearLayoutConfig();
		res.listViewItem.productItemRoot.params.width = -1;
		res.listViewItem.productItemRoot.params.height = -2;
		res.listViewItem.productItemRoot.orientation = LinearLayout.VERTICAL;
		
		res.listViewItem.productItemLayout = new LinearLayoutConfig();
		res.listViewItem.productItemLayout.params.width = -1;
		res.listViewItem.productItemLayout.params.height = -1;
		res.listViewItem.productItemLayout.params.marginLeft = 0;
		res.listViewItem.productItemLayout.params.marginTop = 0;
		res.listViewItem.productItemLayout.params.marginRight = 0;
		// The bottom margin of 3 leaves a small gap under the horizontal strip.
		res.listViewItem.productItemLayout.params.marginBottom = 3;
		res.listViewItem.productItemLayout.orientation = LinearLayout.HORIZONTAL;
		res.listViewItem.productItemLayout.gravity = Gravity.CENTER_VERTICAL;
		
		res.listViewItem.productName = new TextViewConfig();
		// The name wraps its width, so the weighted price view beside it can claim all remaining
		// space.
		res.listViewItem.productName.params.width = -2;
		res.listViewItem.productName.params.height = -1;
		if(!UIStyle.isMirrorStyle()){
			res.listViewItem.productName.params.marginLeft = 40;
			res.listViewItem.productName.params.marginTop = 0;
			res.listViewItem.productName.params.marginRight = 0;
			res.listViewItem.productName.params.marginBottom = 0;
		}else{
			res.listViewItem.productName.params.marginLeft = 0;
			res.listViewItem.productName.params.marginTop = 0;
			res.listViewItem.productName.params.marginRight = 40;
			res.listViewItem.productName.params.marginBottom = 0;
		}
		res.listViewItem.productName.gravity = Gravity.CENTER_VERTICAL;
		res.listViewItem.productName.textSize = 17;
		res.listViewItem.productName.textColor = Colors.grayColor_555;
		
		res.listViewItem.productPrice = new TextViewConfig();
		res.listViewItem.productPrice.params.width = -2;
		res.listViewItem.productPrice.params.height = -1;
		// Weight 1 on a wrap-width view inside the horizontal productItemLayout gives the price
		// all spare width. Its gravity then decides where the text sits in that span: right in the
		// default style, left when mirrored. gravity2 holds the opposite side.
		res.listViewItem.productPrice.params.weight = 1;
		if(!UIStyle.isMirrorStyle()){
			res.listViewItem.productPrice.params.marginLeft = 40;
			res.listViewItem.productPrice.params.marginTop = 0;
			res.listViewItem.productPrice.params.marginRight = 0;
			res.listViewItem.productPrice.params.marginBottom = 0;
			res.listViewItem.productPrice.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			res.listViewItem.productPrice.gravity2 = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		}else{
			res.listViewItem.productPrice.params.marginLeft = 0;
			res.listViewItem.productPrice.params.marginTop = 0;
			res.listViewItem.productPrice.params.marginRight = 40;
			res.listViewItem.productPrice.params.marginBottom = 0;
			res.listViewItem.productPrice.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			res.listViewItem.productPrice.gravity2 = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		}
		
		res.listViewItem.productPrice.textSize = 17;
		res.listViewItem.productPrice.textColor = Colors.orangeColor;
		
		res.listViewItem.rightArrow = new ImageViewConfig();
		// The arrow image is a fixed 15 by 25. Its margins are 25 on the left and 40 on the right,
		// swapped under the mirrored style.
		res.listViewItem.rightArrow.params.width = 15;
		res.listViewItem.rightArrow.params.height = 25;
		if(!UIStyle.isMirrorStyle()){
			res.listViewItem.rightArrow.params.marginLeft = 25;
			res.listViewItem.rightArrow.params.marginTop = 0;
			res.listViewItem.rightArrow.params.marginRight = 40;
			res.listViewItem.rightArrow.params.marginBottom = 0;
		}else{
			res.listViewItem.rightArrow.params.marginLeft = 40;
			res.listViewItem.rightArrow.params.marginTop = 0;
			res.listViewItem.rightArrow.params.marginRight = 25;
			res.listViewItem.rightArrow.params.marginBottom = 0;
		}
		
		//withoutPriceHeader
		res.withoutPriceHeader = new HeaderWithOutPriceConfig();
		// Header defaults come from the header class itself, the same call the payment wall page
		// config uses.
		HeaderWithOutPriceConfig.initDefaultConfig(res.withoutPriceHeader);
	}
}
