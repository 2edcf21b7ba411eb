/*
 * Joins several text pieces into one SpannableStringBuilder and applies each piece's character
 * styles to its own range only. The small factories create color, absolute pixel size and typeface
 * spans.
 */
package com.brivovia.payment.lib.ui.style;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class TextStyle {
	
	public static class StyleParams {
		public String text;
		public CharacterStyle[] characterStyles;
	}
	
	public static SpannableStringBuilder getTextWithStyle(StyleParams... params){
		String line = "";
		
		for(int i=0; i<params.length; i++){
			line += params[i].text;
		}
		
		SpannableStringBuilder builder = new SpannableStringBuilder(line);
		
		// end carries the running offset, so texts "ab" and "cde" get ranges 0–2 and 2–5. Empty
		// texts add no length and are skipped, and a non-empty text needs a non-null style array.
		int start = 0, end = 0;
		
		for(int i=0; i<params.length; i++){

			if(TextUtils.isEmpty(params[i].text)){
				continue;
			}
			start = end;
			end = start + params[i].text.length();
			
			for(int j=0; j<params[i].characterStyles.length; j++){
				builder.setSpan(params[i].characterStyles[j], start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		return builder;
	}
	
	public static CharacterStyle getTextColorStyle(int color) {  
        return new ForegroundColorSpan(color);  
    }
	
	public static CharacterStyle getTextSizeStyle(int px) {  
        return new AbsoluteSizeSpan(px);  
    } 
	
	public static CharacterStyle getTextFontStyle(int style) {  
        return new StyleSpan(style);  
    } 
	
}
