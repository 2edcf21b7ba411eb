/*
 * Turns a LuaResponse into onSuccess or onFail. Codes other than 200 go to onFail with the
 * response's code and message; otherwise data is passed on as V.
 */
package com.torbenix.fenvevio.lua.channel.callback;

import com.torbenix.fenvevio.lua.LuaResponse;

public abstract class SdkCallback<V> extends InvokeCallback<LuaResponse> {


    @Override
    public void onResp(LuaResponse response) {
        try {
            if (response.code != 200) {
                this.onFail(response.code, response.msg);
                return;
            }

            // A ClassCastException from a data type the subclass does not expect becomes
            // onFail(-99, "Type Error"). Any other throwable is only printed.
            this.onSuccess((V) response.data);
        } catch (ClassCastException throwable) {
            this.onFail(-99, "Type Error");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public boolean isRetained() {
        return false;
    }

    public abstract void onFail(int code, String msg);

    public abstract void onSuccess(V value);
}
