/*
 * Converts the string values found in layout JSON into the int constants that Android views take:
 * sizes, orientation, colours, gravity flags and RelativeLayout rules. Each method is a static
 * mapping with no shared state. Names are matched case-insensitively, and gravity and rule strings
 * are split on the | character so one string can carry several names.
 */
package com.brivovia.payment.ui.config;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class StringToIntGenerator {
	
	//"-1" FILL_PARENT
	//"-2" WRAP_CONTENT
	public static int genWidthAndHeight(String value){
		// Null or empty means WRAP_CONTENT (-2), and MATCH_PARENT and FILL_PARENT both give -1.
		// Anything else must be a decimal integer: "120" gives 120, while other text makes
		// Integer.valueOf throw NumberFormatException.
		if(TextUtils.isEmpty(value)){
			return -2;
		}
		if(value.equalsIgnoreCase("MATCH_PARENT")){
			return -1;
		}
		if(value.equalsIgnoreCase("FILL_PARENT")){
			return -1;
		}
		if(value.equalsIgnoreCase("WRAP_CONTENT")){
			return -2;
		}
		return Integer.valueOf(value);
	}
	
	public static int genOrientation(String value){
		// Any name other than HORIZONTAL falls back to VERTICAL, and a null value throws
		// NullPointerException.
		if(value.equalsIgnoreCase("VERTICAL")){
			return LinearLayout.VERTICAL;
		}
		if(value.equalsIgnoreCase("HORIZONTAL")){
			return LinearLayout.HORIZONTAL;
		}
		return LinearLayout.VERTICAL;
	}
	
	public static int genColor(String value){
		// A leading # is added first and any 0x removed afterwards, so "ff8800" becomes "#ff8800"
		// and "0xFF555555" becomes "#0xFF555555" and then "#FF555555". Only lower-case 0x is
		// stripped, and Color.parseColor throws IllegalArgumentException on anything it cannot
		// read.
		if(value.startsWith("#")==false){
			value = "#"+value;
		}
		if(value.contains("0x")){
			value = value.replace("0x", "");
		}
		return Color.parseColor(value);
	}
	
	public static int genGravity(String value){
		// Tokens are not trimmed, so " LEFT" or an unknown name stays 0 and adds nothing. For
		// example, "LEFT|CENTER_VERTICAL" gives two tokens whose flags are ORed below, and an
		// empty string gives one empty token and a result of 0.
		String[] vals = value.split("\\|");
		int[] vLis = new int[vals.length];
		for(int i=0 ; i<vals.length;i++){
			if(vals[i].equalsIgnoreCase("LEFT")){
				vLis[i]=Gravity.LEFT;
			}
			if(vals[i].equalsIgnoreCase("RIGHT")){
				vLis[i]=Gravity.RIGHT;
			}
			if(vals[i].equalsIgnoreCase("TOP")){
				vLis[i]=Gravity.TOP;
			}
			if(vals[i].equalsIgnoreCase("BOTTOM")){
				vLis[i]=Gravity.BOTTOM;
			}
			if(vals[i].equalsIgnoreCase("CENTER")){
				vLis[i]=Gravity.CENTER;
			}
			if(vals[i].equalsIgnoreCase("CENTER_HORIZONTAL")){
				vLis[i]=Gravity.CENTER_HORIZONTAL;
			}
			if(vals[i].equalsIgnoreCase("CENTER_VERTICAL")){
				vLis[i]=Gravity.CENTER_VERTICAL;
			}
		}
		// A value made only of | characters splits into an empty array, and reading vLis[0] then
		// throws ArrayIndexOutOfBoundsException.
		int res = vLis[0];
		for(int i=1;i<vLis.length;i++){
			res |= vLis[i];
		}
		return res;
	}
	//RelativeRule
	public static int[] genRelativeRule(String value){
		// RelativeLayout rule constants are separate indices rather than bit flags, so they are
		// not ORed. Each token's rule stays in its own slot in input order, and unmatched tokens
		// keep 0.
		String[] vals = value.split("\\|");
		int[] vLis = new int[vals.length];
		for(int i=0 ; i<vals.length;i++){
			if(vals[i].equalsIgnoreCase("ABOVE")){
				vLis[i]=RelativeLayout.ABOVE;
			}
			if(vals[i].equalsIgnoreCase("ALIGN_BASELINE")){
				vLis[i]=RelativeLayout.ALIGN_BASELINE;
			}
			if(vals[i].equalsIgnoreCase("ALIGN_BOTTOM")){
				vLis[i]=RelativeLayout.ALIGN_BOTTOM;
			}
			if(vals[i].equalsIgnoreCase("ALIGN_END")){
				vLis[i]=RelativeLayout.ALIGN_END;
			}
			if(vals[i].equalsIgnoreCase("ALIGN_LEFT")){
				vLis[i]=RelativeLayout.ALIGN_LEFT;
			}
			if(vals[i].equalsIgnoreCase("ALIGN_PARENT_BOTTOM")){
				vLis[i]=RelativeLayout.ALIGN_PARENT_BOTTOM;
			}
			if(vals[i].equalsIgnoreCase("ALIGN_PARENT_END")){
				vLis[i]=RelativeLayout.ALIGN_PARENT_END;
			}
			if(vals[i].equalsIgnoreCase("ALIGN_PARENT_LEFT")){
				vLis[i]=RelativeLayout.ALIGN_PARENT_LEFT;
			}
			if(vals[i].equalsIgnoreCase("ALIGN_PARENT_RIGHT")){
				vLis[i]=RelativeLayout.ALIGN_PARENT_RIGHT;
			}
			if(vals[i].equalsIgnoreCase("ALIGN_PARENT_START")){
				vLis[i]=RelativeLayout.ALIGN_PARENT_START;
			}
			if(vals[i].equalsIgnoreCase("ALIGN_PARENT_TOP")){
				vLis[i]=RelativeLayout.ALIGN_PARENT_TOP;
			}
			if(vals[i].equalsIgnoreCase("ALIGN_RIGHT")){
				vLis[i]=RelativeLayout.ALIGN_RIGHT;
			}
			if(vals[i].equalsIgnoreCase("ALIGN_START")){
				vLis[i]=RelativeLayout.ALIGN_START;
			}
			if(vals[i].equalsIgnoreCase("ALIGN_TOP")){
				vLis[i]=RelativeLayout.ALIGN_TOP;
			}
			if(vals[i].equalsIgnoreCase("BELOW")){
				vLis[i]=RelativeLayout.BELOW;
			}
			if(vals[i].equalsIgnoreCase("CENTER_HORIZONTAL")){
				vLis[i]=RelativeLayout.CENTER_HORIZONTAL;
			}
			if(vals[i].equalsIgnoreCase("CENTER_IN_PARENT")){
				vLis[i]=RelativeLayout.CENTER_IN_PARENT;
			}
			if(vals[i].equalsIgnoreCase("CENTER_VERTICAL")){
				vLis[i]=RelativeLayout.CENTER_VERTICAL;
			}
			if(vals[i].equalsIgnoreCase("END_OF")){
				vLis[i]=RelativeLayout.END_OF;
			}
			if(vals[i].equalsIgnoreCase("LEFT_OF")){
				vLis[i]=RelativeLayout.LEFT_OF;
			}
			if(vals[i].equalsIgnoreCase("RIGHT_OF")){
				vLis[i]=RelativeLayout.RIGHT_OF;
			}
			if(vals[i].equalsIgnoreCase("START_OF")){
				vLis[i]=RelativeLayout.START_OF;
			}
			
		}
		return vLis;
	}
}
