package app.screen;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.gamesec.StringDecoder;

public abstract class ScreenInfo {

    /**
     * 获取设备分辨率
     * */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        return width + StringDecoder.decode("") + height;
    }

    public static int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), StringDecoder.decode(""), 125);
    }
}
