package com.torbenix.fenvevio.ejoylog;

import android.text.TextUtils;

/**
 * Payload of a WRITE log model.
 */
class EjoyLogWriteAction {
    int level;
    String tag;
    long logicTime;
    String content;
    long iuin;
    boolean wait;

    // an empty record is not written
    boolean isValid() {
        return !TextUtils.isEmpty(content);
    }
}
