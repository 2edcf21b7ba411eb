/*
 * Builds the static part of a log upload's header. formatBaseInfo writes a version string and five
 * nested JSON sections: device, SIM, locale settings, host app and SDK. Values come from the
 * SystemProxy passed in, from android.os.Build, and from helpers that read CommonVars.context, so
 * that context must be set before any method here runs. Each section builder catches its own
 * exceptions and returns whatever keys it had already put, so one failing lookup leaves a partial
 * section rather than losing the whole header.
 */
package com.brivovia.apmsdk.framework.log.info;

import android.os.Build;
import android.text.TextUtils;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.common.SharePreferenceCustom;
import com.brivovia.apmsdk.framework.common.utils.DeviceInfoUtil;
import com.brivovia.apmsdk.framework.common.utils.MCCCode;
import com.brivovia.apmsdk.framework.common.utils.PackageUtil;
import com.brivovia.apmsdk.framework.common.utils.StorageUtil;
import com.brivovia.apmsdk.framework.log.LogContext.SystemProxy;
import com.brivovia.payment.sdk.NativeApi;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class BaseInfo {
    public static final int VERSION = 1;

    /**
     * The version is stored as a string, so VERSION 1 gives "ver":"1". Because every getter
     * catches its own exceptions, each section key is still present even when its object comes
     * back partial or empty.
     */
    public JSONObject formatBaseInfo(SystemProxy systemProxy) {

        JSONObject baseInfoResult = new JSONObject();

        try {
            baseInfoResult.put("ver", VERSION + "");
            baseInfoResult.put("device", getDeviceParams(systemProxy));
            baseInfoResult.put("sim", getSimParams(systemProxy));
            baseInfoResult.put("config", getConfigParams(systemProxy));
            baseInfoResult.put("app", getAppParams(systemProxy));
            baseInfoResult.put("sdk", getSdkParams(systemProxy));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseInfoResult;
    }

    /**
     * All keys are put in order inside one try. An exception at any step drops that key and every
     * key after it. API level, dpi and OpenGL version are turned into strings with + "".
     */
    protected JSONObject getDeviceParams(SystemProxy systemProxy) {
        JSONObject param = new JSONObject();
        try {
            param.put("os", systemProxy.getOSName());
            param.put("osver", systemProxy.getOSVersion());
            param.put("api", Build.VERSION.SDK_INT + "");
            param.put("screen", DeviceInfoUtil.getScreenPixels(CommonVars.context));
            param.put("ram", StorageUtil.getRamSize());
            param.put("inmem",
                    StorageUtil.formatSize(StorageUtil.getInternalStorageAvaliableSize(CommonVars.context)));
            param.put("model", Build.MODEL);
            param.put("manufacturer", Build.MANUFACTURER);
            param.put("product", Build.PRODUCT);
            param.put("device", Build.DEVICE);
            param.put("mac", systemProxy.getMac());
            param.put("display", Build.DISPLAY);
            param.put("brand", Build.BRAND);
            param.put("abi", Build.CPU_ABI);
            param.put("abi2", Build.CPU_ABI2);
            param.put("dpi", DeviceInfoUtil.getScreenDpi(CommonVars.context) + "");
            param.put("opengl", DeviceInfoUtil.getVersionFromPackageManager(CommonVars.context) + "");
            param.put("device_id", systemProxy.getDeviceId());
            param.put("utdid", systemProxy.getUtdid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * "iccid" is put first, so it survives even when the operator check below throws.
     */
    protected JSONObject getSimParams(SystemProxy systemProxy) {
        JSONObject param = new JSONObject();
        try {
            param.put("iccid", systemProxy.getICCID());
            // The first three characters of the SIM operator code are parsed as an integer and
            // used as the MCCCode.array key; operator "310260" gives key 310. A code shorter than
            // three characters skips the key. A null operator or a non-digit prefix throws, and
            // the catch leaves only "iccid".
            if(systemProxy.getSimOperator().length() >= 3){
                param.put("countryiso",
                        MCCCode.array.get(Integer.valueOf(systemProxy.getSimOperator().substring(0, 3))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    protected JSONObject getAppParams(SystemProxy systemProxy) {
        JSONObject param = new JSONObject();
        try {
            param.put("ci", systemProxy.getSDKCI());
            // "biz_id" is added only when the proxy returns a non-empty value; the other app keys
            // are always attempted.
            if(!TextUtils.isEmpty(systemProxy.getBizId())) {
                param.put("biz_id", systemProxy.getBizId());
            }
            param.put("appid", systemProxy.getGameId());
            param.put("gamesdkver", systemProxy.getGameSDKVersion());
            String packageName = PackageUtil.getPkgName(systemProxy.getContext());
            param.put("pkgname", packageName);
            param.put("verName", PackageUtil.getPackageVersionName(systemProxy.getContext(), packageName));
            param.put("chid", systemProxy.getChannelId());
            param.put("app_ver", systemProxy.getAppVersionCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Combines build constants, the native library's version and two values read from the user
     * data store under "firstTimeUsed" and "onlineUpdateTime".
     */
    protected JSONObject getSdkParams(SystemProxy systemProxy) {
        JSONObject param = new JSONObject();
        try {
            param.put("shell", CommonVars.SDK_SHELL_VERSION);
            param.put("sdkver", CommonVars.SDK_VERSION);
            param.put("sover", NativeApi.getVersion());
            param.put("first_used_t",
                    SharePreferenceCustom.getUserdata(CommonVars.context, "firstTimeUsed"));
            param.put("upgrade_t",
                    SharePreferenceCustom.getUserdata(CommonVars.context, "onlineUpdateTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Uses the JVM defaults at call time: the display name of the default language, the country
     * code, and the short name of the default time zone. Passing false selects the standard-time
     * name, not the daylight-time one.
     */
    protected JSONObject getConfigParams(SystemProxy systemProxy) {
        JSONObject param = new JSONObject();
        try {
            param.put("language", Locale.getDefault().getDisplayLanguage());
            param.put("country", Locale.getDefault().getCountry());
            param.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }
}
