/*
 * Builds the layout settings for four kinds of payment-screen header. Each kind is a nested holder
 * of LinearLayoutConfig, RelativeLayoutConfig and TextViewConfig pieces for the root, the content
 * box, the text lines and, in two kinds, an icon. Each holder's prase reads every piece from a
 * named key of a JSONObject and passes it to that piece type's own prase. If any key is missing or
 * any step throws, it logs the failure and returns a fresh holder filled by initDefaultConfig. The
 * defaults read UIStyle.isMirrorStyle() to swap left and right alignment, margins and padding, so
 * mirroring follows the style at the moment a config is built.
 */
package com.brivovia.payment.ui.config.cmpconf;

import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.Colors;
import com.brivovia.payment.lib.ui.style.UIStyle;

import org.json.JSONObject;

public class ContentHeaderConfig {
	/**
	 * Log tag shared by all four nested prase methods when they fall back to defaults.
	 */
	public static String Tag = "ContentHeaderConfig";
	/**
	 * Holds settings for a header with a title, a coloured content line, a price and an original
	 * price; the two text lines sit inside leftContent, which is anchored to one side of its
	 * parent.
	 */
	public static class HeaderWithPriceConfig{
		public LinearLayoutConfig headerRoot;
		public LinearLayoutConfig headerContentlayout;
		public RelativeLayoutConfig leftContent;
		public 	TextViewConfig textTitle;//大字体
		public 	TextViewConfig textContent;//橙色文字
		public 	TextViewConfig pricetxt;
		public 	TextViewConfig originPricetxt;//item orig price
		/**
		 * All or nothing: getJSONObject throws when a key is absent or is not an object, so a
		 * source missing any one of the seven keys yields a holder built wholly from defaults,
		 * never a mix of parsed and default pieces. A null jsonObj also lands in the catch,
		 * through a NullPointerException, and gives the defaults.
		 */
		public static HeaderWithPriceConfig prase(JSONObject jsonObj){
			HeaderWithPriceConfig config = new HeaderWithPriceConfig();
			try {	
				config.headerRoot = LinearLayoutConfig.prase(jsonObj.getJSONObject("headerRoot"));
				config.headerContentlayout = LinearLayoutConfig.prase(jsonObj.getJSONObject("headerContentlayout"));
				config.leftContent = RelativeLayoutConfig.prase(jsonObj.getJSONObject("leftContent"));
				config.textTitle = TextViewConfig.prase(jsonObj.getJSONObject("textTitle"));
				config.textContent = TextViewConfig.prase(jsonObj.getJSONObject("textContent"));
				config.pricetxt = TextViewConfig.prase(jsonObj.getJSONObject("pricetxt"));
				config.originPricetxt = TextViewConfig.prase(jsonObj.getJSONObject("originPricetxt"));	
				return config;
			} catch (Exception e) {
				// Gen1 marks this holder; the other three log Gen2 to Gen4, so a log line shows
				// which header kind fell back.
				Logs.e(ContentHeaderConfig.Tag, "Gen1 Config Fail Msg:" + e.getMessage()+",Use Default Config",6064);
			}
			// fall back to defaults when the JSON config is incomplete
			config = new HeaderWithPriceConfig();
			// initDefaultConfig assigns every field, so the fresh holder comes back complete, and
			// any pieces parsed before the failure are dropped with the old instance.
			initDefaultConfig(config);
			return config;
		}
		
		/**
		 * Replaces each piece with a new object and sets only the values shown; anything not set
		 * keeps whatever that piece's constructor gives. UIStyle.isMirrorStyle() is read once per
		 * mirrored piece, so the pieces agree on one side only if that value does not change
		 * during the call.
		 */
		public static void initDefaultConfig(HeaderWithPriceConfig config){
			config.headerRoot = new LinearLayoutConfig();
			config.headerRoot.params.width = LayoutParams.WRAP_CONTENT;
			config.headerRoot.params.height = LayoutParams.WRAP_CONTENT;
			config.headerRoot.orientation = LinearLayout.VERTICAL;
			
			config.headerContentlayout = new LinearLayoutConfig();
			config.headerContentlayout.params.width = LayoutParams.MATCH_PARENT;
			config.headerContentlayout.params.height = LayoutParams.WRAP_CONTENT;
			// 1 is LinearLayout.VERTICAL, the same as headerRoot; the bottom padding of 4 is
			// smaller than the 15 the other three header kinds use.
			config.headerContentlayout.orientation = 1;
			config.headerContentlayout.background = Colors.whiteColor;
			config.headerContentlayout.paddingLeft = 0;
			config.headerContentlayout.paddingTop = 0;
			config.headerContentlayout.paddingRight = 0;
			config.headerContentlayout.paddingBottom = 4;

			config.leftContent  = new RelativeLayoutConfig();
			config.leftContent.params.width = LayoutParams.WRAP_CONTENT;
			config.leftContent.params.height = LayoutParams.WRAP_CONTENT;
			// In the normal style the block hugs the parent's left edge with a left margin of 35.
			// Mirrored, it hugs the right edge with the same margin on the right. Gravity 3 or 5
			// (Gravity.LEFT or Gravity.RIGHT) aligns its children to that same side.
			if(!UIStyle.isMirrorStyle()){
				config.leftContent.rule = new int[]{RelativeLayout.ALIGN_PARENT_LEFT};
				config.leftContent.params.marginLeft = 35;
				config.leftContent.params.marginTop = 6;
				config.leftContent.params.marginRight = 0;
				config.leftContent.params.marginBottom = 0;
				config.leftContent.gravity = 3;
			}else{
				config.leftContent.rule = new int[]{RelativeLayout.ALIGN_PARENT_RIGHT};
				config.leftContent.params.marginLeft = 0;
				config.leftContent.params.marginTop = 6;
				config.leftContent.params.marginRight = 35;
				config.leftContent.params.marginBottom = 0;
				config.leftContent.gravity = 5;
			}
			config.leftContent.orientation = 1;

			config.textTitle = new TextViewConfig();
			config.textTitle.textColor = Colors.grayColor_555;
			config.textTitle.textSize = 18.5f;
			// Title and content text align to the side that leftContent is anchored to.
			if(!UIStyle.isMirrorStyle()){
				config.textTitle.gravity = 3;
			}else{
				config.textTitle.gravity = 5;	
			}
			
			config.textContent = new TextViewConfig();
			config.textContent.textColor = Colors.orangeColor;
			config.textContent.textSize = 18.5f;
			if(!UIStyle.isMirrorStyle()){
				config.textContent.gravity = 3;
			}else{
				config.textContent.gravity = 5;	
			}

			config.pricetxt = new TextViewConfig();
			config.pricetxt.textSize = 18.5f;
			// The price aligns to the side opposite leftContent, centred vertically, with a
			// padding of 2 on the edge it aligns to. For example, the normal style gives right
			// gravity and paddingRight 2, and the mirrored style gives left gravity and
			// paddingLeft 2.
			if(!UIStyle.isMirrorStyle()){
				config.pricetxt.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
				config.pricetxt.paddingLeft = 0;
				config.pricetxt.paddingTop = 5;
				config.pricetxt.paddingRight = 2;
				config.pricetxt.paddingBottom = 5;
			}else{
				config.pricetxt.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
				config.pricetxt.paddingLeft = 2;
				config.pricetxt.paddingTop = 5;
				config.pricetxt.paddingRight = 0;
				config.pricetxt.paddingBottom = 5;
			}
			config.pricetxt.textColor = Colors.whiteColor;

			config.originPricetxt = new TextViewConfig();
			// Follows the same side rules as pricetxt but with a smaller text size, 13 against
			// 18.5.
			config.originPricetxt.textSize = 13f;
			if(!UIStyle.isMirrorStyle()){
				config.originPricetxt.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
				config.originPricetxt.paddingLeft = 0;
				config.originPricetxt.paddingTop = 5;
				config.originPricetxt.paddingRight = 2;
				config.originPricetxt.paddingBottom = 5;
			}else{
				config.originPricetxt.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
				config.originPricetxt.paddingLeft = 2;
				config.originPricetxt.paddingTop = 5;
				config.originPricetxt.paddingRight = 0;
				config.originPricetxt.paddingBottom = 5;
			}
			config.originPricetxt.textColor = 0xffc0c0c0;
		}
	}
	//header without price
	public static class HeaderWithOutPriceConfig{
		/**
		 * Holds settings for a header that shows only a title, centred in the content box; its
		 * prase needs all four keys, in the same all-or-nothing way as the priced header.
		 */
		public LinearLayoutConfig headerRoot;
		public LinearLayoutConfig headerContentlayout;
		public RelativeLayoutConfig content;
		public 	TextViewConfig textTitle;//大字体
		public static HeaderWithOutPriceConfig prase(JSONObject jsonObj){
			HeaderWithOutPriceConfig config = new HeaderWithOutPriceConfig();
			try {	
				config.headerRoot = LinearLayoutConfig.prase(jsonObj.getJSONObject("headerRoot"));
				config.headerContentlayout = LinearLayoutConfig.prase(jsonObj.getJSONObject("headerContentlayout"));
				config.content  = RelativeLayoutConfig.prase( jsonObj.getJSONObject("content"));
				config.textTitle = TextViewConfig.prase(jsonObj.getJSONObject("textTitle"));
				return config;
			} catch (Exception e) {
				Logs.e(ContentHeaderConfig.Tag, "Gen2 Config Fail Msg:" + e.getMessage()+",Use Default Config",6064);
			}
			config = new HeaderWithOutPriceConfig();
			initDefaultConfig(config);
			return config;
		}
		
		/**
		 * Has no mirror check: the content is centred with zero side margins, so the left and
		 * right layouts match. headerContentlayout gets no orientation here, so it keeps the
		 * LinearLayoutConfig default.
		 */
		public static void initDefaultConfig(HeaderWithOutPriceConfig config){
			config.headerRoot = new LinearLayoutConfig();
			config.headerRoot.params.width = LayoutParams.WRAP_CONTENT;
			config.headerRoot.params.height = LayoutParams.WRAP_CONTENT;
			config.headerRoot.orientation = LinearLayout.VERTICAL;

			config.headerContentlayout = new LinearLayoutConfig();
			config.headerContentlayout.params.width = LayoutParams.MATCH_PARENT;
			config.headerContentlayout.params.height = LayoutParams.WRAP_CONTENT;
			config.headerContentlayout.background = Colors.whiteColor;
			config.headerContentlayout.paddingLeft = 0;
			config.headerContentlayout.paddingTop = 0;
			config.headerContentlayout.paddingRight = 0;
			config.headerContentlayout.paddingBottom = 15;
			// Centre gravity here, together with CENTER_IN_PARENT on content, centres the title
			// both ways; the top margin of 15 on content and the bottom padding of 15 here give
			// equal space above and below.
			config.headerContentlayout.gravity = Gravity.CENTER;

			config.content  = new RelativeLayoutConfig();
			config.content.params.width = LayoutParams.WRAP_CONTENT;
			config.content.params.height = LayoutParams.WRAP_CONTENT;
			config.content.params.marginLeft = 0;
			config.content.params.marginTop = 15;
			config.content.params.marginRight = 0;
			config.content.params.marginBottom = 0;
			config.content.rule = new int[]{RelativeLayout.CENTER_IN_PARENT};
			config.content.orientation = LinearLayout.VERTICAL;

			config.textTitle = new TextViewConfig();
			config.textTitle.params.width = LayoutParams.WRAP_CONTENT;
			config.textTitle.params.height = LayoutParams.WRAP_CONTENT;
			config.textTitle.textColor = Colors.grayColor_555;
			config.textTitle.textSize = 18.5f;
		}
	}
	//header with icon
		public static class HeaderWithIconConfig{
			/**
			 * Holds settings for a header with an icon beside the title, both centred as one
			 * horizontal row; prase reads five keys and falls back to defaults as the other
			 * holders do.
			 */
			public LinearLayoutConfig headerRoot;
			public LinearLayoutConfig headerContentlayout;
			public RelativeLayoutConfig content;
			public LinearLayoutConfig iconImg;
			public TextViewConfig textTitle;//大字体
			public static HeaderWithIconConfig prase(JSONObject jsonObj){
				HeaderWithIconConfig config = new HeaderWithIconConfig();
				try {	
					config.headerRoot = LinearLayoutConfig.prase(jsonObj.getJSONObject("headerRoot"));
					config.headerContentlayout = LinearLayoutConfig.prase(jsonObj.getJSONObject("headerContentlayout"));
					config.content  = RelativeLayoutConfig.prase( jsonObj.getJSONObject("content"));
					config.textTitle = TextViewConfig.prase(jsonObj.getJSONObject("textTitle"));
					// iconImg is read last, so a source that lacks only iconImg still throws after
					// four successful reads and returns full defaults.
					config.iconImg = LinearLayoutConfig.prase(jsonObj.getJSONObject("iconImg"));
					return config;
				} catch (Exception e) {
					Logs.e(ContentHeaderConfig.Tag, "Gen3 Config Fail Msg:" + e.getMessage()+",Use Default Config",6064);
				}
				config = new HeaderWithIconConfig();
				initDefaultConfig(config);
				return config;
			}
			
			public static void initDefaultConfig(HeaderWithIconConfig config){
				config.headerRoot = new LinearLayoutConfig();
				config.headerRoot.params.width = LayoutParams.WRAP_CONTENT;
				config.headerRoot.params.height = LayoutParams.WRAP_CONTENT;
				config.headerRoot.orientation = LinearLayout.VERTICAL;
				
				config.headerContentlayout = new LinearLayoutConfig();
				config.headerContentlayout.params.width = LayoutParams.MATCH_PARENT;
				config.headerContentlayout.params.height = LayoutParams.WRAP_CONTENT;
				// Vertical orientation applies to the outer box only; content lays out the icon
				// and title as a horizontal row.
				config.headerContentlayout.orientation = 1;
				config.headerContentlayout.background = Colors.whiteColor;
				config.headerContentlayout.paddingLeft = 0;
				config.headerContentlayout.paddingTop = 0;
				config.headerContentlayout.paddingRight = 0;
				config.headerContentlayout.paddingBottom = 15;
				config.headerContentlayout.gravity = Gravity.CENTER;
			
				config.content  = new RelativeLayoutConfig();
				config.content.params.width = LayoutParams.WRAP_CONTENT;
				config.content.params.height = LayoutParams.WRAP_CONTENT;
				config.content.rule = new int[]{RelativeLayout.CENTER_IN_PARENT};
				config.content.orientation = LinearLayout.HORIZONTAL;
				config.content.gravity = Gravity.CENTER;

				config.iconImg = new LinearLayoutConfig();
				// Fixed size of 53 by 53, unlike the wrap and match values used for every other
				// piece.
				config.iconImg.params.width = 53;
				config.iconImg.params.height = 53;
				
				config.textTitle = new TextViewConfig();
				config.textTitle.params.width = LayoutParams.WRAP_CONTENT;
				config.textTitle.params.height = LayoutParams.WRAP_CONTENT;
				config.textTitle.textColor = Colors.grayColor_555;
				config.textTitle.textSize = 18.5f;
				
				// mirrored layouts put the title margin on the other side
				if(!UIStyle.isMirrorStyle()){
					// The margin of 10 goes on the title's side that faces the icon: left in the
					// normal order, right when mirrored.
					config.textTitle.params.marginLeft = 10;
					config.textTitle.params.marginTop = 0;
					config.textTitle.params.marginRight = 0;
					config.textTitle.params.marginBottom = 0;
				}else{
					config.textTitle.params.marginLeft = 0;
					config.textTitle.params.marginTop = 0;
					config.textTitle.params.marginRight = 10;
					config.textTitle.params.marginBottom = 0;
				}
			}
		}
		
		/**
		 * Uses the same pieces and defaults as HeaderWithIconConfig, except that
		 * headerContentlayout gets no background colour and no orientation, so both keep the
		 * LinearLayoutConfig defaults; its parse failures log Gen4.
		 */
		public static class ProcessingHeaderConfig{
			public LinearLayoutConfig headerRoot;
			public LinearLayoutConfig headerContentlayout;
			public RelativeLayoutConfig content;
			public LinearLayoutConfig iconImg;
			public TextViewConfig textTitle;//大字体
			/**
			 * Reads the same five keys in the same order as HeaderWithIconConfig.prase; any
			 * missing key returns a fully default holder.
			 */
			public static ProcessingHeaderConfig prase(JSONObject jsonObj){
				ProcessingHeaderConfig config = new ProcessingHeaderConfig();
				try {	
					config.headerRoot = LinearLayoutConfig.prase(jsonObj.getJSONObject("headerRoot"));
					config.headerContentlayout = LinearLayoutConfig.prase(jsonObj.getJSONObject("headerContentlayout"));
					config.content  = RelativeLayoutConfig.prase( jsonObj.getJSONObject("content"));
					config.textTitle = TextViewConfig.prase(jsonObj.getJSONObject("textTitle"));
					config.iconImg = LinearLayoutConfig.prase(jsonObj.getJSONObject("iconImg"));
					return config;
				} catch (Exception e) {
					Logs.e(ContentHeaderConfig.Tag, "Gen4 Config Fail Msg:" + e.getMessage()+",Use Default Config",6064);
				}
				config = new ProcessingHeaderConfig();
				initDefaultConfig(config);
				return config;
			}
			
			public static void initDefaultConfig(ProcessingHeaderConfig config){
				config.headerRoot = new LinearLayoutConfig();
				config.headerRoot.params.width = LayoutParams.WRAP_CONTENT;
				config.headerRoot.params.height = LayoutParams.WRAP_CONTENT;
				config.headerRoot.orientation = LinearLayout.VERTICAL;
				
				config.headerContentlayout = new LinearLayoutConfig();
				config.headerContentlayout.params.width = LayoutParams.MATCH_PARENT;
				config.headerContentlayout.params.height = LayoutParams.WRAP_CONTENT;
				config.headerContentlayout.paddingLeft = 0;
				config.headerContentlayout.paddingTop = 0;
				config.headerContentlayout.paddingRight = 0;
				config.headerContentlayout.paddingBottom = 15;
				config.headerContentlayout.gravity = Gravity.CENTER;
			
				config.content  = new RelativeLayoutConfig();
				config.content.params.width = LayoutParams.WRAP_CONTENT;
				config.content.params.height = LayoutParams.WRAP_CONTENT;
				config.content.rule = new int[]{RelativeLayout.CENTER_IN_PARENT};
				config.content.orientation = LinearLayout.HORIZONTAL;
				config.content.gravity = Gravity.CENTER;


				config.iconImg = new LinearLayoutConfig();
				config.iconImg.params.width = 53;
				config.iconImg.params.height = 53;
				
				config.textTitle = new TextViewConfig();
				config.textTitle.params.width = LayoutParams.WRAP_CONTENT;
				config.textTitle.params.height = LayoutParams.WRAP_CONTENT;
				config.textTitle.textColor = Colors.grayColor_555;
				config.textTitle.textSize = 18.5f;
				
				// mirrored layouts put the title margin on the other side
				if(!UIStyle.isMirrorStyle()){
					config.textTitle.params.marginLeft = 10;
					config.textTitle.params.marginTop = 0;
					config.textTitle.params.marginRight = 0;
					config.textTitle.params.marginBottom = 0;
				}else{
					config.textTitle.params.marginLeft = 0;
					config.textTitle.params.marginTop = 0;
					config.textTitle.params.marginRight = 10;
					config.textTitle.params.marginBottom = 0;
				}
			}
		}
}
