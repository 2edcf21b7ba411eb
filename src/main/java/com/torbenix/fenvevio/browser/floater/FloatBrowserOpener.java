/*
 * Routes numbered action requests to one shared floating browser window, which lives in the static
 * field below and is replaced on every create. A request's JSON "action" value chooses the step:
 * create builds a new window, first destroying any old one, then sizes, places and loads it. Every
 * other action runs only while a window exists and returns false otherwise. Most steps report
 * success as a boolean. The frame query returns a JSON object instead, and a script call can later
 * send its value back through LuaCall using the caller's callback id.
 */
package com.torbenix.fenvevio.browser.floater;

import android.text.TextUtils;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.browser.BrowserWebView;
import com.torbenix.fenvevio.browser.floater.live.LiveFloatWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatBrowserOpener {
    public static final String TAG = "BrowserOpener";
    /**
     * The single live window that every action works on; null when none exists, set by floatCreate
     * and cleared by floaterDestroy.
     */
    public static FloatBrowserWindow browserFloater;

    public static final int ACTION_CREATE = 1;
    public static final int ACTION_SHOW = 2;
    public static final int ACTION_HIDE = 3;
    public static final int ACTION_DESTROY = 4;
    public static final int ACTION_OPEN_URL = 5;
    public static final int ACTION_RELOAD = 6;
    public static final int ACTION_SIZE = 7;
    public static final int ACTION_POSITION = 8;
    public static final int ACTION_DRAGABLE = 9;
    public static final int ACTION_CALL_JS = 10;
    public static final int ACTION_FRAME = 11;
    public static final int ACTION_SET_FRAME = 12;
    
    /**
     * Uses callback id -1, so a script run through this overload never sends its value back,
     * because floaterCallJS only replies for ids above zero.
     */
    public static Object operate(JSONObject params, byte[] data) {
    	return operate(-1, params, data);
    }

    /**
     * Returns a Boolean for most actions and a JSONObject for ACTION_FRAME. A missing or unknown
     * "action" (default 0) falls through to false.
     */
    public static Object operate(int callbackId, JSONObject params, byte[] data) {
    	boolean result = false;
        int action = params.optInt("action",0);
        // Create is checked before the null guard because it is the only action that works without
        // a window, and it tears down any window already open so only one exists at a time.
        if (ACTION_CREATE == action) {
            if (null != browserFloater) {
                floaterDestroy();
            }
            return floatCreate(params);
        }

        if (null == browserFloater) {
            return result;
        }

        switch (action) {
		case ACTION_SHOW:
			return floaterShow();
		case ACTION_HIDE:
			return floaterHide();
		case ACTION_DESTROY:
			return floaterDestroy();
		case ACTION_OPEN_URL:
			return floaterOpenUrl(params);
		case ACTION_RELOAD:
			return floaterReload();
		case ACTION_DRAGABLE:
			return floaterSetDragable(params);
		case ACTION_CALL_JS:
			return floaterCallJS(callbackId, params);
		case ACTION_FRAME:
			return floaterGetFrame();
		case ACTION_SIZE:
			return floatResize(params);
		case ACTION_POSITION:
			return floatReposition(params);
		case ACTION_SET_FRAME:
		    return floatSetFrame(params);
		default:
			break;
		}

        return result;
    }
    
    /**
     * The same request object supplies several parts: "window_type" picks the class, "params"
     * configures the window, "size" and "pos" hold nested geometry, and the top-level "url" is
     * loaded last. For example, {"action":1,"window_type":"live","url":"..."} builds a
     * LiveFloatWindow, since the type match ignores case.
     */
    private static boolean floatCreate(JSONObject params){
        boolean result = false;
        if(null != params){
        	String type = params.optString("window_type", "DEFAULT");
        	JSONObject floatParams = params.optJSONObject("params");
        	if("LIVE".equalsIgnoreCase(type)){
        		browserFloater = new LiveFloatWindow(FenveVio.getInstance().getCtx(),floatParams);
        	}else{
        		browserFloater = new FloatBrowserWindow(FenveVio.getInstance().getCtx(),floatParams);
        	}
            // If the WebView's render process dies, the whole window is torn down and true is
            // returned from the listener.
            browserFloater.setRenderProcessGoneListener(new BrowserWebView.RenderProcessGoneListener() {
                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    floaterDestroy();
                    return true;
                }
            });
            floatResize(params.optJSONObject("size"));
            floatReposition(params.optJSONObject("pos"));
            // The navbar close button destroys the window instead of only hiding it, so a later
            // show has nothing to act on until a new create.
            browserFloater.getFloater().setCloseAction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					floaterDestroy();
				}
			});
            floaterOpenUrl(params);
            result = true;
        }
        
        return result;
    }
    
    private static boolean floaterShow(){
        boolean result = false;
        if(null != browserFloater){
        	result = browserFloater.show();
        }
        
        return result;
    }
    
    private static boolean floaterHide(){
        boolean result = false;
        if(null != browserFloater){
        	result = browserFloater.hide();
        }
        
        return result;
    }
    
    private static boolean floatResize(JSONObject params){
        boolean result = false;
        // Both keys must be present, but a value that cannot be read as an int becomes 0.
        if((null != browserFloater) && (null != params) && params.has("width") && (params.has("height"))){
        	int width = params.optInt("width",0);
        	int height = params.optInt("height",0);
        	browserFloater.updateSize(width,height);
        	result = true;
        }
        
        return result;
    }
    
    private static boolean floatReposition(JSONObject params){
        boolean result = false;
        if((null != browserFloater) && (null != params) && params.has("x") && (params.has("y"))){
	        int x = params.optInt("x",0);
	        int y = params.optInt("y",0);
	        browserFloater.updatePosition(x,y);
	        result = true;
        }
        
        return result;
    }
    
    private static boolean floatSetFrame(JSONObject params){
        boolean result = false;
        // All four keys are required. Unlike resize and reposition, a partial frame such as
        // {"x":10,"y":20} changes nothing and returns false.
        if((null != browserFloater) && params.has("x") && (params.has("y")) && (params.has("width")) && (params.has("height"))){
        	int x = params.optInt("x",0);
        	int y = params.optInt("y",0);
        	int width = params.optInt("width",0);
        	int height = params.optInt("height",0);
        	browserFloater.updateFrame(x, y, width, height, false);
        	result = true;
        }
        
        return result;
    }
    
    private static boolean floaterDestroy() {
    	// Hides the window before destroying it and then clears the field, so later actions see no
    	// window and return false.
    	floaterHide();
        browserFloater.destroy();
        browserFloater = null;
    	return true;
    }
    
    private static boolean floaterOpenUrl(JSONObject params){
        boolean result = false;
        if((null != browserFloater)){
        	String url = params.optString("url", "");
        	// An absent or empty "url" loads nothing and returns false, which also happens during
        	// create when no url is given.
        	if(!TextUtils.isEmpty(url)){
        		browserFloater.loadUrl(url);
        		result = true;
        	}
        }
    	
        return result;
    }
    
    private static boolean floaterReload(){
        boolean result = false;
        if(null != browserFloater){
        	browserFloater.reload();
        	result = true;
        }
        
        return result;
    }
    
    private static boolean floaterSetDragable(JSONObject params){
        boolean result = false;
        if((null != browserFloater) && (null != params)){
        	// Passes along whether the key was present, so the window can tell a missing
        	// "draggable" apart from an explicit false.
        	boolean keyExist = params.has("draggable");
        	boolean dragable = params.optBoolean("draggable",false);
        	browserFloater.getFloater().setDragable(dragable, keyExist);
        	result = true;
        }
        
        return result;
    }
    
    /**
     * The frame array is read as x, y, width, height. The caller gets an empty object when there
     * is no window or the array holds fewer than four values.
     */
    private static JSONObject floaterGetFrame(){
    	JSONObject result = new JSONObject();
        if((null != browserFloater)){
        	int[] frame = browserFloater.getFrame();
        	if(frame.length >= 4){
        		try {
					result.put("x", frame[0]);
					result.put("y", frame[1]);
					result.put("width", frame[2]);
					result.put("height", frame[3]);
				} catch (Exception e) {
				}
        	}
        }
        return result;
    }

    /**
     * Returns true as soon as the script is handed to the window, not when it finishes. The reply
     * comes later, wrapped as {"result": value}, and only if the value is non-null and the
     * callback id is positive.
     */
    private static boolean floaterCallJS(final int callbackId, JSONObject params){
        boolean result = false;
        if((null != browserFloater) && params.has("script")){
            String script = params.optString("script");
            browserFloater.callJS(script, new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                if (value != null && callbackId > 0) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("result", value);
                    } catch (JSONException e) {
                    }
                    LuaCall.onAsyncCallResponse(callbackId, result, null);
                }
            }
            });
            result = true;
        }
        
        return result;
    }
}
