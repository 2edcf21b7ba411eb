package com.torbenix.fenvevio.utils;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleUtil {
    /**
     * Script of the current locale for Chinese locales that carry none: "Hant" for Taiwan,
     * Hong Kong and Macau, "Hans" for the others; "" for other languages.
     */
    public static String getCompatScript(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        if (!"zh".equals(locale.getLanguage())) {
            return "";
        }
        String country = locale.getCountry();
        if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return "Hant";
        }
        return "Hans";
    }
}
