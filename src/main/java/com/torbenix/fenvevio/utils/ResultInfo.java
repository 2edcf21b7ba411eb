/*
 * Mutable result holder with a success flag, a code, a message and an optional payload of type T.
 * Every constructor chains to the four-argument one. The defaults are failure, code 0, a null
 * message and a null payload. toJSONObject writes succ, code and msg, and adds result_ext only
 * when the payload is a JSONObject.
 */
package com.torbenix.fenvevio.utils;

import org.json.JSONObject;

public class ResultInfo<T> {
    // 是否成功
    public boolean succ;

    // 错误信息说明
    public String msg;

    // 错误代码
    public int code;

    // 附加对象
    public T extObj;

    public ResultInfo() {
        this(false);
    }

    public ResultInfo(boolean succ) {
        this(succ, 0, null);
    }

    public ResultInfo(boolean succ, T obj) {
        this(succ, 0, null, obj);
    }

    public ResultInfo(boolean succ, int code, String msg) {
        this(succ, code, msg, null);
    }

    public ResultInfo(boolean succ, int code, String msg, T Obj) {
        this.succ = succ;
        this.code = code;
        this.msg = msg;
        this.extObj = Obj;
    }

    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();

        JsonUtil.pubObject(result, "succ", succ);
        JsonUtil.pubObject(result, "code", code);
        JsonUtil.pubObject(result, "msg", msg);

        // A payload of any other type is left out of the JSON, though getData still returns it.
        if(extObj instanceof JSONObject) { // 附加对象
            JsonUtil.pubObject(result, "result_ext", extObj);
        }

        return result;
    }

    public T getData() {
        return extObj;
    }

    /**
     * The payload is left as it was, so an earlier payload survives a later failure.
     */
    public void setFailed(int code, String msg) {
        this.succ = false;
        this.code = code;
        this.msg = msg;
    }

    /**
     * Code and message are left as they were, so values from an earlier failure remain after
     * success.
     */
    public void setSucc(T obj) {
        this.succ = true;
        this.extObj = obj;
    }

    public boolean isSucc() {
        return succ;
    }
}
