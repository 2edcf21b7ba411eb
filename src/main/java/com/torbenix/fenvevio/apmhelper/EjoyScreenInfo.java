/*
 * Measures the current frame rate by counting 30 Choreographer frames. It reports that rate, the
 * display's refresh rate and the highest rate among the supported modes to Lua through
 * LuaCall.onAsyncCallResponse under the given callback id. Any failure reports -1 for all three
 * values. Choreographer.getInstance needs a thread with a Looper, so the method is normally called
 * on the UI thread.
 */
package com.torbenix.fenvevio.apmhelper;

import android.app.Activity;
import android.view.Choreographer;
import android.view.Display;

import com.torbenix.fenvevio.LuaCall;

import org.json.JSONObject;

public class EjoyScreenInfo {
    Choreographer.FrameCallback frameCallback;
    private final int G_FRAME_COUNT = 30;
    private int frameCount = 0;
    private long startTime = 0L;
    private static final String TAG = "EjoySreenInfo";

    /**
     * Resets the shared counters, so each call starts a new 30-frame count.
     */
    public void getScreenRefreshRate(Activity activity, int cbid) {
        frameCount = 0;
        startTime = 0L;
        JSONObject defaultResp = new JSONObject();
        try {
            defaultResp.put("frame_rate_max", -1);
            defaultResp.put("frame_rate_now", -1);
            defaultResp.put("device_rate_max", -1);
        } catch (Exception e) {
        }
        try {
            frameCallback = new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long der) {
                    // Timing starts at the first frame, so 30 frames span 29 intervals.
                    if (frameCount == 0) {
                        startTime = System.currentTimeMillis();
                    }
                    frameCount++;
                    if (frameCount == G_FRAME_COUNT) {
                        try {
                            long fpsTime = System.currentTimeMillis() - startTime;
                            Choreographer.getInstance().removeFrameCallback(frameCallback);
                            JSONObject obj = new JSONObject();
                            Display display = activity.getWindowManager().getDefaultDisplay();
                            long currnet_frame_rate = (long)activity.getWindowManager().getDefaultDisplay().getRefreshRate();

                            obj.put("frame_rate_max", currnet_frame_rate);
                            // For example, 30 frames over 483 ms gives 483 / 29 ≈ 16.66 ms per
                            // frame, and 1000 / 16.66 ≈ 60.
                            obj.put("frame_rate_now", (long)(1000 / ((double)fpsTime * 1  / (G_FRAME_COUNT -1))));

                            long device_refresh = currnet_frame_rate;
                            Display.Mode[] modes = display.getSupportedModes();
                            // Keeps the largest supported mode rate, starting from the current
                            // rate.
                            for (Display.Mode mode : modes) {
                                long temp = (long)mode.getRefreshRate();
                                if (device_refresh <temp) {
                                    device_refresh = temp;
                                }
                            }
                            obj.put("device_rate_max", device_refresh);
                            LuaCall.onAsyncCallResponse(cbid, obj, null);
                            return;
                        } catch (Throwable throwable) {
                            LuaCall.onAsyncCallResponse(cbid, defaultResp, null);
                            return;
                        }
                    }
                    // A Choreographer callback fires only once, so it is posted again for each
                    // frame until 30 are counted.
                    Choreographer.getInstance().postFrameCallback(frameCallback);
                }
            };
            Choreographer.getInstance().postFrameCallback(frameCallback);
        }catch (Throwable throwable) {
            LuaCall.onAsyncCallResponse(cbid, defaultResp, null);
        }
    }
}
