/* Stand-in for the SecurityGuard risk-challenge actions (see SecurityGuardManager). */
package com.alibaba.wireless.security.open.middletier.fc;

public class FCAction {
    public enum FCMainAction {
        SUCCESS, FAIL, CANCEL, RETRY, TIMEOUT
    }
}
