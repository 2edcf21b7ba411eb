package com.torbenix.fenvevio.browser.floater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.fenvevio.floater.interfaces.drag.DragListener;
import com.torbenix.fenvevio.floater.view.DragableWindowView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** FLOATER: a LIVE window is created with its page, shown in the window manager, framed and destroyed (its page blanked). */
@RunWith(RobolectricTestRunner.class)
public class FloaterTest {

    private static String floater(String json) {
        return LuaCall.sync_call("FLOATER", json, null);
    }

    @Test
    public void liveFloaterLoadsShowsAndCloses() throws Exception {
        TestSdk.start();
        ShadowWindowManagerImpl wm = Shadow.extract(TestSdk.activity.getSystemService(Context.WINDOW_SERVICE));
        int before = wm.getViews().size();
        floater("{\"action\":1,\"window_type\":\"LIVE\",\"url\":\"https://example.org/live\",\"params\":{},"
                + "\"size\":{\"width\":300,\"height\":200},\"pos\":{\"x\":10,\"y\":20}}");
        WebView page = FloatBrowserOpener.browserFloater.getWebView();
        assertEquals("https://example.org/live", shadowOf(page).getLastLoadedUrl());
        floater("{\"action\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, wm.getViews().size());
        JSONObject frame = new JSONObject(floater("{\"action\":11}"));
        frame = frame.has("value") ? frame.getJSONObject("value") : frame;
        assertEquals(300, frame.getInt("width"));
        floater("{\"action\":4}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, wm.getViews().size());
        // the closed page is blanked, not taken for an app link
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void dragOnBareWindowAreaMovesIt() throws Exception {
        TestSdk.start();
        DragableWindowView view = new DragableWindowView(TestSdk.activity);
        view.setLayoutParams(new WindowManager.LayoutParams());
        final List<String> got = new ArrayList<String>();
        view.setDragListener(new DragListener() {
            public void onStart(float x, float y) { got.add("start"); }
            public void onMoving(float x, float y) { got.add("move " + (int) x); }
            public void onDrop(float x, float y) { got.add("drop " + (int) x); }
            public void onCancel(float x, float y) { got.add("cancel"); }
        });
        // no child under the finger: the window itself takes the gesture
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 90, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 50, 0));
        assertEquals("[start, move 40, drop 70]", got.toString());
    }
}
