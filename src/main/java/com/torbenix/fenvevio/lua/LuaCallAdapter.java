/*
 * Implements ISDK by forwarding both invocation kinds to a JavaChannel built from the given
 * config, and registers that channel as the handler on the LuaCall held by the SDKCall singleton.
 */
package com.torbenix.fenvevio.lua;

import android.util.Log;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.SDKCall;
import com.torbenix.fenvevio.lua.channel.Channel;
import com.torbenix.fenvevio.lua.channel.JavaChannel;
import com.torbenix.fenvevio.lua.export.ISDK;

import java.util.HashMap;

@SuppressWarnings("unused")
public class LuaCallAdapter implements ISDK {
    private static final String TAG = "LuaCallAdapter";
    private final Channel mChannel;
    /**
     * @param config 传给JavaChannel的配置
     */
    public LuaCallAdapter(HashMap<String, String> config) {
        mChannel = new JavaChannel(config);
        //注册Channel回调处理
        LuaCall luaCall = (LuaCall) SDKCall.getIntance().getSDKCall();
        luaCall.setHandler(mChannel);
    }

    @Override
    public <T> T syncInvoke(String object, String method, Class<T> type, Object... params) {
        if (mChannel == null) {
            Log.w(TAG, "请先初始化");
            return null;
        }
        return mChannel.syncInvoke(object, method, type, params);
    }

    @Override
    public boolean invoke(String object, String method, Object... params) {
        if (mChannel == null) {
            Log.w(TAG, "请先初始化");
            return false;
        }
        return mChannel.invoke(object, method, params);
    }
}
