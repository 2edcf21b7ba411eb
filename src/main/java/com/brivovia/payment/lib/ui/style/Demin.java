package com.brivovia.payment.lib.ui.style;

import com.brivovia.payment.lib.utils.Utils;

/**
 * Fixed dialog corner and text sizes plus two size helpers; a width below 300 gets a title margin
 * of 2, and any other width gets 6.
 */
public class Demin {
	
	public final static int dialogConner = 6;
	public final static float title_size = 18.5f;
	public final static float content_size = 17f;

	public static int getMarginTitleHeight(int width){
		if(width<300){
			return 2;
		}else{
			return 6;
		}
	}
	
	public static int getPageBunnerHeight(int height){
		return Utils.countIntByScreen(75, height);
	}
}
