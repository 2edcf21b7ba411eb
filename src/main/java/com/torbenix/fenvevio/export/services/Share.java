/*
 * Asks the social module synchronously whether a platform is supported, unboxing the Boolean
 * returned by syncInvoke.
 */
package com.torbenix.fenvevio.export.services;

import com.torbenix.fenvevio.lua.export.ISDK;

public class Share extends Service {
    public Share(ISDK handler) {
        super(handler);
    }
    public boolean isSupport(String platform){
        return handler.syncInvoke("social.fenvevio_social", "is_support_v2", Boolean.class, platform);
    }
}
