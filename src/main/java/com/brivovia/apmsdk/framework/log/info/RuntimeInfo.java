/*
 * Builds the changing part of a log upload header. formatRuntimeInfo wraps a version string, a
 * "device" section with free RAM and available internal storage, and a "net" section with signal
 * strength, connectivity and network type. All readings use CommonVars.context and are taken at
 * call time; each section catches its own failures.
 */
package com.brivovia.apmsdk.framework.log.info;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.common.utils.NetWorkInfoUtil;
import com.brivovia.apmsdk.framework.common.utils.RuntimeSystemUtils;
import com.brivovia.apmsdk.framework.common.utils.StorageUtil;

import org.json.JSONObject;

public class RuntimeInfo {
    public static final int VERSION = 1;

    public JSONObject formatRuntimeInfo() {
        JSONObject runtimeInfoResult = new JSONObject();
        try {
            runtimeInfoResult.put("ver", VERSION + "");
            runtimeInfoResult.put("device", getDeviceParams());
            runtimeInfoResult.put("net", getNetworkParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return runtimeInfoResult;
    }

    protected JSONObject getDeviceParams() {
        JSONObject param = new JSONObject();
        try {
            param.put("ram_free", RuntimeSystemUtils.getSysRamFreeMemSize(CommonVars.context));
            param.put("inmem",
                    StorageUtil.formatSize(StorageUtil.getInternalStorageAvaliableSize(CommonVars.context)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return param;
    }

    protected JSONObject getNetworkParams() {
        JSONObject param = new JSONObject();
        try {
            param.put("rssi", NetWorkInfoUtil.getRssi(CommonVars.context) + "");
            param.put("connected",
                    NetWorkInfoUtil.isNetworkAvailableAndConnected(CommonVars.context) + "");
            // "apn" joins the stored CommonVars.NETWORK_TYPE with the live subtype name as
            // type(subtype). rssi and connected are turned into strings with + "".
            param.put("apn",
                    CommonVars.NETWORK_TYPE + "(" + NetWorkInfoUtil.getSubTypeName(CommonVars.context) + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return param;
    }
}
