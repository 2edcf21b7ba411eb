/*
 * Loads per-widget JSON configuration from the app's assets. getFileInCurrentRexProj picks the
 * asset folder from the mirror-style flag and opens the stream, and readConfigJson reads the whole
 * stream as text, parses it and closes it, turning any read or parse failure into a null result.
 */
package com.brivovia.payment.ui.config;

import android.text.TextUtils;

import com.brivovia.apmsdk.framework.common.security.StreamUtil;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.UIStyle;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWidgetCtrl {

	private static final String CLASS_NAME = "BaseWidgetCtrl";
	
	/**
	 * 获取控件配置文件JSON对象
	 * @param fileName 控件配置文件名
	 * @return 配置文件的JSON对象，读取或解析失败时为null
	 */
	public static JSONObject readConfigJson(String fileName) {
		
		InputStream is = null;
		JSONObject ret = null;
		
		try {
			// 读取控件配置文件
			is = getFileInCurrentRexProj(fileName);
			// An empty or null name gives no stream, so the method returns null here; the finally
			// block still runs on this early return.
			if(is == null) return null;
			
			// 转成json
			ret = new JSONObject(StreamUtil.readText(is));
			Logs.d(CLASS_NAME, "读取控件配置文件并转json成功:" + fileName);
		} catch (IOException e) {
			// AssetManager.open reports a missing asset as an IOException, so a wrong name or
			// folder ends here and the method returns null.
			Logs.w(CLASS_NAME, "找不到控件配置文件:" + fileName);
		} catch (JSONException e) {
			Logs.w(CLASS_NAME, "转json异常:" + fileName);
		} finally {
			StreamUtil.close(is);
		}
		
		return ret;
	}
	
	public static InputStream getFileInCurrentRexProj(String fileName) throws IOException {
		if (!TextUtils.isEmpty(fileName)) {
			// For example, "pay.json" opens "uiconfig_ar/pay.json" when mirror style is on and
			// "uiconfig/pay.json" otherwise.
			String fullPath = UIStyle.isMirrorStyle() ? "uiconfig_ar/" + fileName
					: "uiconfig/" + fileName;
			return GlobalVars.context.getAssets().open(fullPath);
		} else {
			return null;
		}
	}
	
}
