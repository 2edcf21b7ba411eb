package com.brivovia.apmsdk.framework.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.framework.log.LogContext;
import com.brivovia.apmsdk.framework.log.info.BaseInfo;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON formatter whose entries carry the message under getType() and the fields of the detail.
 */
public abstract class MessageDetailLogFormatter extends JsonLogFormatter {

    public MessageDetailLogFormatter(int logType) {
        super(logType);
    }

    /** Key of the message in each entry. */
    protected abstract String getType();

    @Override
    protected JSONObject formatBaseParams(LogContext.SystemProxy proxy) {
        return new BaseInfo().formatBaseInfo(proxy);
    }

    /**
     * Puts each field of a detail like "rs=succ&url=http%3A%2F%2Fa" into json (values URL-decoded,
     * so url becomes "http://a"). Parts without "=" or with an empty key are skipped.
     */
    protected void splitDetailLog(String detail, JSONObject json) throws JSONException {
        if (TextUtils.isEmpty(detail)) {
            return;
        }
        for (String part : detail.split("&")) {
            int eq = part.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = part.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // not URL-encoded: kept as it is
            }
            json.put(part.substring(0, eq), value);
        }
    }
}
