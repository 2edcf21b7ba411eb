/*
 * Turns a channel callback into the fields succ, msg, code and data. Only a JSONObject with a true
 * status is read field by field; data is parsed into JSON when it looks like an object or array,
 * and on a -1 code its nested code and msg take over.
 */
package com.torbenix.fenvevio.lua;

import android.text.TextUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

//Lua 回调适配
public class LuaResponse {
    //成功
    public static final int STATUS_SUCC = 200;
    //调试打印
    public static final int STATUS_LOG = 999;
    //请求失败
    public static final int STATUS_FAIL = -1;
    public boolean succ = false;

    public String msg = "";
    public int code;
    public Object data;

    /**
     * status表示channel操作是否成功，非channel中的具体业务逻辑是否执行成功
     *
     * @param status 是否回调成功
     * @param resp   回调数据
     */
    public LuaResponse(boolean status, Object resp) {
        if (status && resp instanceof JSONObject) {
            JSONObject json = (JSONObject) resp;
            this.msg = json.optString("msg", "");
            this.code = json.optInt("code", STATUS_FAIL);
            // When "data" is absent the text is "{}", which parses to an empty JSONObject.
            String text = json.optString("data", "{}");
            this.succ = this.code == STATUS_SUCC;
            // Only text shaped like an object or array is parsed; any other text, or text that
            // fails to parse, is kept as a string.
            if (!TextUtils.isEmpty(text) && ((text.startsWith("{") && text.endsWith("}")) || (text.startsWith("[") && text.endsWith("]")))) {
                try {
                    this.data = new JSONTokener(text).nextValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    this.data = text;
                }
            } else {
                this.data = text;
            }
            // For example, {"data":{"code":404,"msg":"not found"}} with no top-level code gives
            // code 404, msg "not found" and succ false.
            if (this.code == STATUS_FAIL && this.data instanceof JSONObject) {
                JSONObject dataJson = (JSONObject) this.data;
                this.code = dataJson.optInt("code", this.code);
                this.msg = dataJson.optString("msg", this.msg);
            }
        } else {
            // A false status, or a resp that is not a JSONObject, is stored unchanged as data,
            // with code 200 and succ true.
            this.succ = true;
            this.code = STATUS_SUCC;
            this.data = resp;
        }
    }
}
