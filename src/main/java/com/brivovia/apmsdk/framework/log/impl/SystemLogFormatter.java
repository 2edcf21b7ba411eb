/*
 * Formats general system logs, type 1, from decoded JSONObject lines into report rows, turning the
 * numeric level into a word and keying the message as "msg". JsonLogFormatter calls
 * formatMyJsonParams after decoding the stored lines; rows are built only on that path.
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

public class SystemLogFormatter extends MessageDetailLogFormatter {

    /**
     * Maps 3 to "warning" and 4 to "error"; any other level becomes "unknown" plus the number, so
     * 6 gives "unknown6".
     */
    static String logLevelToErrorCode(int logLevel) {
        switch (logLevel) {
            case 3:
                return "warning";
            case 4:
                return "error";
        }

        return "unknown" + logLevel;
    }

    public SystemLogFormatter() {
        super(1);
    }

    @Override
    protected String getType() {
        return "msg";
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
                json.put("code", entry.opt("code"));
                // Stored errtime becomes ct, and errtime is reset below to the formatting time.
                json.put("ct", entry.opt("errtime"));
                json.put(getType(), entry.opt("msg"));
                json.put("class", entry.opt("class"));
                // optInt returns 0 when level is missing or not numeric, which yields "unknown0".
                json.put("level", logLevelToErrorCode(entry.optInt("level")));
                json.put("network", entry.opt("network"));
                json.put("errtime", LogUtil.formatDate(new Date()));
                json.put("runtime", entry.opt("runtime"));

                if (CommonVars.INTEGRATION_MODE == 1) {
                    if (!TextUtils.isEmpty(entry.optString("gameid"))) {
                        json.put("gameid", entry.optString("gameid"));
                    } else {
                        json.put("gameid", CommonVars.GAME_ID);
                    }
                }

                // Runs after every other field is set, so a key splitDetailLog writes under the
                // same name replaces that field.
                splitDetailLog(entry.optString("detail"), json);

                array.put(json);
            } catch (JSONException e) {
                // An entry whose put throws is skipped; the others are still added.
                e.printStackTrace();
            }
        }

        return array;
    }
}
