/*
 * Stand-in for the Alibaba SecurityGuard client (com.alibaba.wireless.security.open), which is not
 * served by any registry and needs its native engine. Only the members the collector calls. There
 * is no engine here, so initialize() fails and no component is handed out.
 */
package com.alibaba.wireless.security.open;

import android.content.Context;

public class SecurityGuardManager {

    /** initialize() result when the native security engine is missing. */
    public static final int ERROR_NO_ENGINE = 103;

    public interface Initializer {
        int initialize(Context context) throws SecException;
    }

    private static final Initializer INITIALIZER = new Initializer() {
        @Override
        public int initialize(Context context) {
            return ERROR_NO_ENGINE;
        }
    };

    private SecurityGuardManager() {
    }

    public static Initializer getInitializer() {
        return INITIALIZER;
    }

    public static SecurityGuardManager getInstance(Context context) throws SecException {
        throw new SecException("security engine not initialized", ERROR_NO_ENGINE);
    }

    public <T> T getInterface(Class<T> cls) throws SecException {
        throw new SecException("security engine not initialized", ERROR_NO_ENGINE);
    }
}
