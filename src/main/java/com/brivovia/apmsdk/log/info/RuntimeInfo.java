/*
 * Builds a JSON snapshot of values that change while the app runs: free RAM, available internal
 * and external storage, SD card presence, signal strength, connectivity and network type. They sit
 * under ver, device and net. When TraceRecord.SEND is set, a trace dump is added and the flag
 * cleared, so one trace goes into one snapshot until the flag is set again. Errors are printed and
 * a partial object is returned.
 */
package com.brivovia.apmsdk.log.info;

import android.content.Context;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.NetWorkInfoUtil;
import com.brivovia.apmsdk.common.utils.OpInfo;
import com.brivovia.apmsdk.common.utils.RuntimeSystemUtils;
import com.brivovia.apmsdk.common.utils.StorageUtil;
import com.brivovia.apmsdk.common.utils.TraceRecord;

import org.json.JSONObject;

public class RuntimeInfo {
    public static final int VERSION = 1;


    public JSONObject formatRuntimeInfo(Context context) {
        JSONObject result = new JSONObject();
        try {
            result.put("ver", VERSION + "");
            result.put("device", getDeviceParams());
            result.put("net", getNetworkParams(context));
            if (TraceRecord.SEND) {
                result.put("trace", OpInfo.dumpTrace());
                // The flag is cleared only after the put succeeds, so if dumpTrace throws, the
                // next call tries again.
                TraceRecord.SEND = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected JSONObject getDeviceParams() {
        JSONObject result = new JSONObject();
        try {
            result.put("ram_free", RuntimeSystemUtils.getSysRamFreeMemSize(CommonVars.context));
            result.put("inmem", StorageUtil.formatSize(StorageUtil.getInternalStorageAvaliableSize(CommonVars.context)));
            // Booleans and numbers are stored as strings such as "true" or "-70", matching the net
            // section.
            result.put("sdcard", StorageUtil.isSDCardAvaliable() + "");
            result.put("exmem", StorageUtil.formatSize(StorageUtil.getExternalStorageAvaliableSize(CommonVars.context)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected JSONObject getNetworkParams(Context context) {
        JSONObject result = new JSONObject();
        try {
            result.put("rssi", NetWorkInfoUtil.getRssi(CommonVars.context) + "");
            result.put("connected", NetWorkInfoUtil.isNetworkAvailableAndConnected(CommonVars.context) + "");
            // The network type is combined with the subtype name in parentheses, giving the form
            // "type(subtype)".
            result.put("apn", CommonVars.NETWORK_TYPE + "(" + NetWorkInfoUtil.getSubTypeName(CommonVars.context) + ")");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
