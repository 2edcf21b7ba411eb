/*
 * Exposes three callbacks to JavaScript in a WebView: order results, leaving the page, and
 * scrolling to the top. Each method forwards to the callback supplied at construction.
 */
package com.brivovia.payment.biz;

import android.text.Html;
import android.webkit.JavascriptInterface;

import com.brivovia.payment.imp.ABSCallBack;

import org.json.JSONObject;

public class BackToAndroid {

    private ABSCallBack exit, recallCP, scroll;

    public BackToAndroid(ABSCallBack exit, ABSCallBack recallCP, ABSCallBack scroll) {
        this.exit = exit;
        this.recallCP = recallCP;
        this.scroll = scroll;
    }
    
    @JavascriptInterface
    public void setOrderData(final String orderDate) {
        
        // Html.fromHtml strips markup and decodes entities so the text can be parsed as JSON.
        String string = Html.fromHtml(orderDate).toString();
        
        try {
            JSONObject object = new JSONObject(string);
            JSONObject data = object.getJSONObject("data");
            recallCP.call(data.getString("order_status"));
        }catch (Exception e) {
            // Any parse failure or missing field calls the callback with no arguments instead of a
            // status.
            recallCP.call();
        }
    }

    @JavascriptInterface
    public void backToGame() {
        exit.call();
    }

    @JavascriptInterface
    public void scrollToTop() {
        try {
            // Exceptions from the scroll callback are caught here so they do not propagate back to
            // the JavaScript call.
            scroll.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
