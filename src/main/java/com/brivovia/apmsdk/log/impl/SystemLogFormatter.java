/*
 * Reshapes already-serialized log entries into the code-log layout. formatMyJsonParams builds a
 * new object for each entry and copies code, class, network and runtime. It moves the old
 * "errtime" into "ct" and stores msg under the key from getType. It turns the numeric level into a
 * text name and stamps errtime with the current date. splitDetailLog adds fields from the detail
 * string. In integration mode 1 a gameid is added, falling back to CommonVars.GAME_ID. The
 * LogEvent-list path returns null.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主流程上面的日志格式化需要类似代码SDK格式的日志
 *
 * @see LogUtil
 */
public class SystemLogFormatter extends MessageDetailLogFormatter {


    public SystemLogFormatter() {
        super(1);
    }


    @Override
    protected String getType() {
        return "msg";
    }

    /**
     * 已弃用，始终返回null
     *
     * @param jsonParamsList
     * @return
     */
    @Override
    @Deprecated
    protected JSONArray formatMyParams(List<LogEvent> jsonParamsList) {
        return null;
    }

    /**
     * 日志使用类似code日志的占位
     *
     * @param jsonArray
     * @return
     */
    @Override
    protected JSONArray formatMyJsonParams(List<JSONObject> jsonArray) {

        JSONArray mjsonArray = new JSONArray();
        for (JSONObject jsonObject : jsonArray) {
            JSONObject tempObject = new JSONObject();
            try {
                tempObject.put("code", jsonObject.opt("code"));
                // The entry's own errtime is kept as "ct" because errtime itself is overwritten
                // below with the time of formatting.
                tempObject.put("ct", jsonObject.opt("errtime"));
                tempObject.put(getType(),jsonObject.opt("msg"));
                tempObject.put("class", jsonObject.opt("class"));
                // optInt yields 0 for a missing level, which maps to "unknown0".
                tempObject.put("level", logLevelToErrorCode(jsonObject.optInt("level")));
                tempObject.put("network", jsonObject.opt("network"));
                tempObject.put("errtime", LogUtil.formatDate(new Date()));
                tempObject.put("runtime", jsonObject.opt("runtime"));
                splitDetailLog(jsonObject.optString("detail"), tempObject);

                //游戏接入兼容
                if(CommonVars.INTEGRATION_MODE==1){
                    // An empty or missing gameid on the entry is replaced with the global
                    // CommonVars.GAME_ID.
                    if(TextUtils.isEmpty(jsonObject.optString("gameid"))){
                        tempObject.put("gameid",CommonVars.GAME_ID);
                    }else{
                        tempObject.put("gameid",jsonObject.optString("gameid"));
                    }
                }

                // An entry whose put throws JSONException is skipped, while the rest of the batch
                // is kept.
                mjsonArray.put(tempObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mjsonArray;
    }

    /**
     * 将日志级别转为对应的格式code：3 为 warning，4 为 error
     *
     * @param loglevel
     * @return
     * @see com.brivovia.apmsdk.log.LogContext
     */
    static String logLevelToErrorCode(int loglevel) {
        // Levels other than 3 and 4 keep this fallback, so level 5 becomes "unknown5".
        String loglevelS = "unknown" + loglevel;
        switch (loglevel) {
            case 3:
                loglevelS = "warning";
                break;
            case 4:
                loglevelS = "error";
                break;
        }
        return loglevelS;
    }

}
