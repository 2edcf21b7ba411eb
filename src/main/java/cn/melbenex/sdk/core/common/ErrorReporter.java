package cn.melbenex.sdk.core.common;

import cn.melbenex.sdk.core.SdkConfig;

import com.fenvevio.aclog.log.NGLog;

import java.util.HashMap;
import java.util.Map;

/** Reports an SDK failure as an "sdk.error" event. */
public class ErrorReporter {
    private static final NGLog LOG = NGLog.createNGLog(ErrorReporter.class.getName());

    public static void report(String where, String msg) {
        LOG.w(where + ": " + msg);
        Map<String, Object> params = new HashMap<>();
        params.put("where", where);
        params.put("msg", msg);
        SdkConfig.getInstance().commitEvent("sdk.error", params, 1);
    }
}
