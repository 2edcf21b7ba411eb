/*
 * Formats crash logs, type 4, into rows whose crash text goes under the "stack" key. The text
 * comes from the stored msg or, for classes containing "JNI", from the file that msg names.
 * JsonLogFormatter decodes the stored lines into JSONObjects and passes them to
 * formatMyJsonParams, the only path that builds rows.
 */
package com.brivovia.apmsdk.framework.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.common.utils.FileUtil;
import com.brivovia.apmsdk.framework.log.LogEvent;
import com.brivovia.apmsdk.framework.log.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// WARN: 这个格式化没有使用父类测评定义的参数
public class FatalLogFormatter extends MessageDetailLogFormatter {

    public FatalLogFormatter() {
        super(4);
    }

    @Override
    protected String getType() {
        return "stack";
    }

    @Deprecated
    @Override
    protected JSONArray formatMyParams(List<LogEvent> logEntityList) {

        return null;
    }

    @Override
    protected JSONArray formatMyJsonParams(List<JSONObject> srcJsonList) {
        JSONArray array = new JSONArray();

        for (JSONObject entry : srcJsonList) {
            JSONObject json = new JSONObject();

            try {

                // getString makes class required: an entry without it throws JSONException and is
                // skipped by the catch below, unlike the optional fields.
                String className = entry.getString("class");
                json.put("class", className);
                json.put("level", "fatal");
                json.put("ct", entry.opt("errtime"));

                // For a JNI class msg must be present too, since getString throws otherwise; the
                // file content, not the path, is stored as the stack.
                if (className.contains("JNI")) {
                    // native crash: msg holds the path of the dump file
                    String detail;
                    detail = FileUtil.readbyteFiletoString(entry.getString("msg"));
                    json.put(getType(), detail);
                } else {
                    json.put(getType(), entry.opt("msg"));
                }

                json.put("network", entry.opt("network"));
                // ct keeps the logged time while errtime is overwritten with the formatting time.
                json.put("errtime", LogUtil.formatDate(new Date()));
                json.put("runtime", entry.opt("runtime"));
                if (CommonVars.INTEGRATION_MODE == 1) {
                    if (!TextUtils.isEmpty(entry.optString("gameid"))) {
                        json.put("gameid", entry.optString("gameid"));
                    } else {
                        json.put("gameid", CommonVars.GAME_ID);
                    }
                }

                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }
}
