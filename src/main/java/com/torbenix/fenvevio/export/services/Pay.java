/*
 * Pay forwards product lookup and purchase requests to the lua module fenvevio_gangplank through
 * handler.invoke. Product lookup returns its result through GetProductInfosCallback, which decodes
 * the usual status array. The purchase call takes no callback.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提供关于支付的相关接口，
 * 在 lua 层对应本地引用 “fenvevio_gangplank”
 */
public class Pay extends Service {
    /**
     * Calls go to the lua module "fenvevio_gangplank"; the Java method names differ from some of
     * the lua function names.
     */
    public Pay(ISDK handler) { super(handler); }

    /**
     * The Java name differs from the lua function get_product_list. products is a single string
     * passed through as given.
     */
    public void getProductInfos(String products, GetProductInfosCallback callback) {
        handler.invoke("fenvevio_gangplank","get_product_list",products,callback);
    }

    /**
     * Arguments go to lua in the order product, extArgs, count, payArgs. This call takes no
     * callback.
     */
    public void pay(String product, String extArgs, int count, JSONObject payArgs) {
        handler.invoke("fenvevio_gangplank","pay",product,extArgs,count,payArgs);
    }

    /**
     * Decodes the get_product_list reply: element 0 true leads to onResult with element 1,
     * otherwise onFailure with code and message. onFail gives false, 0 and null.
     */
    public static abstract class GetProductInfosCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean status = data.optBoolean(0);
                JSONObject result = data.optJSONObject(1);

                if (status) {
                    onResult(status,result);
                    return ;
                }
            } catch (Exception e) {
                Log.w("Pay","GetProductInfosCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(data.optBoolean(0),data.optInt(1),data.optString(2));
        }

        @Override
        public final void onFail(int errorCode, String message) { onFailure(false,0,null); }

        /**
         * Returns false, so this callback is marked not retained.
         */
        @Override
        public final boolean isRetained() { return false; }

        public void onFailure(boolean arg0, int arg1, String arg2) {}

        public abstract void onResult(boolean arg0, JSONObject arg1);
    }
}
