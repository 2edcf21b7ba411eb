/*
 * Reads the GL renderer, vendor and version strings by briefly attaching a GLSurfaceView to the
 * activity's window, and caches the result in a static field. getGpuInfo answers from the cache
 * when it is filled; otherwise it adds the view, whose renderer reads the strings in
 * onSurfaceCreated, stores them and calls the callback once. getGpuInfoWithCbid wraps this for the
 * Lua bridge, turning the info into a JSON reply sent under the given callback id.
 */
package com.torbenix.fenvevio.utils;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class GpuUtil{
	/**
	 * Set by the renderer after the first query; once it is non-null, later calls return it
	 * without creating a view.
	 */
	private static GpuInfo mGpuInfo;
	public static class GpuInfo{
		String glRenderer = "";
		String glVendor = "";
		String glVersion = "";
	}
	
	/**
	 * The reply goes out on whichever thread runs the callback: the GL thread on a fresh query, or
	 * the caller's thread on a cache hit.
	 */
	public static void getGpuInfoWithCbid(final int cbId, JSONObject data, byte[] callback){
		getGpuInfo(FenveVio.getInstance().getCtx(), new GpuInfoCallback() {
			@Override
			public void onGetGpuInfoSuccess(GpuInfo info) {
		        JSONObject resp = new JSONObject();
				try {
					resp.put("model", info.glRenderer);
					resp.put("vendor", info.glVendor);
					resp.put("version", info.glVersion);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LuaCall.onAsyncCallResponse(cbId, resp, null);
			}
		});
	}
	
	public static void getGpuInfo(Activity act, final GpuInfoCallback callback){
		if (mGpuInfo != null){
			if (callback != null){
				callback.onGetGpuInfoSuccess(mGpuInfo);
			}
			
			return;
		}

		// If the activity has no window manager, nothing is queried and the callback is never
		// called.
		final WindowManager windowManager = act.getWindowManager();
		if (windowManager == null){
			return;
		}
		
		final GLSurfaceView glView = new DemoGLSurfaceView(act, callback){
			@Override
        	public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) { }
		};
		
        try {
			// Adding the view to the window is what creates its surface and GL context. The
			// removal is posted, so it runs from the view's message queue instead of right away.
			windowManager.addView(glView, new WindowManager.LayoutParams(1, 1024));
			glView.post(new Runnable() {
				@Override
				public void run() {
					windowManager.removeView(glView);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Even when the add fails, the callback still fires, with the cached info or a GpuInfo
			// whose three strings are empty.
			if (callback != null){
				callback.onGetGpuInfoSuccess((mGpuInfo == null) ? new GpuInfo() : mGpuInfo);
			}
		}        
	}
	
	public static interface GpuInfoCallback{
		void onGetGpuInfoSuccess(GpuInfo info);
	}
	
	private static class DemoGLSurfaceView extends GLSurfaceView{
        private DemoRenderer mRenderer;
        public DemoGLSurfaceView(Context context, final GpuInfoCallback callback){
            super(context);
       	 	// Asks for 8 bits each of red, green, blue and alpha, with no depth or stencil buffer.
       	 	setEGLConfigChooser( 8 , 8, 8, 8, 0, 0);
            mRenderer = new DemoRenderer(callback);
            setRenderer(mRenderer);
        }
        
    }
    
    /** 绘制对象 */
    public static class DemoRenderer implements GLSurfaceView.Renderer {
        private GpuInfoCallback mGpuInfoCallback;
        public DemoRenderer(GpuInfoCallback callback){
            mGpuInfoCallback = callback;
        }
        
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // The callback is cleared after its first use, so a recreated surface does not report
            // a second time.
            if (mGpuInfoCallback != null){
                GpuInfo info = new GpuInfo();
                info.glRenderer = gl.glGetString(GL10.GL_RENDERER);
                info.glVendor = gl.glGetString(GL10.GL_VENDOR);
                info.glVersion = gl.glGetString(GL10.GL_VERSION);
                mGpuInfo = info;
                LogUtil.i("SystemInfo", "GL_RENDERER = " + info.glRenderer);
                LogUtil.i("SystemInfo", "GL_VENDOR = " + info.glVendor);
                LogUtil.i("SystemInfo", "GL_VERSION = " + info.glVersion);
                mGpuInfoCallback.onGetGpuInfoSuccess(info);
                mGpuInfoCallback = null;
            }
        }
        
        @Override
        public void onDrawFrame(GL10 gl) {
        }
        
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }
    }
}
