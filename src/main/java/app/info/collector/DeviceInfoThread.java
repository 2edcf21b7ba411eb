package app.info.collector;

import app.util2.StringUtils;

import app.net.ReportPayloadBuilder;

import app.security2.TokenThread;

import app.config.PluginManager;

import android.util.Base64;

import com.gamesec.DataCollector;
import com.gamesec.IWUAInfoInitListener;
import com.gamesec.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public final class DeviceInfoThread extends Thread {

	public static final String KEY_PLATFORM;
	public static final String KEY_DEVICE_ID;
	public static final String KEY_VERSION;
	public static final String KEY_DATA;
	public static final String KEY_FIELD_5;
	public static final String KEY_FIELD_6;

	static {
		StringDecoder.decode("");
		KEY_PLATFORM = StringDecoder.decode("");
		KEY_VERSION = StringDecoder.decode("");
		KEY_DATA = StringDecoder.decode("");
		KEY_DEVICE_ID = StringDecoder.decode("");
		KEY_FIELD_5 = StringDecoder.decode("");
		KEY_FIELD_6 = StringDecoder.decode("");
	}

	public final IWUAInfoInitListener infoListener;

	public DeviceInfoThread(IWUAInfoInitListener onInfoListener) {
		this.infoListener = onInfoListener;
	}

	@Override
	public final void run() {
		if (null != infoListener) {
			HashMap<String, String> resultMap = collectDeviceInfo();
			infoListener.onWUAInfoInitFinished(resultMap);
		}
	}

	public static HashMap collectDeviceInfo() {
		final String appKey = StringUtils.nullToEmpty(ReportPayloadBuilder.appKey);
		String securityToken = "";
		String sdkVersion = "";
		TokenThread tokenThread = DataCollector.tokenThread;
		if (tokenThread != null) {
			securityToken = StringUtils.nullToEmpty(tokenThread.securityToken);
			sdkVersion = StringUtils.nullToEmpty(DataCollector.tokenThread.sdkVersion);
		}
		byte[] dataByteArray = null;
		String dataBase64 = "";
		try {
			if (PluginManager.loaded) {
				dataByteArray = DataCollector.gsdb(appKey, securityToken, sdkVersion);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (null == dataByteArray) {
			try {
				dataByteArray = appKey.getBytes(StringDecoder.decode(""));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (null != dataByteArray && dataByteArray.length > 0) {
			dataBase64 = Base64.encodeToString(dataByteArray, Base64.NO_WRAP);
		}
		
		HashMap<String, String> resultMap = new HashMap<String, String>();
		resultMap.put(KEY_PLATFORM, StringDecoder.decode(""));
		resultMap.put(KEY_DEVICE_ID, securityToken);
		resultMap.put(KEY_VERSION, ReportPayloadBuilder.getAppVersionName());
		resultMap.put(KEY_DATA, dataBase64);
		String field5 = (String) DataCollector.cn(599776, new Object[] {null});
		resultMap.put(KEY_FIELD_5, field5);
		String field6 = (String) DataCollector.cn(599711);
		resultMap.put(KEY_FIELD_6, field6);
		return resultMap;
	}
}
