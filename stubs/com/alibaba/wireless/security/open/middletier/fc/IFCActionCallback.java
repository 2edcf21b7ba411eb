/* Stand-in for the SecurityGuard risk-challenge callback (see SecurityGuardManager). */
package com.alibaba.wireless.security.open.middletier.fc;

import java.util.HashMap;

public interface IFCActionCallback {
    void onAction(long requestId, FCAction.FCMainAction mainAction, long subAction, HashMap extras);

    void onPreAction(long requestId, boolean shouldProcess);
}
