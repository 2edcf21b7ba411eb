package cn.melbenex.sdk.core.common;

import java.util.UUID;

public class RuntimeInfo {
    /** Id of this run of the process. */
    private static final String RUN_ID = UUID.randomUUID().toString();

    public static String getRunId() {
        return RUN_ID;
    }
}
