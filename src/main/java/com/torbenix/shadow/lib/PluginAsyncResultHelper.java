package com.torbenix.shadow.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件侧异步结果回传的 SDK 工具类。
 *
 * <p>插件侧通过本类将“异步命令执行结果”以 JSON 形式写回给宿主。
 *
 * <p>插件在 Activity 调用 {@code setResultSucc} / {@code setResultFailed}
 * 场景下，这里会把整体结果序列化到 Intent extras（{@link Constants#KEY_PLUGIN_ASYNC_RESULT_JSON}）。
 */
public final class PluginAsyncResultHelper {

    private PluginAsyncResultHelper() {
    }

    /**
     * 构建并写入“成功”结果：{succ=true, code=0, msg="", data=dataJson}。
     *
     * @param activity {@code activity}: 插件侧用于回传结果的 Activity
     * @param data {@code data}: 插件执行成功的业务结果（JSON）。为 null 时使用空 JSONObject
     */
    public static void setResultSucc(Activity activity, JSONObject data) {
        if (activity == null) {
            throw new IllegalArgumentException("activity == null");
        }
        JSONObject root = new JSONObject();
        JSONUtil.putBoolean(root, Constants.JSON_SUCC, true);
        JSONUtil.putInt(root, Constants.JSON_CODE, 0);
        JSONUtil.putString(root, Constants.JSON_MSG, "");
        JSONUtil.putJSONObject(root, Constants.JSON_DATA, data == null ? new JSONObject() : data);

        Intent resultIntent = new Intent();
        resultIntent.putExtra(Constants.KEY_PLUGIN_ASYNC_RESULT_JSON, root.toString());
        // RESULT_OK goes with succ=true. fromActivityResult reads the JSON extra first, so the
        // result code matters only when that extra is missing.
        activity.setResult(android.app.Activity.RESULT_OK, resultIntent);
    }

    /**
     * 构建并写入“成功”结果：{succ=true, code=0, msg="", data={}（空对象）}。
     */
    public static void setResultSucc(Activity activity) {
        setResultSucc(activity, null);
    }

    /**
     * 构造一个标准的“失败”异步结果 JSON。
     *
     * <p>注意：该方法只负责生成 JSON，不负责写入 Intent；若要回传给宿主，插件侧需要用 {@link #setResultFailed(Activity, int, String, JSONObject)} 写入 Intent extras 中的 JSON。
     *
     * @param code {@code code}: 失败错误码
     * @param msg {@code msg}: 失败描述信息。为 null 时使用空字符串
     * @param data {@code data}: 与失败场景相关的业务错误数据（JSON）。为 null 时使用空 JSONObject
     */
    public static JSONObject buildFailedResult(int code, String msg, JSONObject data) {
        JSONObject root = new JSONObject();
        JSONUtil.putBoolean(root, Constants.JSON_SUCC, false);
        JSONUtil.putInt(root, Constants.JSON_CODE, code);
        JSONUtil.putString(root, Constants.JSON_MSG, msg == null ? "" : msg);
        JSONUtil.putJSONObject(root, Constants.JSON_DATA, data == null ? new JSONObject() : data);
        return root;
    }

    public static JSONObject buildFailedResult(int code, String msg) {
        return buildFailedResult(code, msg, null);
    }

    /**
     * 构造“失败”异步结果JSON 并写入 Intent：{succ=false, code=..., msg=..., data=...}。
     *
     * @param activity {@code activity}: 插件侧用于回传失败结果的 Activity
     * @param code {@code code}: 失败错误码
     * @param msg {@code msg}: 失败描述信息
     * @param data {@code data}: 业务错误数据（JSON）。为 null 时使用空 JSONObject
     */
    public static void setResultFailed(Activity activity, int code, String msg, JSONObject data) {
        if (activity == null) {
            throw new IllegalArgumentException("activity == null");
        }
        JSONObject root = buildFailedResult(code, msg, data);

        Intent resultIntent = new Intent();
        resultIntent.putExtra(Constants.KEY_PLUGIN_ASYNC_RESULT_JSON, root.toString());
        // RESULT_CANCELED marks failure. The reason travels in the JSON's own code, not in this
        // result code.
        activity.setResult(android.app.Activity.RESULT_CANCELED, resultIntent);
    }

    /**
     * 构造“失败”异步结果JSON 并写入 Intent：{succ=false, code=..., msg=..., data={}}。
     */
    public static void setResultFailed(Activity activity, int code, String msg) {
        setResultFailed(activity, code, msg, null);
    }

    /**
     * 将 {@link Activity} 的返回值转换为“异步执行结果”JSON。
     *
     * <p>注意：这里解析的是“结构化的异步执行结果”，而非业务返回值。业务数据位于 {@code data} 字段中。
     *
     * <p>@param resultCode 对应 `Activity.setResult(resultCode, ...)` 或用户返回时的结果码
     * <p>@param data      Activity 回传的 {@link Intent}
     * <p>
     * <p>解析规则：
     * <p>1) 若 Intent 中包含非空字符串 {@link Constants#KEY_PLUGIN_ASYNC_RESULT_JSON}：
     * - 能解析为 JSONObject 时原样返回
     * - 若解析失败：返回失败结果 JSON
     * （succ=false，code=-1,msg="invalid plugin result json"，data={}）
     * <p>2) 否则由 `resultCode` 决定：
     * - {@link Activity#RESULT_OK}：succ=true，code=0,msg=""，data=Intent extras 转成的 JSON
     * - {@link Activity#RESULT_CANCELED}：succ=false，code=0,msg="canceled"，data={}
     * - 其它 resultCode：succ=false，code=resultCode,msg="failed"，data={}
     */
    public static JSONObject fromActivityResult(int resultCode, Intent data) {
        // Prefer the structured result JSON; otherwise success is defined only by resultCode.
        if (data != null) {
            // A non-empty result JSON overrides resultCode entirely, even if it says succ=true and
            // resultCode is RESULT_CANCELED.
            String jsonStr = data.getStringExtra(Constants.KEY_PLUGIN_ASYNC_RESULT_JSON);
            if (jsonStr != null && !jsonStr.isEmpty()) {
                JSONObject root = JSONUtil.parseObject(jsonStr);
                if (root == null) {
                    // -1 is the same number as Activity.RESULT_OK, so success must be decided by
                    // succ, not by code.
                    return buildFailedResult(-1, "invalid plugin result json");
                }
                // Returned as parsed, without checking that succ, code, msg or data are present.
                return root;
            }
        }

        // Any other resultCode, including RESULT_FIRST_USER and above, is a failure.
        boolean succ = (resultCode == Activity.RESULT_OK);

        JSONObject root = new JSONObject();
        JSONUtil.putBoolean(root, Constants.JSON_SUCC, succ);

        if (succ) {
            JSONUtil.putInt(root, Constants.JSON_CODE, 0);
            JSONUtil.putString(root, Constants.JSON_MSG, "");
            // With no result JSON, every extra becomes data, e.g. putExtra("n", 3) gives data
            // {"n":3}.
            JSONObject businessData = bundleExtrasToDataJson(data);
            JSONUtil.putJSONObject(root, Constants.JSON_DATA, businessData);
            return root;
        }

        // RESULT_CANCELED is 0, so a canceled result reports code 0 with msg "canceled", the same
        // code a success uses.
        JSONUtil.putInt(root, Constants.JSON_CODE, mapDefaultFailCode(resultCode));
        JSONUtil.putString(root, Constants.JSON_MSG, defaultFailMsg(resultCode));
        JSONUtil.putJSONObject(root, Constants.JSON_DATA, new JSONObject());
        return root;
    }

    /**
     * 提取业务数据（对应异步执行结果 JSON 的 {@code data} 字段）。
     *
     * <p>- 插件使用结构化协议时：直接返回其中的 {@code data} 字段
     * <p>- 插件仅通过 Intent.putExtra 传递数据时：会把 Activity extras 转为 JSON 返回
     * <p>- 插件未回传任何数据时：返回空 JSONObject
     *
     * <p>注意：当 extras 中包含可解析的 {@link Constants#KEY_PLUGIN_ASYNC_RESULT_JSON} 时不会走“extras 转 JSON”逻辑。
     */
    public static JSONObject extractBusinessData(Intent data) {
        // Unlike fromActivityResult, an unparseable result JSON here falls back to converting the
        // extras.
        if (data == null) {
            return new JSONObject();
        }
        String jsonStr = data.getStringExtra(Constants.KEY_PLUGIN_ASYNC_RESULT_JSON);
        if (jsonStr != null && !jsonStr.isEmpty()) {
            JSONObject root = JSONUtil.parseObject(jsonStr);
            if (root != null) {
                JSONObject out = root.optJSONObject(Constants.JSON_DATA);
                if (out != null) {
                    return out;
                }
                // If the JSON exists, we treat it as the full contract and never fall back to extras.
                return new JSONObject();
            }
        }
        return bundleExtrasToDataJson(data);
    }

    /**
     * 按 resultCode 生成异步执行失败信息（{@code succ/code/msg} 字段）。
     */
    public static JSONObject extractErrorData(int resultCode, Intent data) {
        // The data argument is never read. Only resultCode shapes the error, and no data field is
        // written.
        JSONObject err = new JSONObject();
        try {
            err.put(Constants.JSON_SUCC, false);
            err.put(Constants.JSON_CODE, mapDefaultFailCode(resultCode));
            err.put(Constants.JSON_MSG, defaultFailMsg(resultCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return err;
    }

    private static String defaultFailMsg(int resultCode) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return "canceled";
        }
        return "failed";
    }

    private static JSONObject bundleExtrasToDataJson(Intent data) {
        if (data == null || data.getExtras() == null) {
            return new JSONObject();
        }
        Bundle extras = data.getExtras();
        JSONObject out = new JSONObject();
        for (String key : extras.keySet()) {
            // Skipped so the raw result JSON, whether empty or unparseable, never ends up inside
            // data as a string.
            if (Constants.KEY_PLUGIN_ASYNC_RESULT_JSON.equals(key)) {
                continue;
            }
            Object value = extras.get(key);
            JSONUtil.putFromBundleValue(out, key, value);
        }
        return out;
    }

    /**
     * Both branches return resultCode unchanged.
     */
    private static int mapDefaultFailCode(int resultCode) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return Activity.RESULT_CANCELED;
        }
        return resultCode;
    }
}
