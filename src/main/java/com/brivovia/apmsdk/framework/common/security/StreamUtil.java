package com.brivovia.apmsdk.framework.common.security;

import java.io.Closeable;

/**
 * The payment StreamUtil (io, readText) under this name, plus a quiet close.
 */
public class StreamUtil extends com.brivovia.payment.lib.security.StreamUtil {

    /**
     * Closes c if it is not null; a failure to close is printed and otherwise ignored.
     */
    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
