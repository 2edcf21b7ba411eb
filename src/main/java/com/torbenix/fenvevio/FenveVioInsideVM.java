/*
 * Declares native methods that take a Lua state as a long handle. luaNewState returns such a
 * handle, and the others receive it together with an asset manager, or with a module name,
 * callback id, JSON string and bytes.
 */
package com.torbenix.fenvevio;

import android.content.res.AssetManager;

public class FenveVioInsideVM {

    private static FenveVioInsideVM mInstance = new FenveVioInsideVM();
    public static FenveVioInsideVM getInstance(){
        return mInstance;
    }

    private FenveVioInsideVM(){
        
    }

    public static native long luaNewState();
    public static native long ejoySDKinit(long L, AssetManager am);
    public static native void luaClose(long L);
    public static native void luaCallback(long L, String module, int callbackId,
                                                       String jRes, byte[] data);

}
