/*
 * Turns decoded ANR log entries read back from log files into the rows of an ANR report.
 * JsonLogFormatter decodes each stored line into a JSONObject and passes the list to
 * formatMyJsonParams. Each output row renames stored keys to report keys and stamps the time of
 * formatting.
 */
package com.brivovia.apmsdk.framework.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.log.LogEvent;
import com.brivovia.apmsdk.framework.log.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// WARN: 这个格式化没有使用父类测评定义的参数
public class ANRLogFormatter extends MessageDetailLogFormatter {

    public ANRLogFormatter() {
        // Passes the numeric report type that JsonLogFormatter writes into every payload's "type"
        // field as a string.
        super(5);
    }

    @Override
    protected String getType() {
        return "";
    }

    @Override
    protected JSONArray formatMyJsonParams(List<JSONObject> srcJsonList) {
        JSONArray array = new JSONArray();

        for (JSONObject entry : srcJsonList) {
            JSONObject json = new JSONObject();
            try {
                json.put("class", entry.opt("class"));
                json.put("level", "anr");
                // The stored errtime, the time the event was logged, becomes ct, while errtime is
                // overwritten two lines down with the moment of formatting.
                json.put("ct", entry.opt("errtime"));
                json.put("stack", entry.opt("msg"));
                json.put("duration", entry.opt("duration"));
                json.put("network", entry.opt("network"));
                json.put("errtime", LogUtil.formatDate(new Date()));
                json.put("runtime", entry.opt("runtime"));
                // In integration mode 1 every row gets a gameid: the stored one if non-empty, else
                // the global CommonVars.GAME_ID; optString yields an empty string for a missing
                // key, so that case also falls back.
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

    // WARN: 本类不是由LogEvent类型构造的
    @Deprecated
    @Override
    protected JSONArray formatMyParams(List<LogEvent> logEntityList) {

        return null;
    }

}
