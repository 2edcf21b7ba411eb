/*
 * Builds the layout settings for a payment page from a JSON object, one sub-config per named key,
 * each read by its component class's prase method. Parsing is all-or-nothing: if any key is
 * missing or any sub-parser throws, the partly filled result is thrown away and every field is
 * filled from hard-coded defaults instead. The defaults describe a vertical page whose content
 * block aligns left, or right when UIStyle reports the mirrored style. The two header variants
 * take their defaults from their own classes.
 */
package com.brivovia.payment.ui.config;

import android.view.Gravity;
import android.widget.LinearLayout;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.Colors;
import com.brivovia.payment.lib.ui.style.UIStyle;
import com.brivovia.payment.ui.config.cmpconf.ButtonConfig;
import com.brivovia.payment.ui.config.cmpconf.ContentHeaderConfig.HeaderWithOutPriceConfig;
import com.brivovia.payment.ui.config.cmpconf.ContentHeaderConfig.HeaderWithPriceConfig;
import com.brivovia.payment.ui.config.cmpconf.LinearLayoutConfig;
import com.brivovia.payment.ui.config.cmpconf.TextViewConfig;

import org.json.JSONObject;

public class PaymentWallPayPageConfig {

	private static String Tag = "PaymentWallPayPageConfig";

	public LinearLayoutConfig pageRoot;//页面跟布局

    public LinearLayoutConfig sectionContainer;//页面分区容器

    public LinearLayoutConfig contentRoot;//内容定义跟布局
    
    public TextViewConfig textTitle;//title	
    
    public TextViewConfig textRate;	//汇率
	
	public LinearLayoutConfig btnSectionContainer;
	
	public LinearLayoutConfig bottom;//底部
	
	public ButtonConfig exitBtn;//确定按钮
	
	public HeaderWithPriceConfig withPriceHeader; //内容区是价格的头部配置
	
	public HeaderWithOutPriceConfig withoutPriceHeader; //内容区是列表的头部配置
	
	/**
	 * Every key read below must hold a JSON object, because getJSONObject throws on a missing or
	 * non-object value. A null jsonOBJ also ends in the catch, as a NullPointerException, so the
	 * method never returns null.
	 */
	public static PaymentWallPayPageConfig prase(JSONObject jsonOBJ){
		
		PaymentWallPayPageConfig res =new PaymentWallPayPageConfig();
		
		try {
			
			res.pageRoot = LinearLayoutConfig.prase(jsonOBJ.getJSONObject("pageRoot"));
			
			res.sectionContainer =LinearLayoutConfig.prase(jsonOBJ.getJSONObject("sectionContainer"));
			
			res.contentRoot =LinearLayoutConfig.prase(jsonOBJ.getJSONObject("contentRoot"));
			
			res.textTitle = TextViewConfig.prase(jsonOBJ.getJSONObject("textTitle"));
            
            res.textRate = TextViewConfig.prase(jsonOBJ.getJSONObject("textRate"));
			
			res.btnSectionContainer = LinearLayoutConfig.prase(jsonOBJ.getJSONObject("btnSectionContainer"));
		    
			res.bottom = LinearLayoutConfig.prase(jsonOBJ.getJSONObject("bottom"));
			
			res.exitBtn = ButtonConfig.prase(jsonOBJ.getJSONObject("exitBtn"));
			
			res.withPriceHeader = HeaderWithPriceConfig.prase(jsonOBJ.getJSONObject("withPriceHeader"));
			
			res.withoutPriceHeader = HeaderWithOutPriceConfig.prase(jsonOBJ.getJSONObject("withoutPriceHeader"));
			
		} catch (Exception e) {

			Logs.e(Tag, "Gen Config Fail Msg:" + e.getMessage() + ",Use Default Config",6072);

			// A fresh object replaces res so that fields parsed before the failure do not mix with
			// defaults; the log keeps only the exception message.
			res = new PaymentWallPayPageConfig();
			initDefaultConfig(res);
		}
		
		return res;
	}
	
	/**
	 * Fills every field of res. Here -1 and -2 are the Android LayoutParams values MATCH_PARENT
	 * and WRAP_CONTENT, and other numbers are fixed sizes. Each block writes into params right
	 * after the constructor, so the component config constructors must already create params.
	 */
	private static void initDefaultConfig(PaymentWallPayPageConfig res){
		//pageRoot
		res.pageRoot = new LinearLayoutConfig();
		// The page root spans the full width but only wraps its content vertically, and it centres
		// its children.
		res.pageRoot.params.width = -1;
		res.pageRoot.params.height =  -2;
		res.pageRoot.orientation = LinearLayout.VERTICAL;
		res.pageRoot.gravity = Gravity.CENTER;
		//sectionContainer
		res.sectionContainer = new LinearLayoutConfig();
		res.sectionContainer.params.width =  -1;
		res.sectionContainer.params.height =  -2;
		res.sectionContainer.params.marginLeft = 0;
		// The section container has no side margins, 6 above and 10 below.
		res.sectionContainer.params.marginTop = 6;
		res.sectionContainer.params.marginRight = 0;
		res.sectionContainer.params.marginBottom = 10;
		res.sectionContainer.orientation = LinearLayout.VERTICAL;
		res.sectionContainer.gravity = Gravity.CENTER_VERTICAL;
		//contentRoot
		res.contentRoot = new LinearLayoutConfig();
		res.contentRoot.params.width = -1;
		res.contentRoot.params.height =  -2;
		res.contentRoot.params.marginLeft = 30;
		res.contentRoot.params.marginTop = 15;
		res.contentRoot.params.marginRight = 30;
		res.contentRoot.params.marginBottom = 15;
		res.contentRoot.orientation = LinearLayout.VERTICAL;
		// Mirror style is read when the defaults are built. Content aligns to the right edge only
		// under the mirrored style, and values parsed from JSON get no such switch in this class.
		if(!UIStyle.isMirrorStyle()){
			res.contentRoot.gravity = Gravity.LEFT;
		}else{
			res.contentRoot.gravity = Gravity.RIGHT;
		}
		//textTitle
		res.textTitle = new TextViewConfig();
		res.textTitle.params.width = -2;
		res.textTitle.params.height =  -2;
        res.textTitle.textSize = 17;
        // Title and rate use the same size 17 and wrap in both directions; only the colour tells
        // them apart.
        res.textTitle.textColor = Colors.grayColor_555;
		//textRate
		res.textRate = new TextViewConfig();
		res.textRate.params.width = -2;
		res.textRate.params.height =  -2;
		res.textRate.textSize = 17;
		res.textRate.textColor = Colors.orangeColor;
		//btnSectionContainer
		res.btnSectionContainer = new LinearLayoutConfig();
		res.btnSectionContainer.params.width = -1;
		res.btnSectionContainer.params.height =  -2;
		res.btnSectionContainer.params.marginLeft = 0;
		res.btnSectionContainer.params.marginTop = 15;
		res.btnSectionContainer.params.marginRight = 0;
		res.btnSectionContainer.params.marginBottom = 15;
		res.btnSectionContainer.orientation = LinearLayout.VERTICAL;
		//bottom
		res.bottom = new LinearLayoutConfig();
		res.bottom.params.width =-1;
		res.bottom.params.height = -2;
		res.bottom.orientation = LinearLayout.VERTICAL;
		res.bottom.gravity = Gravity.CENTER;
		res.bottom.params.marginLeft = 30;
		res.bottom.params.marginTop = 10;
		res.bottom.params.marginRight = 30;
		res.bottom.params.marginBottom = 15;
		//exitBtn
		res.exitBtn = new ButtonConfig();
		// The exit button wraps its text, centres it, and at 18.5 is the only fractional text size
		// among these defaults.
		res.exitBtn.params.width = -2;
		res.exitBtn.params.height = -2;
		res.exitBtn.textColor = Colors.whiteColor;
		res.exitBtn.textSize = 18.5F;
		res.exitBtn.params.marginLeft = 0;
		res.exitBtn.params.marginTop = 10;
		res.exitBtn.params.marginRight = 0;
		res.exitBtn.params.marginBottom = 0;
		res.exitBtn.gravity = Gravity.CENTER;
		//withPriceHeader
		res.withPriceHeader = new HeaderWithPriceConfig();
		// Header defaults are delegated to the header classes' own initDefaultConfig, so they are
		// changed there, not here.
		HeaderWithPriceConfig.initDefaultConfig(res.withPriceHeader);
		//withoutPriceHeader
		res.withoutPriceHeader = new HeaderWithOutPriceConfig();
		HeaderWithOutPriceConfig.initDefaultConfig(res.withoutPriceHeader);
	}
}
