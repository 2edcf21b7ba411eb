/* Stand-in for the SecurityGuard risk-challenge component (see SecurityGuardManager). */
package com.alibaba.wireless.security.open.middletier.fc;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;

import java.util.HashMap;

public interface IFCComponent {
    enum ResponseHeaderType {
        KVO
    }

    boolean needFCProcessOrNot(int responseCode, HashMap headers, ResponseHeaderType type) throws SecException;

    void processFCContent(int responseCode, HashMap headers, IFCActionCallback callback, ResponseHeaderType type) throws SecException;

    void setUp(Context context, HashMap<String, Object> params) throws SecException;
}
