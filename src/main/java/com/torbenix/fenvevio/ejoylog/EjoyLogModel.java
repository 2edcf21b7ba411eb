/*
 * Pairs a queued log action with its write payload. isValid accepts FLUSH and SCROLL on their own,
 * but accepts WRITE only with a non-null writeAction that is itself valid.
 */
package com.torbenix.fenvevio.ejoylog;

/**
 * 日志单元对象
 */
public class EjoyLogModel {
    enum LogAction {
        WRITE,
        FLUSH,
        SCROLL
    }
    LogAction action;
    EjoyLogWriteAction writeAction;
    boolean isValid() {
        if (action != null) {
            if (action == LogAction.WRITE) {
                if (writeAction != null) {
                    if (writeAction.isValid()) return true;
                }
            }
            if (action == LogAction.FLUSH) return true;
            if (action == LogAction.SCROLL) return true;
        }
        return false;
    }
}
