/*
 * Decides layout direction from the default locale. Mirroring is tied to Arabic and the device OS
 * string, while isRTL checks the script direction of the locale's own name.
 */
package com.brivovia.payment.lib.ui.style;

import android.text.TextUtils;

import com.brivovia.payment.lib.global.GlobalVars;

import java.util.Locale;

public class UIStyle {

	/**
	 * 是否是镜像布局的 style。
	 * */
	public static boolean isMirrorStyle() {
		try {
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			
			if( TextUtils.isEmpty(language))
				return false;

			// Arabic mirrors unless GlobalVars.EQUIPMENT_OS starts with "2."; a missing OS value
			// also mirrors, and any exception gives false.
			if (language.equalsIgnoreCase("ar"))
				return TextUtils.isEmpty(GlobalVars.EQUIPMENT_OS) || !GlobalVars.EQUIPMENT_OS.startsWith("2.");
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isRTL(){
		// Reads the locale at call time, so a locale change takes effect on the next call.
		Locale locale = Locale.getDefault();
		return isRTL(locale);
	}
	
	public static boolean isRTL(Locale locale){
		// Judged only by the first character of the locale's display name, which is written in the
		// locale's own language.
		String displayName = locale.getDisplayName(locale);
		if (TextUtils.isEmpty(displayName))
			return false;
		byte directionality = Character.getDirectionality(displayName.charAt(0));
		return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
				|| directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}
	
}
