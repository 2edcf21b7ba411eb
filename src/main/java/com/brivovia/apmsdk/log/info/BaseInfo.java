/*
 * Builds a JSON description of the device, SIM, locale, host app and SDK, nested under the keys
 * ver, device, sim, config, app and sdk. Each section getter fills its own object inside its own
 * try block. A failing field ends only that section early and keeps the fields already put, so the
 * caller always gets an object, possibly partial. Values come from the SystemProxy, Build
 * constants and helpers. Most helpers read CommonVars.context rather than the proxy's context.
 */
package com.brivovia.apmsdk.log.info;

import android.os.Build;
import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.SharePreferenceCustom;
import com.brivovia.apmsdk.common.utils.DeviceInfoUtil;
import com.brivovia.apmsdk.common.utils.MCCCode;
import com.brivovia.apmsdk.common.utils.PackageUtil;
import com.brivovia.apmsdk.common.utils.StorageUtil;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.payment.sdk.NativeApi;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 基本信息
 *
 */
public class BaseInfo {
    /**
     * Written as the string "1" under "ver" by formatBaseInfo.
     */
    public static final int VERSION = 1;


    public JSONObject formatBaseInfo(LogContext.SystemProxy systemProxy) {
        JSONObject result = new JSONObject();
        try {
            result.put("ver", VERSION + "");
            result.put("device", getDeviceParams(systemProxy));
            result.put("sim", getSimParams(systemProxy));
            result.put("config", getConfigParams(systemProxy));
            result.put("app", getAppParams(systemProxy));
            result.put("sdk", getSdkParams(systemProxy));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设备信息
     * @param systemProxy
     * @return
     */
    protected JSONObject getDeviceParams(LogContext.SystemProxy systemProxy) {
        JSONObject result = new JSONObject();
        try {
            result.put("os", systemProxy.getOSName());
            result.put("osver", systemProxy.getOSVersion());
            // The API level is stored as a string, for example "28", not a number.
            result.put("api", "" + Build.VERSION.SDK_INT);
            result.put("screen", DeviceInfoUtil.getScreenPixels(CommonVars.context));
            result.put("ram", StorageUtil.getRamSize());
            // inmem and exmem hold the available, not total, internal and external storage, passed
            // through StorageUtil.formatSize.
            result.put("inmem", StorageUtil.formatSize(StorageUtil.getInternalStorageAvaliableSize(CommonVars.context)));
            result.put("exmem", StorageUtil.formatSize(StorageUtil.getExternalStorageAvaliableSize(CommonVars.context)));
            result.put("model", Build.MODEL);
            result.put("manufacturer", Build.MANUFACTURER);
            result.put("product", Build.PRODUCT);
            result.put("device", Build.DEVICE);
            result.put("imei", systemProxy.getIMEI());
            result.put("mac", systemProxy.getMac());
            result.put("display",Build.DISPLAY);
            result.put("brand", Build.BRAND);
            result.put("abi",Build.CPU_ABI);
            result.put("abi2",Build.CPU_ABI2);
            result.put("dpi", ""+DeviceInfoUtil.getScreenDpi(CommonVars.context));
            result.put("opengl",""+DeviceInfoUtil.getVersionFromPackageManager(CommonVars.context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sim信息
     * @param systemProxy
     * @return
     */
    protected JSONObject getSimParams(LogContext.SystemProxy systemProxy) {
        JSONObject result = new JSONObject();
        try {
            result.put("phone", systemProxy.getPhoneNumber());
            result.put("imsi", systemProxy.getIMSI());
            result.put("iccid", systemProxy.getICCID());
            result.put("simoper", systemProxy.getSimOperator());
            //增加iso信息
            if(systemProxy.getSimOperator().length()>=3) {
                String iso = MCCCode.array.get(Integer.valueOf(systemProxy.getSimOperator().substring(0, 3)));
                // If the lookup finds nothing, org.json's put with a null value leaves countryiso
                // absent.
                result.put("countryiso",iso);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * app 参数
     * @param systemProxy
     * @return
     */
    protected JSONObject getAppParams(LogContext.SystemProxy systemProxy) {
        JSONObject result = new JSONObject();
        try {
            result.put("ci", systemProxy.getSDKCI());
            // biz_id is written only when the proxy returns a non-empty value; other fields are
            // written even when empty.
            if(!TextUtils.isEmpty( systemProxy.getBizId())) {
                result.put("biz_id", systemProxy.getBizId());
            }
            result.put("appid", systemProxy.getGameId());
            result.put("gamesdkver",systemProxy.getGameSDKVersion());//游戏接的SDK的版本
            // The package name comes from the proxy's context and is then used to look up that
            // package's version name.
            String pkgName = PackageUtil.getPkgName(systemProxy.getContext());
            result.put("pkgname", pkgName);
            result.put("verName", PackageUtil.getPackageVersionName(systemProxy.getContext(), pkgName));
            result.put("chid", systemProxy.getChannelId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 系统SDK类信息，Shell等
     * @param systemProxy
     * @return
     */
    protected JSONObject getSdkParams(LogContext.SystemProxy systemProxy) {
        JSONObject result = new JSONObject();
        try {
            // The shell version is a fixed literal, unlike sdkver and sover, which are read at run
            // time.
            result.put("shell", "3.5.3.2");
            result.put("sdkver", CommonVars.SDK_VERSION);
            result.put("sover", NativeApi.getVersion());//内核版本号
            // Both timestamps are read from stored user data under "firstTimeUsed" and
            // "onlineUpdateTime", as whatever value was saved there.
            result.put("first_used_t", SharePreferenceCustom.getUserdata(CommonVars.context, "firstTimeUsed"));
            result.put("upgrade_t", SharePreferenceCustom.getUserdata(CommonVars.context, "onlineUpdateTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取config参数
     * @param systemProxy
     * @return
     */
    protected JSONObject getConfigParams(LogContext.SystemProxy systemProxy) {
        JSONObject result = new JSONObject();
        try {
            result.put("language", Locale.getDefault().getDisplayLanguage());
            result.put("country", Locale.getDefault().getCountry());
            // Passing false asks for the standard-time short name, so the value does not change
            // with daylight saving.
            result.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
