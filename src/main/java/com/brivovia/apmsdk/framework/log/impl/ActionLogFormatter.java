/*
 * Formats user-action logs, type 2, into report rows that key the action message with "acts". Rows
 * come from stored LogEvent objects through the deprecated formatMyParams, or from decoded
 * JSONObject lines through formatMyJsonParams, which JsonLogFormatter.format calls when uploading
 * a log file array. Both rename stored fields to report fields and hand the detail string to the
 * parent's splitDetailLog together with the row. Both also fill gameid in integration mode 1.
 */
package com.brivovia.apmsdk.framework.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.common.utils.NetWorkInfoUtil;
import com.brivovia.apmsdk.framework.log.LogEvent;
import com.brivovia.apmsdk.framework.log.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionLogFormatter extends MessageDetailLogFormatter {

    public ActionLogFormatter() {
        super(2);
    }

    @Override
    protected String getType() {
        // Also used as the JSON key for the action message in each row.
        return "acts";
    }

    @Deprecated
    @Override
    protected JSONArray formatMyParams(List<LogEvent> logEntityList) {
        JSONArray array = new JSONArray();

        for (LogEvent logEntity : logEntityList) {
            JSONObject json = new JSONObject();
            try {
                json.put("code", logEntity.getCode());
                json.put("ct", logEntity.getLogTime());
                json.put(getType(), logEntity.getMsg());
                json.put("detail", logEntity.getDetail());
                json.put("class", logEntity.getClassName());
                json.put("network", logEntity.getNetwork());
                json.put("errtime", LogUtil.formatDate(new Date()));

                // Runs after the plain fields are set, so any key splitDetailLog puts under the
                // same name replaces the value set above.
                splitDetailLog(logEntity.getDetail(), json);
                // The event is mutated: an empty game id is replaced by CommonVars.GAME_ID on the
                // LogEvent itself before it is written.
                if (CommonVars.INTEGRATION_MODE == 1) {
                    if (TextUtils.isEmpty(logEntity.getGameId())) {
                        logEntity.setGameId(CommonVars.GAME_ID);
                    }
                    json.put("gameid", logEntity.getGameId());
                }

                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }

    @Override
    protected JSONArray formatMyJsonParams(List<JSONObject> srcJsonList) {
        JSONArray array = new JSONArray();

        for (JSONObject entry : srcJsonList) {
            JSONObject json = new JSONObject();
            try {
                json.put("code", entry.opt("code"));
                // Stored errtime becomes ct; errtime is then reset to the current time.
                json.put("ct", entry.opt("errtime"));
                json.put(getType(), entry.opt("msg"));
                json.put("class", entry.opt("class"));
                json.put("network", entry.opt("network"));
                json.put("errtime", LogUtil.formatDate(new Date()));
                // apn is built at formatting time, not read from the entry: NETWORK_TYPE followed
                // by the subtype name in parentheses, so values A and B give "A(B)".
                json.put("apn", CommonVars.NETWORK_TYPE + "(" + NetWorkInfoUtil.getSubTypeName(CommonVars.context) + ")");
                json.put("runtime", entry.opt("runtime"));
                // optString returns a string even for a missing detail, so splitDetailLog never
                // receives a Java null here.
                splitDetailLog(entry.optString("detail"), json);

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
