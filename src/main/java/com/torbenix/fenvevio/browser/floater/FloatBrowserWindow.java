/*
 * A floating window that hosts a web view, reports its own life and page events to a Lua layer,
 * and moves itself for the soft keyboard and screen rotation. The window, its touch listeners and
 * a keyboard callback are all set up when the draggable view is created. A broadcast receiver for
 * configuration changes handles rotation: it maps the current frame into the new screen size, or
 * restores the frame last used in that orientation. Every frame change, show, hide, close, click
 * and page load is sent through luaEventCallback under the EJOY_FLOATER_EVENT name with a numeric
 * code and a JSON payload.
 */
package com.torbenix.fenvevio.browser.floater;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.webkit.ValueCallback;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.androidcompact.EjoyLocalBroadcastCompat;
import com.torbenix.fenvevio.browser.AndroidBug5497Workaround;
import com.torbenix.fenvevio.browser.BrowserWebView;
import com.torbenix.fenvevio.floater.EjoyFloatWindow;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.LogUtil;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatBrowserWindow extends EjoyFloatWindow implements OnClickListener, OnTouchListener {
    
    private static final String TAG = "FloatBrowserWindow";
    /**
     * Static, so it is shared by every instance of this class; getFloater, getWebView and isValid
     * all read this one field.
     */
    private static FloatBrowserView floatWebview;
    // EJOY_FLOATER_EVENT code
    public static final int EVENT_SHOW = 101;
    public static final int EVENT_HIDE = 102;
    public static final int EVENT_CLOSE = 103;
    public static final int EVENT_SIZE_CHANGED = 104;
    public static final int EVENT_POSITION_CHANGED = 105;
    public static final int EVENT_CLICK = 201;
    // custom event code
    public static final int EVENT_PAGE_START = 301;
    public static final int EVENT_PAGE_FINISH = 302;
    // lua event name
    private static final String EJOY_FLOATER_EVENT = "EJOY_FLOATER_EVENT";

    private static final String KEY_WINDOW_WIDTH = "width";
    private static final String KEY_WINDOW_HEIGHT = "height";
    private static final String KEY_WINDOW_ORIENTATION = "orientation";
    // frame type
    private static final int FRAME_TYPE_FIXED = 1; //屏幕坐标
    private static final int FRAME_TYPE_PCT = 1 << 1; //百分比坐标

    private static final int FRAME_TYPE_ALIGN = 1 << 2; //锚点坐标

    /**
     * Alignment values are distinct bits, so several can be ORed into one mask, in the same way as
     * the frame type bits above.
     */
    private static final int FRAME_ALIGN_LEFT = 1;
    private static final int FRAME_ALIGN_TOP = 1 << 1;
    private static final int FRAME_ALIGN_RIGHT = 1 << 2;
    private static final int FRAME_ALIGN_BOTTOM = 1 << 3;

    private OnClickListener clickListener;
    private int mlastPositionY = 0;
    /**
     * Stays 0 until the first rotation broadcast; the code and its comments treat 1 as portrait
     * and 2 as landscape.
     */
    private int currentOrientation = 0;
    private boolean isAutoHide = false;
    private AndroidBug5497Workaround bugHelper;
    private BroadcastReceiver mBrowserReceiver;
    private boolean isAuthScaling = false;
    /**
     * The last frame held in each orientation as {x, y, width, height}; -1 entries mean nothing is
     * saved.
     */
    private int[] lastPorFrame;
    private int[] lastLanFrame;

    public FloatBrowserWindow(Context ctx, JSONObject options) {
        super(ctx, options);

        // getFloater returns the static view, which must already be set here or this call throws a
        // NullPointerException.
        getFloater().setOptions(options);
        // The check is false for a null options object, which leaves auto-hide and scaling off.
        if (options instanceof JSONObject) {
            isAutoHide = options.optBoolean("disable_outside_touch", false);
            int frametype = options.optInt("frame_type", 0);
            // The percentage bit is tested on its own, so other bits in the mask do not matter;
            // for example, frame_type 3 gives 3 & 2 = 2 and turns scaling on.
            isAuthScaling = (frametype & FRAME_TYPE_PCT) > 0;
        }
        // Both fields start out pointing at the same array, but later saves always assign fresh
        // arrays, so the two never share writes.
        lastLanFrame = lastPorFrame = new int[]{-1, -1, -1, -1};
    }

    @SuppressLint({ "NewApi" })
    @Override
    protected FloatBrowserView initialDragableView(Context ctx) {
        floatWebview = new FloatEventBrowserView(ctx);
        floatWebview.setOnClickListener(this);
        floatWebview.setOnTouchListener(this);
        
        // Holds the y the window had before the keyboard pushed it up, so that keyboardHide can
        // put it back.
        AndroidBug5497Workaround.Callback keyboardCallback = new AndroidBug5497Workaround.Callback() {

            private int _lastFrameY = -1;
            public void keyboardShow(int height) {
                // While a saved y is held, further keyboard shows are ignored. Only a y of 0 or
                // above counts as saved, which is also the condition keyboardHide checks.
                if (_lastFrameY >= 0) return;
                int screenW = DeviceInfoUtil.getScreenWidth(FenveVio.getInstance().getCtx());
                int screenH = DeviceInfoUtil.getScreenHeight(FenveVio.getInstance().getCtx());
                int currentScreenW = screenW;
                int currentScreenH = screenH;
                // The screen size is swapped to match the orientation last broadcast; for example,
                // a 1920x1080 reading while in portrait becomes W=1080, H=1920.
                if ((currentOrientation == 1 && currentScreenW > currentScreenH) || (currentOrientation == 2 && currentScreenH > currentScreenW)) {
                    currentScreenW = screenH;
                    currentScreenH = screenW;
                }
                int availableH = currentScreenH - height;
                // With H=1920 and a keyboard of 800, 1120 pixels are left and the window moves;
                // under 200 it returns without saving y, so a later hide leaves the window where
                // it is.
                if (availableH < 200) return;

                int[] frame = getFrame();
                _lastFrameY = frame[1];
                // The window is moved so that its new y is the keyboard top minus its own
                // height. Width, height and x are kept.
                updateFrame(frame[0], height- frame[3], frame[2], frame[3], !protectedBoard);
            }
            // Only restores when keyboardShow actually moved the window, then clears the saved y
            // so the next show can move it again.
            public void keyboardHide(int height) {
                if (_lastFrameY >= 0) {
                    int[] frame = getFrame();
                    updateFrame(frame[0], _lastFrameY, frame[2], frame[3], protectedBoard);
                    _lastFrameY = -1;
                }
            }
            public void keyboardMaybeChange(Rect r, int hs, int ys) {

            }
        };
        // Without an application context no rotation receiver is registered, and the window will
        // not adapt to orientation changes.
        if (FenveVio.getInstance().getCtx() != null) {
           IntentFilter filter = new IntentFilter("com.torbenix.fenvevio.broadcast.configChanged");
           filter.addAction("com.torbenix.fenvevio.broadcast.configChanged");
           // The receiver is built only once per window, but it is registered each time this
           // method runs.
           if (mBrowserReceiver == null) {
               mBrowserReceiver = new BroadcastReceiver() {

                   @SuppressLint("NewApi")
                   public void onReceive(Context receiverContext, Intent appIntent) {
                       // The pre-keyboard position is restored and the keyboard closed before
                       // rotating, so the frame being mapped is not the raised one.
                       keyboardCallback.keyboardHide(0);
                       hideIME();
                       if (floatWebview == null) {
                           LogUtil.w(TAG, "receive and floatWebview is null, do nothing");
                           return;
                       }
                       String action = appIntent.getAction();
                       if (TextUtils.isEmpty(action)) {
                           LogUtil.w(TAG, "action is not recognized, do nothing");
                           return;
                       }
                       try {
                           int orientation = appIntent.getIntExtra(KEY_WINDOW_ORIENTATION, 0);
                           // The orientation extra defaults to 0, so a broadcast without it is
                           // ignored until some orientation has been set.
                           if (orientation == currentOrientation) {
                               LogUtil.d(TAG, "orientation not change");
                               return; //no change, nothing to do.
                           }
                           currentOrientation = orientation;

                           int[] frame = getFrame();
                           if (frame.length < 4) return;

                           int currentScreenW = DeviceInfoUtil.getScreenWidth(receiverContext);
                           int currentScreenH = DeviceInfoUtil.getScreenHeight(receiverContext);
                           // Makes the width and height match the new orientation, since the
                           // reported screen size may still be in the old one.
                           if (currentOrientation == 1) {
                               if(currentScreenW > currentScreenH) { // portrait: width <= height
                                   int tmpVal = currentScreenW;
                                   currentScreenW = currentScreenH;
                                   currentScreenH = tmpVal;
                               }
                           } else {
                               if(currentScreenH > currentScreenW) { // landscape: width >= height
                                   int tmpVal = currentScreenH;
                                   currentScreenH = currentScreenW;
                                   currentScreenW = tmpVal;
                               }
                           }
                           int x = frame[0];
                           int y = frame[1];
                           int width = frame[2];
                           int height = frame[3];

                           // Holds the frame saved for the orientation being entered, while the
                           // frame just left is saved for the other one; for example, on entering
                           // landscape the current portrait frame goes into lastPorFrame.
                           int[] tmpLastLanFrame;
                           if (currentOrientation == 2) { // landscape
                               tmpLastLanFrame = lastLanFrame;
                               lastPorFrame = new int[]{x, y, width, height};
                           } else {  // Portrait
                               tmpLastLanFrame = lastPorFrame;
                               lastLanFrame = new int[]{x, y, width, height};
                           }

                           // These give the screen size in the orientation being left. In portrait
                           // with W=1080 and H=1920, _width is 1920 and _height is 1080.
                           int _width = currentOrientation == 1 ?
                                   (currentScreenW > currentScreenH ? currentScreenW : currentScreenH) :
                                   (currentScreenW > currentScreenH ? currentScreenH : currentScreenW);
                           int _height = currentOrientation == 1 ?
                                   (currentScreenW > currentScreenH ? currentScreenH : currentScreenW) :
                                   (currentScreenW > currentScreenH ? currentScreenW : currentScreenH);

                           int newCoordY = _height;
                           int newCoordX = _width;
                           // A saved frame is used only if both x and y are above 0, so a saved x
                           // or y of 0 is mapped again. Otherwise the position is scaled and
                           // rounded: x=960 out of 1920 becomes 0.5 + 960 / 1920 * 1080 = 540.5,
                           // or 540.
                           if (tmpLastLanFrame[0] > 0 && tmpLastLanFrame[1] > 0) {
                               x = tmpLastLanFrame[0];
                               y = tmpLastLanFrame[1];
                           } else {
                               x = (int)(0.5 + (x / (float)newCoordX * currentScreenW));
                               y = (int)(0.5 + (y / (float)newCoordY * currentScreenH));
                           }

                           // 如果存在动态分辨率自适应需求，则按屏幕宽高比例调整大小
                           if (isAuthScaling) {
                               // Scaling truncates instead of rounding. Without scaling, the saved
                               // size for the new orientation is used when there is one, and
                               // otherwise the old size is kept.
                               width = (int)((width / (float)newCoordX * currentScreenW));
                               height = (int)((height / (float)newCoordY * currentScreenH));
                           } else if (tmpLastLanFrame[0] > 0 && tmpLastLanFrame[1] > 0) {
                               width = tmpLastLanFrame[2];
                               height = tmpLastLanFrame[3];
                           }

                           // Goes through this class's updateFrame, so position and size events
                           // fire for the rotation too.
                           updateFrame(x, y, width, height, !protectedBoard);
                           
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
               };
           }
           EjoyLocalBroadcastCompat.registerReceiver(FenveVio.getInstance().getCtx(), 
                   mBrowserReceiver, filter);
        }
        // Created once per window and destroyed in destroy.
        if (bugHelper == null) {
            bugHelper = AndroidBug5497Workaround.assistActivity(FenveVio.getInstance().getCtx(), keyboardCallback);
        }
        return floatWebview ;
    }
    
    @SuppressLint("NewApi")
    @Override
    protected LayoutParams initialWindowLayoutParms() {
        LayoutParams params = super.initialWindowLayoutParms();
        // Anchors the window at the top left, so frame x and y are offsets from the screen's
        // top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Replaces, not adds to, the flags from the superclass. Watching outside touches is what
        // lets onTouch get ACTION_OUTSIDE, and not being touch modal lets touches outside reach
        // the windows behind.
        params.flags = LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                LayoutParams.FLAG_NOT_TOUCH_MODAL;

        removeAnimation(params);
        return params;
    }

    @SuppressLint("NewApi")
    private void removeAnimation(LayoutParams params) {
        try {
            // Both fields are found by reflection at run time; the constant is read from a static
            // field, so the object passed in is ignored.
            Class<?> clazz = Class.forName("android.view.WindowManager$LayoutParams");
            Field field = clazz.getField("privateFlags");
            Field field2 = clazz.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION");
            int privateFlags = field.getInt(params);
            int PRIVATE_FLAG_NO_MOVE_ANIMATION = field2.getInt(params);
            field.setInt(params, privateFlags | PRIVATE_FLAG_NO_MOVE_ANIMATION); // disable move animation
        } catch (Throwable ignore) {
            // Any failure, such as a missing field, leaves the params as they were, so the window
            // still works but keeps the move animation.
            ignore.printStackTrace();
        }
    }

    protected FloatBrowserView getFloater() {
        return floatWebview;
    }
    
    /**
     * Every web view operation below checks this first, so calls made before the view exists or
     * after it is cleared do nothing.
     */
    protected boolean isValid() {
        return floatWebview != null && (getWebView() instanceof BrowserWebView);
    }
    
    protected BrowserWebView getWebView() {
        return floatWebview != null ? floatWebview.webview : null;
    }

    /**
     * get floatwindow size
     * @return int[] { 0:width, 1:height }
     */
    public final int[] getSize() {
        // A frame shorter than four entries gives {0, 0} rather than an exception; getPosition
        // does the same.
        int[] frame = getFrame();
        if (frame.length >= 4)
            return new int[] {frame[2],frame[3]};
        return new int[2];
    }

    /**
     * get floatwindow position
     * @return int[] { 0:x, 1:y }
     */
    public final int[] getPosition() {
        int[] frame = getFrame();
        if (frame.length >= 4)
            return new int[] {frame[0],frame[1]};
        return new int[2];
    }

    @Override
    public void updateFrame(int x, int y, int width, int height, boolean protectedBoard) {
        // The old frame is read before the superclass applies the new one, so the comparisons
        // below see the old and new values.
        int[] oldFrame = getFrame();
        super.updateFrame(x, y, width, height, protectedBoard);
        // Built after the update, so the events carry the new frame. Both events share this same
        // object.
        JSONObject json = buildFrameJson();
        // Moving from (0,0) to (10,0) at the same size fires only a position event; a change to
        // both fires two events.
        if (oldFrame[0] != x || oldFrame[1] != y) {
            luaEventCallback(EVENT_POSITION_CHANGED, json);
        }
        if (oldFrame[2] != width || oldFrame[3] != height) {
            luaEventCallback(EVENT_SIZE_CHANGED, json);  // resize
        }
        
    }
    
    @Override
    public boolean show() {
        // The event is sent whatever show returned; hide does the same.
        boolean success = super.show();
        luaEventCallback(EVENT_SHOW, null);
        return success;
    }

    @Override
    public boolean hide() {
        boolean success = super.hide();
        luaEventCallback(EVENT_HIDE, null);
        return success;
    }

    public void reload() {
        if (isValid()){
            getWebView().reload();
        }
    }
    
    public void loadUrl(String url) {
        if (isValid()){
            getWebView().loadUrl(url);
        }
    }

    @Override
    public void destroy() {
        // Teardown runs keyboard helper, receiver, web view, then the superclass. The close event
        // comes last and still works, because luaEventCallback is static and uses no instance
        // state.
        if (bugHelper != null) {
            bugHelper.destroy();
        }
        EjoyLocalBroadcastCompat.unregisterReceiver(FenveVio.getInstance().getCtx(), mBrowserReceiver);
        if (isValid()) {
            getWebView().destroy();
        }
        super.destroy();
        luaEventCallback(EVENT_CLOSE, null);
    }
    
    /**
     * call js function
     * @param js javascript code snippet
     * @param cb callback function
     */
    public void callJS(String js, ValueCallback cb) {
        // Empty or null scripts are dropped before they reach the web view, and so is any call
        // while the view is not valid.
        if (!isValid() || TextUtils.isEmpty(js)){
            return;
        }
        getWebView().callJS(js, cb);
    }
    
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null)
            clickListener.onClick(v);
        // Sent after the optional listener, and sent whether or not a listener is set.
        luaEventCallback(EVENT_CLICK, null);
    }
    
    /**
     * Turns page load callbacks into Lua events, each with the URL as JSON.
     */
    private class FloatEventBrowserView extends FloatBrowserView {

        public FloatEventBrowserView(Context ctx) {
            super(ctx);
        }

        private JSONObject buildJson(String url) {
            JSONObject json = new JSONObject();
            try {
                json.put("url", url);
            } catch (JSONException ignore) {}
            return json;
        }

        private JSONObject buildJson(boolean succ, String url) {
            JSONObject json = buildJson(url);
            try {
                json.put("succ", succ);
            } catch (JSONException ignore) {}
            return json;
        }

        @Override
        public void onStarted(String url) {
            super.onStarted(url);
            luaEventCallback(EVENT_PAGE_START, buildJson(url));
        }

        @Override
        public void onFinished(String url) {
            super.onFinished(url);
            luaEventCallback(EVENT_PAGE_FINISH, buildJson(true, url));
        }

        @Override
        public void onError(String url) {
            super.onError(url);
            // A load error is sent as a page finish with succ set to false, so listeners tell
            // success from failure by that key and not by the code.
            luaEventCallback(EVENT_PAGE_FINISH, buildJson(false, url));
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only with disable_outside_touch set does a touch outside hide the window; returning true
        // consumes it, otherwise the event is passed on.
        if (isAutoHide && event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            hide();
            return true;
        }
        return false;
    }

    @Override
    public void onDrop(float x, float y) {
        super.onDrop(x, y);
        // A user drag discards both saved frames, so the next rotation scales the position of the
        // dropped window.
        lastLanFrame = lastPorFrame = new int[]{-1, -1, -1, -1};
    }

    private JSONObject buildFrameJson() {
        JSONObject json = new JSONObject();
        int[] f = getFrame();
        // When the frame has fewer than four entries the JSON object stays empty.
        if (f.length >= 4)
        try{
            json.put("x", f[0]);
            json.put("y", f[1]);
            json.put("width", f[2]);
            json.put("height", f[3]);
        }catch (JSONException ignore){}
        return json;
    }
    
    private static void luaEventCallback(int code, JSONObject data) {
        // Events with no payload are sent an empty object, so the Lua side always gets a JSON
        // object.
        if (data == null) data = new JSONObject();
        FenveVio.getInstance().onLuaCallback(EJOY_FLOATER_EVENT, code, data, null);
    }

    public void setRenderProcessGoneListener(BrowserWebView.RenderProcessGoneListener onRenderProcessGone) {
        // Passes the listener straight to the shared static view.
        floatWebview.setRenderProcessGoneListener(onRenderProcessGone);
    }
}
