package com.torbenix.fenvevio;

/**
 * Call type of the "js" mode. Messages from the JS side go to Lua as Base64 invokes, and Lua
 * adapter output goes back to the JS handler as well as to the channel handler of LuaCall.
 */
public class JSCall extends LuaCall {
    private JSHandler jsHandler;

    public void setJSHandler(JSHandler handler) {
        this.jsHandler = handler;
    }

    public void onJSMessage(String message) {
        dispatchLuaMessage(message);
    }

    @Override
    void onLuaAdapterOutput(String message) {
        super.onLuaAdapterOutput(message);
        if (this.jsHandler != null) {
            this.jsHandler.sendToJS(message);
        }
    }
}
