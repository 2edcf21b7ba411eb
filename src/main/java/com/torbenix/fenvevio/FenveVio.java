/*
 * Bridges an Android activity and a native Lua state. It sets up the native SDK layers and
 * forwards activity lifecycle, opened URLs, network changes, audio mute changes and display or
 * fold changes into Lua as callbacks. Login, pay and exit results from SDKProxy are sent on
 * through SDKCall as events. Every Lua-bound event goes through onLuaCallback, which posts it via
 * mLuaCallbackHandler to the native luaCallback entry point; while luaState is 0 it parks kept
 * events in actionQueue and only the newest lossable one in singleLossableAction, until tick,
 * pollAction or pollActions drain them or a passive luaInit or luaFree clears them. Each native
 * function is reached through an invokeFenvevioJni wrapper that prefers an installed
 * IFenvevioJniHandler, and doString or doBuffer only run code once an init path and luaInit have
 * produced a non-zero luaState.
 */
package com.torbenix.fenvevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.torbenix.fenvevio.androidcompact.EjoyLocalBroadcastCompat;
import com.torbenix.fenvevio.apmhelper.EjoyNetAnalysisManager;
import com.torbenix.fenvevio.apmhelper.EjoyNetStatus;
import com.torbenix.fenvevio.apmhelper.EjoyNetworkInfo;
import com.torbenix.fenvevio.apmhelper.EjoyOnSdkListener;
import com.torbenix.fenvevio.cutout.CutoutGetter;
import com.torbenix.fenvevio.ejoylog.EjoyLog;
import com.torbenix.fenvevio.ejoylog.EjoyLogConfig;
import com.torbenix.fenvevio.export.SDKEventHandler;
import com.torbenix.fenvevio.foldable.WindowFoldStateMonitor;
import com.torbenix.fenvevio.grant.GrantDelegate;
import com.torbenix.fenvevio.img.picker.DocumentPicker;
import com.torbenix.fenvevio.lua.LuaCallAdapter;
import com.torbenix.fenvevio.lua.export.ISDK;
import com.torbenix.fenvevio.push.LocalNotificationManager;
import com.torbenix.fenvevio.res.EjoyRes;
import com.torbenix.fenvevio.scan.qrcode.core.utils.DisplayUtil;
import com.torbenix.fenvevio.sensor.EjoyGyroscopeManager;
import com.torbenix.fenvevio.sensor.EjoyShakeManager;
import com.torbenix.fenvevio.utils.AudioMuteManager;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.UIHandler;
import com.torbenix.fenvevio.utils.queue.CircularFifoQueue;
import com.torbenix.fenvevio.utils.tasks.TaskPool;
import com.torbenix.shadow_plugin_adapter.PluginAdapter;
import com.torbenix.unisdk.AuthListener;
import com.torbenix.unisdk.ExitListener;
import com.torbenix.unisdk.PayListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.UserInfo;
import com.torbenix.unisdk.privacy.AgreementCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class FenveVio {
    /**
     * Key in the initWithJS argument map whose value, when present and non-empty, is run as Lua
     * source by initParams once the state exists.
     */
    public static final String INIT_PARAMS_SCRIPT = "init_params_script";
    /**
     * Key looked up inside the bundle stored under BUNDLE_EXTRA; its string becomes mReferer.
     */
    public static final String REFERRER = "referrer";
    public static final String KEY_LUA_THREAD_NAME = "ejoy_lua_thread_name";
    public static final String SDK_NAME = "FENVEVIO";
    public static final String SERVICE_PREFX = "ejoy-lua-env-";
    public static final String SERVICE_GROUP = "EJOY_NATIVE_RUNTIME";
    public static final String BUNDLE_EXTRA = "bundle_extra";
    /**
     * Action of the local broadcast sent from onConfigurationChanged, carrying orientation plus
     * width and height in pixels as extras.
     */
    public static final String ACTION_CONFIG_CHANGED = "com.torbenix.fenvevio.broadcast.configChanged";

    private static final String TAG = "FenveVio";
    public static enum RunningMode {
        MAIN,
        THREAD
    }

    /**
     * Channel name used both as the event channel and inside the payload of the init event
     * reported by initUnisdk.
     */
    private static final String CHANNEL_ALL = "ALL";
    private Activity mActivity = null;
    private Context mAppCtx = null;
    /**
     * Pointer to the Lua state this object owns in non-passive mode; 0 means no state, and every
     * callback path checks it to choose between queueing and dispatching.
     */
    private long luaState = 0;
    /**
     * Adapter returned by getLuaChannel and used by invoke; init creates it with no arguments
     * inside the UI runnable, initWithJS creates it directly with the caller's map.
     */
    private LuaCallAdapter mLuaCallAdapter;
    
    /**
     * Callbacks that must not be lost, added while luaState is 0 and handed out in FIFO order by
     * pollAction, pollActions or tick.
     */
    private Queue<LuaCallbackAction> actionQueue = new ConcurrentLinkedQueue<LuaCallbackAction>();
    private static final int QUEUE_SIZE_UNIMPORTANT_NOTIFY_QUEUE = 30;
    /**
     * Bounded to 30 entries by CircularFifoQueue; clearLuaCallbackQueue empties it while holding
     * its own lock.
     */
    private Queue<FenveVio.LuaCallbackAction> fixedSizeActionQueue = new CircularFifoQueue<FenveVio.LuaCallbackAction>(QUEUE_SIZE_UNIMPORTANT_NOTIFY_QUEUE);
    /**
     * Single slot holding only the most recent lossable callback received without a state; each
     * new one overwrites the previous one, and it is delivered after all kept actions.
     */
    private LuaCallbackAction singleLossableAction;
    /**
     * Chooses the thread that runs Lua work; doString, doBuffer and the callback paths post to it,
     * falling back to the UI thread or a direct call when it is null.
     */
    private LuaCallbackHandler mLuaCallbackHandler;

    /**
     * Result string of the most recent doString or doBuffer run, returned by getLastResult; it is
     * empty until one of them has run.
     */
    private String lastRet = "";

    /**
     * Shared display snapshot (width, height, is_dark, orientation, scale, plus fold_angle and
     * fold_state once known) that is updated in place and sent whole to Lua on every configuration
     * or fold change.
     */
    private JSONObject configurations = new JSONObject();
    private JSONObject metaData;
    /**
     * Precondition: init or initWithJS has already set mActivity.
     */
    private void runOnUiThread(Runnable runnable) {
        mActivity.runOnUiThread(runnable);
    }

    /**
     * Do init with delegate callback.
     * @param act Android Context.
     * @param lch LuaCallbackHandler which Handle event callback .
     */
    public void init(Activity act, LuaCallbackHandler lch) {
    	// Delegates with a null event handler, which is what FenvevioInit then receives.
    	init(act, lch, null);
    }
    
    /**
     * Do fenvevio_lua init with delegate callback ,we pass event api transfer by
     * SDKEventHandler .
     * @param act            Android Context.
     * @param lch            LuaCallbackHandler which Handle event callback .
     * @param eventHandler   The event callback hanlder.
     */
    public void init(Activity act, LuaCallbackHandler lch, SDKEventHandler eventHandler) {
    	// The native SDK setup, the SDKProxy listeners and the adapter are created in a runnable
    	// handed to runOnUiThread, so they run inline when this is called on the UI thread and
    	// later otherwise. Log setup, the network manager, the battery snapshot, the fold monitor
    	// and the plugin preload all run on the caller's thread regardless.
    	long startTime = System.currentTimeMillis();
        mActivity = act;
        mAppCtx = mActivity.getApplicationContext();
        
    	mLuaCallbackHandler = lch;
        
        // Refreshed from SDKProxy on every init or initWithJS call.
        metaData = SDKProxy.getInstance().getFenvevioObj(act);
        
        // Logs are rooted in the app's internal files directory; any failure is only printed so
        // the rest of initialisation still runs.
        try {
			File logRootPath = act.getApplication().getApplicationContext().getFilesDir();
			if (logRootPath != null) {
				EjoyLog.init(new EjoyLogConfig.Builder().setPath(logRootPath.getAbsolutePath()).build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	FenvevioInit.init(mActivity, mDelegateImpl, eventHandler);
    			SDKCall.getIntance().init("lua", mActivity);
    			SDKProxy.getInstance().setAuthListener(mActivity, mAuthListener);
    			SDKProxy.getInstance().setPayListener(mActivity, mPayListener);
    			SDKProxy.getInstance().setExitListener(mActivity, mExitListener);
    			
    			mLuaCallAdapter = new LuaCallAdapter(null);
            }
        });

        // The measured cost includes the UI runnable only when it ran inline on this thread.
        long endTime = System.currentTimeMillis();
        LogUtil.i(TAG, "init cost=" + (endTime - startTime));
    
        // mManager is static, so the network analysis manager is built once per process and reused
        // by every later init or initWithJS call.
        if (mManager == null) {
        	Context ctx = act.getApplication().getApplicationContext();
            mManager = new EjoyNetAnalysisManager(ctx);
        }
        // Battery state captured at init time and kept in the public field for callers.
        launchBatteryInfo = DeviceInfoUtil.getBatteryInfo();
    
    	initFoldMonitor(act);

        initPlugins(act);
    }

    /**
     * Installs the host listener and scheduler before calling preload, so load results are logged
     * and plugin work is queued on the low-priority file task pool; the preload path is the same
     * string as ASSET_PLUGINS_DIR.
     */
    private void initPlugins(Activity act) {

        PluginAdapter.setHostListener(new PluginAdapter.HostListener() {
            @Override
            public void onHostPreloadResult(boolean succ, int code, String msg) {
                LogUtil.d(TAG, "onHostPreloadResult succ:" + succ + ", code:" + code + ", msg:" + msg);
            }

            @Override
            public void onPluginLoadResult(String pluginName, boolean succ, int code, String msg) {
                LogUtil.d(TAG, "onPluginLoadResult pluginName:" + pluginName + ", succ:" + succ + ", code:" + code + ", msg:" + msg);
            }
        });
        PluginAdapter.setHostScheduler(new PluginAdapter.HostScheduler() {
            @Override
            public void schedule(Runnable runnable) {
                TaskPool.postFileTaskLow(runnable);
            }
        });
        PluginAdapter.preload(act, "unisdk/plugins");
    }

    /**
     * Do eojysdk_lua with delegate callback,we pass event api transfer by
     * SDKEventHandler.
     * @param act    Android Context.
     * @param jshhlr JSHandler  which handle JS callback.
     */
    public void initWithJS(Activity act, JSHandler jshhlr) {
    	// Delegates with a null argument map and isAotLua false.
    	initWithJS(act, null, jshhlr, false);
    }
    
    /**
     * Do eojysdk_lua with delegate callback,we pass event api transfer by
     * SDKEventHandler.
     * @param act    Android Context.
     * @param arg    input argument.
     * @param jshhlr JSHandler  which handle JS callback.
     */
    public void initWithJS(Activity act, HashMap<String, String> arg, JSHandler jshhlr) {
    	initWithJS(act, arg, jshhlr, false);
    }

    
    /**
     * Do eojysdk_lua with delegate callback,we pass event api transfer by
     * SDKEventHandler.
     * @param act    Android Context.
     * @param arg    input argument.
     * @param jshhlr JSHandler  which handle JS callback.
     */
    public void initWithJS(Activity act, HashMap<String, String> arg, JSHandler jshhlr, boolean isAotLua) {
    	initWithJS(act, arg, jshhlr, isAotLua, null);
    }
    
    /**
     * Do eojysdk_lua with delegate callback,we pass event api transfer by
     * SDKEventHandler.
     * @param act    Android Context.
     * @param arg    input argument.
     * @param jshhlr JSHandler  which handle JS callback.
     */
    public void initWithJS(Activity act, HashMap<String, String> arg, JSHandler jshhlr, boolean isAotLua, final FenvevioInit.InitListener listener) {
    	// Each shorter overload fills its missing parameters with null or false and ends in the
    	// eight-argument form.
    	initWithJS(act, arg, jshhlr, isAotLua, listener, null);
    }
    
    /**
     * Do eojysdk_lua with delegate callback,we pass event api transfer by
     * SDKEventHandler.
     * @param act    Android Context.
     * @param arg    input argument.
     * @param jshhlr JSHandler  which handle JS callback.
     */
    public void initWithJS(Activity act, HashMap<String, String> arg, JSHandler jshhlr, boolean isAotLua, final FenvevioInit.InitListener listener, String customizedSrcDir) {
    	initWithJS(act, arg, jshhlr, isAotLua, listener, customizedSrcDir, null);
    }    
    /**
     * Do eojysdk_lua with delegate callback,we pass event api transfer by
     * SDKEventHandler.
     * @param act    Android Context.
     * @param arg    input argument.
     * @param jshhlr JSHandler  which handle JS callback.
     */
    public void initWithJS(Activity act, HashMap<String, String> arg, JSHandler jshhlr, boolean isAotLua, final FenvevioInit.InitListener listener, String customizedSrcDir,
    		SDKEventHandler eventHandler) {
    	initWithJS(act, arg, jshhlr, isAotLua, listener, customizedSrcDir, eventHandler, null);
    }
    /**
     * Do eojysdk_lua with delegate callback,we pass event api transfer by
     * SDKEventHandler.
     * @param act    Android Context.
     * @param arg    input argument.
     * @param jshhlr JSHandler  which handle JS callback.
     * @param isAotLua should use aot so.
     * @param listener initialization result listener
     * @param customizedSrcDir customized engine directory name.
     * @param eventHandler The EventHandler extend from the SDKEventHandler.
     */
    public void initWithJS(Activity act, HashMap<String, String> arg, JSHandler jshhlr, boolean isAotLua, final FenvevioInit.InitListener listener, String customizedSrcDir,
    		SDKEventHandler eventHandler, final LuaCallbackHandler luaCallbackHandler2) {
    	// Unlike init, this runs synchronously on the caller's thread and selects the JS bridge:
    	// SDKCall is set up with "js" and its call object is given jshhlr. Lua itself is only
    	// created later, inside the init listener's onSuccess.
    	long startTime = System.currentTimeMillis();
    	mActivity = act;
        mAppCtx = mActivity.getApplicationContext();
    	metaData = SDKProxy.getInstance().getFenvevioObj(act);
    	SDKCall.getIntance().init("js", mActivity);
		((JSCall) SDKCall.getIntance().getSDKCall()).setJSHandler(jshhlr);
		mLuaCallAdapter = new LuaCallAdapter(arg);
    	
        try {
			File logRootPath = act.getApplication().getApplicationContext().getFilesDir();
			if (logRootPath != null) {
				EjoyLog.init(new EjoyLogConfig.Builder().setPath(logRootPath.getAbsolutePath()).build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    	// An outside handler lets Lua work run on a thread the caller chooses; without one, a
    	// handler that posts to the UI thread is installed, so in that case callbacks and doString
    	// run on the main thread.
    	if (luaCallbackHandler2 != null) {
    		LogUtil.d(TAG, "use outside luaCallbackHandler2");
    	    mLuaCallbackHandler = luaCallbackHandler2;
    	} else {
    		LogUtil.d(TAG, "use mainthread luaCallbackHandler2");
    	    mLuaCallbackHandler = new LuaCallbackHandler() {
                @Override
                public void post(Runnable runnable) {
                    runOnUiThread(runnable);
                }
            };
    	}
    	
		// Native SDK setup; its outcome reaches the listener installed next.
		FenvevioInit.init(mActivity, mDelegateImpl, eventHandler);
        
        FenvevioInit.setInitListener(new FenvevioInit.InitListener() {
			
        	@Override
			public void onSuccess() {
        		
        		// Lua is created unless the map explicitly maps init_lua_state to "false"; a null
        		// map, a missing key or any other value such as "true" or "0" all create the
        		// state, load the loader and run the params script.
        		if (arg == null || !("false".equals(arg.get("init_lua_state")))) {		
        			LogUtil.d(TAG, "init lua state begin");
        			// A 0 pointer with passiveMode false makes luaInit create a fresh state owned
        			// by this object.
        			luaInit(0,false);
        			// Runs after luaInit so doBuffer sees a non-zero luaState; called earlier it
        			// would only log an error and drop the loader.
        			initLuaLoader(customizedSrcDir, isAotLua);
        			//inout args
        			initParams(arg);
        		} else {
        			LogUtil.d(TAG, "no need init lua, skip");
        		}
        		
				Log.d(TAG, "initWithJS all native onSuccess");
				// The caller's listener is told only after the Lua steps above, so by onSuccess
				// the loader and params script have already been posted.
				if (listener != null) {
					listener.onSuccess();
				}
			}
			
			@Override
			public void onFailure(int code, String msg) {
				Log.d(TAG, "initWithJS all native onFailure, code:" + code + ", message:"+msg);
				if (listener != null) {
					listener.onFailure(code, msg);
				}
			}
		});
        
		// Attached after the init listener; from here login, pay and exit results flow to
		// SDKCall.onUnisdkEvent.
		SDKProxy.getInstance().setAuthListener(mActivity, mAuthListener);
		SDKProxy.getInstance().setPayListener(mActivity, mPayListener);
		SDKProxy.getInstance().setExitListener(mActivity, mExitListener);
        
        if (mManager == null) {
        	Context ctx = act.getApplication().getApplicationContext();
            mManager = new EjoyNetAnalysisManager(ctx);
        }
        launchBatteryInfo = DeviceInfoUtil.getBatteryInfo();
    
    	initFoldMonitor(act);
    	
    	long endTime = System.currentTimeMillis();
        LogUtil.i(TAG, "initWithJS cost=" + (endTime - startTime));
    }
    
    
    /**
     * A null map, a missing key or an empty string do nothing. The script goes through doString,
     * so it queues behind the loader that doBuffer posted just before.
     */
    private void initParams(final HashMap<String, String> arg){
    	if (arg != null) {
    		String params = (String)arg.get(INIT_PARAMS_SCRIPT);
    		if (params != null && params.length() > 0 ) {
    			LogUtil.i("do lua-script: " + params);
    			doString(params);
    		}
        }
    }

    /**
     * Routes a message by the runtime type of the active bridge: JSCall treats it as a JS message,
     * LuaCall dispatches it as a Lua message, and any other type drops it without a log.
     */
    public void onJSMessage(String msg) {
    	Call call = SDKCall.getIntance().getSDKCall();
    	if (call instanceof JSCall) {
    		((JSCall) call).onJSMessage(msg);
    	} else if (call instanceof LuaCall) {
    		((LuaCall) call).dispatchLuaMessage(msg);
    	}
    }

    
    /**
     * Does nothing until an init path has created the adapter; any exception from the adapter is
     * printed and swallowed, so callers never see it.
     */
    public void invoke(String category,String type,Object... arg) {
        if (mLuaCallAdapter != null) {
            try {
                mLuaCallAdapter.invoke(category,type,arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Repeats native SDK setup with no event handler and reports the outcome to scripts as an
     * "init" event on channel ALL with succ true or false. On success, a cutout_info object in
     * params, if present, is handed to CutoutGetter before the event is sent; on failure the
     * message is added as msg.
     */
    void initUnisdk(final JSONObject params) {
		FenvevioInit.init(mActivity, mDelegateImpl, null);
		
        FenvevioInit.setInitListener(new FenvevioInit.InitListener() {
			@Override
			public void onSuccess() {
				if (params != null) {
					//init cutout info
					JSONObject cutoutInfo = params.optJSONObject("cutout_info");
					if (cutoutInfo != null) {
						CutoutGetter.getInstance().setManualCutoutInfo(cutoutInfo);
					}
				}
				
				JSONObject obj = new JSONObject();
				try {
					obj.put("succ", true);
					obj.put("channel", CHANNEL_ALL);
					SDKCall.getIntance().onUnisdkEvent(CHANNEL_ALL, "init", obj, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int code, String msg) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("succ", false);
					obj.put("channel", CHANNEL_ALL);
					obj.put("msg", msg);
					SDKCall.getIntance().onUnisdkEvent(CHANNEL_ALL, "init", obj, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
	}

    /**
     * Lua Sdk init .
     */
    public void luaInit(long luaStatePtr, boolean passiveMode) {
    	// In non-passive mode this object owns the state: a 0 pointer asks native code for a new
    	// one, and the value native init returns becomes luaState. In passive mode the caller
    	// supplies the state, which is stored only in mLuaPassiveState while luaState is left
    	// unchanged.
    	long startTime = System.currentTimeMillis();
        // Requires FenveVioApplicationHelper.appCtx to be set before this runs.
        mAssetMgr = FenveVioApplicationHelper.appCtx.getAssets();
        mIsPassiveMode = passiveMode;
        
        // Passive mode cannot create its own state, so a 0 pointer stops before any native call;
        // for example luaInit(0, true) logs an error and changes only mAssetMgr and
        // mIsPassiveMode.
        if (luaStatePtr == 0) {
        	if (passiveMode) {
        		Log.e(TAG, "luastate should be past in passive mode");
        		return;
        	}
        	luaStatePtr = invokeFenvevioJniLuaNewState();
        }
        
        if (passiveMode) {
        	// Registering the same non-zero pointer again only warns; native init still runs a
        	// second time.
        	if (mLuaPassiveState == luaStatePtr && mLuaPassiveState != 0) {
        		Log.w(TAG, "luaState has been set: " + mLuaPassiveState);
        	}
        	
        	// Pending callbacks are dropped before the caller's state is initialised, so nothing
        	// queued earlier is replayed into it.
        	clearLuaCallbackQueue();
        	
        	invokeFenvevioJniInit(luaStatePtr, mAssetMgr);
        	
        	mLuaPassiveState = luaStatePtr;
        } else {
        	// A zero passive pointer marks that the owned state, not a caller-supplied one, is in
        	// use.
        	mLuaPassiveState = 0;
            luaState = invokeFenvevioJniInit(luaStatePtr, mAssetMgr);
            
            Log.d(TAG, "setup luaState: " + luaState + "/" + luaStatePtr);
        }
        
        long endTime = System.currentTimeMillis();
        LogUtil.i(TAG, "luaInit cost=" + (endTime - startTime));
        // Runs on every call that gets past the early return, in both modes.
        AgreementCheck.getInstance().check();
    }
    
    /**
     * Mirrors the passiveMode of the latest luaInit call, including a passive call rejected for a
     * 0 pointer.
     */
    private boolean mIsPassiveMode = false;
    public boolean isPassiveMode() {
    	return mIsPassiveMode;
    }
    
    /**
     * Lua close & free & reset luaState .
     */
    public void luaClose() {
    	// Closes the native state and then frees the Java-side bookkeeping; a second call finds
    	// luaState 0 and returns without calling native code.
    	if (luaState == 0) {
    		LogUtil.d(TAG, "luaClose already closed, return");
    		return;
    	}
        invokeFenvevioJniLuaClose(luaState);
       
    	luaFree();
    }
    
    /**
     * Lua free & reset luaState .
     */
    public void luaFree() {
    	// Drops queued callbacks and pending download-batch messages before zeroing luaState, so
    	// nothing meant for the old state is replayed into a new one; callbacks arriving
    	// afterwards are queued again.
    	clearLuaCallbackQueue();
    	
    	EjoyDownloadBatchSubmitManager.getInstance().clearCallbackMsg();
        luaState = 0;
    }
    
    /**
     * Get Lua State .
     */
    public long getLuaState() {
    	return luaState;
    }
    
    /**
     * Empties both queues and the lossable slot; the bounded queue is cleared while holding its
     * own lock.
     */
    private void clearLuaCallbackQueue() {
    	if (actionQueue != null) {
			LogUtil.e(TAG, "clear lua callback queue");
			actionQueue.clear();
    	}
		if (fixedSizeActionQueue != null) {
			synchronized (fixedSizeActionQueue) {
				LogUtil.e(TAG, "clear fixedSizeActionQueue:"+fixedSizeActionQueue.size());
				fixedSizeActionQueue.clear();
			}
		}
		singleLossableAction = null;
    }

    /**
     * Carrier for one pending callback: the type string, the numeric id, the message text and an
     * optional binary chunk, replayed unchanged into native luaCallback.
     */
    public static class LuaCallbackAction {
        public String cb_type;
        public int cbid;
        public String msg;
        public byte[] chunk;

        public LuaCallbackAction(String type, int id, String m, byte[] c) {
            cb_type = type;
            cbid = id;
            msg = m;
            chunk = c;
        }
    }

    // singleton
    private FenveVio() {}

    private static FenveVio _gSDK = null;

    /**
     * Creates the single instance lazily, taking the class lock only while it is still null so
     * later calls skip synchronisation.
     */
    public static FenveVio getInstance() {
        if (_gSDK == null) {
            synchronized (FenveVio.class) {
                if (_gSDK == null)
                    _gSDK = new FenveVio();
            }
        }
        return _gSDK;
    }


    /**
     * Same asset path string that initPlugins passes to PluginAdapter.preload.
     */
    private static final String ASSET_PLUGINS_DIR = "unisdk/plugins";//assets的插件目录
    /**
     * Wall-clock milliseconds recorded near the end of onCreate.
     */
    public long launchTime;
    public DeviceInfoUtil.BatteryInfo launchBatteryInfo;
    /**
     * When set, onCreate finishes a launcher relaunch that merely brings an existing task to the
     * front, instead of running setup a second time.
     */
    public static boolean firstTaskStartFromSDKVM = false;
    /**
     * Process id stored by each onCreate; -1 until the first call.
     */
    public static long currentPid = -1;
    /**
     * Sdk onCreate lifecycle callback .
     */
    public void onCreate(final Activity act) {
        Intent intent = act.getIntent();
        currentPid = android.os.Process.myPid();		
    	if (firstTaskStartFromSDKVM) {
    		Log.d(TAG, String.format("onCreate flag=0x%x", act.getIntent().getFlags()));
    		String action = intent.getAction();
    		// All four conditions must hold: not the task root, the launcher category, the MAIN
    		// action, and FLAG_ACTIVITY_BROUGHT_TO_FRONT set. For example an intent with flags
    		// 0x400000 on a non-root activity matches, so the activity finishes and nothing below
    		// runs; with any one of them missing, setup continues.
    		if (!act.isTaskRoot()
    				&& intent.hasCategory(Intent.CATEGORY_LAUNCHER)
    				&& Intent.ACTION_MAIN.equals(action)
    				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
    			act.finish();
    			return;
    		}
    	}
    	// Reads the referrer before any SDKProxy or Lua notification below is issued.
    	handleBundleExtraData(intent);

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	LocalNotificationManager.onCreate(act);
            	SDKProxy.getInstance().onCreate(act);

            	// A data URI on the launch intent is handled as an opened URL, the same path
            	// onNewIntent uses.
            	Uri uri = act.getIntent().getData();
                if (uri != null) {
                    String uriStr = uri.toString();
                    Log.d(TAG, uriStr);
                    handleOpenUrl(uriStr);
                }
            }
        });

        launchTime = new Date().getTime();
        
        // Registered under TAG as key; each ringer change reaches Lua as APP_EVENT id 11 with the
        // type, the mute flag and the raw ringer mode.
        AudioMuteManager.getInstance().addAudioMuteChangeListener(TAG, new AudioMuteManager.AudioMuteChangeListener() {
			@Override
			public void onAudioMuteChanged(int ringerMode) {
				JSONObject body = new JSONObject();
		        try {
		        	boolean isMute = AudioMuteManager.getInstance().isMute(ringerMode);
		        	body.put("type", "audioMuteChange");
		        	body.put("isMute", isMute);
		        	body.put("ringerMode", ringerMode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        onLuaCallback(APP_EVENT, APP_AUDIO_MUTE_CHANGE, body, null);
			}
		});
    	
    	EjoyGyroscopeManager.getInstance().init(act);
        LogUtil.d(TAG, "gyromanager service inited");
        
        // Listening starts after the listener is added and is stopped again in onDestroy.
        AudioMuteManager.getInstance().startListenOnCreate();
    }

    /**
     * True from onStop until the next onStart; read through isStopped.
     */
    private boolean mIsStopped = false;
    /**
     * Sdk onStop lifecycle callback .
     */
    public void onStop(final Activity act) {
    	// Sends two notifications: an APP_EVENT with id 1 and an empty body, then the generic
    	// lifecycle event with life onStop.
    	mIsStopped = true;
        SDKProxy.getInstance().onStop(act);
        
        JSONObject body = new JSONObject();
        onLuaCallback(APP_EVENT, APP_ON_STOP, body, null);
        
        notifyLifeCycleToLua("onStop");
    }

    /**
     * Sdk onDestroy lifecycle callback .
     */
    public void onDestroy(final Activity act) {
    	// Lua hears onDestroy before audio mute listening is stopped.
    	SDKProxy.getInstance().onDestroy(act);
        notifyLifeCycleToLua("onDestroy");
        AudioMuteManager.getInstance().stopListenOnDestroy();
    }

    /**
     * Sdk onResume lifecycle callback .
     */
    public void onResume(final Activity act) {
    	// Each helper is resumed before the Lua lifecycle event is posted or queued.
    	LocalNotificationManager.onResume();
        SDKProxy.getInstance().onResume(act);
        EjoyShakeManager.getInstance().onResume();
        EjoyGyroscopeManager.getInstance().onResume();
        EjoyDownloadBatchSubmitManager.getInstance().onResume();
        GrantDelegate.onResume();
        
        notifyLifeCycleToLua("onResume");
    }

    /**
     * Sdk onPause lifecycle callback .
     */
    public void onPause(final Activity act) {
    	LocalNotificationManager.onPause();
        SDKProxy.getInstance().onPause(act);
        EjoyShakeManager.getInstance().onPause();
        EjoyGyroscopeManager.getInstance().onPause();
        EjoyStreamAudioRecorder.onPause();
        
        notifyLifeCycleToLua("onPause");
    }

    /**
     * Sdk onStart lifecycle callback .
     */
    public void onStart(final Activity act) {
    	// Clears the stopped flag before SDKProxy and Lua are told of the start.
    	mIsStopped = false;
    	SDKProxy.getInstance().onStart(act);
        notifyLifeCycleToLua("onStart");
    }
    
	public boolean isStopped() {
		return mIsStopped;
	}

    /**
     * Sdk onRestart lifecycle callback .
     */
    public void onRestart(final Activity act) {
        SDKProxy.getInstance().onRestart(act);
        notifyLifeCycleToLua("onRestart");
    }

    /**
     * Sdk onNewIntent lifecycle callback .
     */
    public void onNewIntent(final Activity act, Intent intent) {
        // A data URI on the new intent replaces lastOpenUrlData and is sent to Lua before
        // notifications and SDKProxy see the intent.
        Uri uri = intent.getData();
        
        if (uri != null) {
            String uriStr = uri.toString();
            Log.d(TAG, uriStr);

            handleOpenUrl(uriStr);
            
        }
        
        LocalNotificationManager.onNewIntent(act, intent);
        
        SDKProxy.getInstance().onNewIntent(act, intent);
        
        notifyLifeCycleToLua("onNewIntent");
    }
    
    
    /**
     * Lifecycle events go out as APP_LIFE_CIRCLE_EVENT with id 12 and a string body; without data
     * it is {"life":"onStart"}, for example.
     */
    private void notifyLifeCycleToLua(String cycleName) {
    	notifyLifeCycleToLua(cycleName, null);
    }

    /**
     * Adds data only when given, e.g. onActivityResult sends
     * {"life":"onActivityResult","data":{"requestCode":7,"resultCode":-1}}.
     */
    private void notifyLifeCycleToLua(String cycleName, JSONObject msgObj) {
    	JSONObject obj = new JSONObject();
    	try {
    		obj.put("life", cycleName);
    		if (msgObj != null) {
    			obj.put("data", msgObj);
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	onLuaCallback(APP_LIFE_CIRCLE_EVENT, APP_LIFE_CIRCLE, obj.toString(), null);
    }
    
    private String mReferer;
    /**
     * Only a Bundle nested under BUNDLE_EXTRA is read. When the intent, its extras or that bundle
     * is missing, mReferer keeps its previous value, while a bundle without a referrer sets it to
     * null.
     */
    private void handleBundleExtraData(Intent intent) {
    	if (intent == null || intent.getExtras() == null) {
        	Log.d(TAG, "intent has no extra data");
        } else {
        	Bundle bundle = intent.getExtras().getBundle(BUNDLE_EXTRA);
        	if (bundle == null) {
        		Log.d(TAG, "handle bundle extra data, bundle is null");
        		return;
        	}
        	String referer = bundle.getString(REFERRER);
        	Log.d(TAG, "handle bundle extra data, read referer is " + referer);
        	mReferer = referer;
        }
    }
    
    public String getReferer() {
    	return mReferer;
    }

    /**
     * Sdk onConfigurationChanged lifecycle callback .
     */
    public void onConfigurationChanged(final Activity act, final Configuration newConf) {
        // The snapshot is refreshed in a runnable posted with zero delay, so the
        // onConfigurationChanged lifecycle event below is issued first and the configuration event
        // follows. Sizes in the configuration are dp and are converted to pixels; scale is
        // densityDpi / 160, e.g. 480 dpi gives 3.0.
        SDKProxy.getInstance().onConfigurationChanged(act, newConf);
        UIHandler.postDelayed(new Runnable() {
        	public void run() {
				try {
					configurations.put("width", DisplayUtil.dip2px(act, newConf.screenWidthDp));
					configurations.put("height", DisplayUtil.dip2px(act, newConf.screenHeightDp));
					configurations.put("is_dark", (newConf.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
					configurations.put("orientation", newConf.orientation);
					// Fold values are refreshed only when the monitor exists and its sensor is
					// awake; otherwise the earlier fold values stay in the snapshot.
					if (foldStateMonitor != null && foldStateMonitor.isSensorWakeup()) {
						configurations.put("fold_angle", foldStateMonitor.getFoldAngle());
						configurations.put("fold_state", foldStateMonitor.getDeviceState());
					}
					configurations.put("scale", newConf.densityDpi / 160.0f);
					
					Intent intent = new Intent();
					intent.putExtra("orientation", newConf.orientation);
					intent.putExtra("width", DisplayUtil.dip2px(act, newConf.screenWidthDp));
					intent.putExtra("height", DisplayUtil.dip2px(act, newConf.screenHeightDp));
					intent.setAction(ACTION_CONFIG_CHANGED);
					EjoyLocalBroadcastCompat.sendBroadcast(act, intent);
				} catch (Exception e) {
				}
				// Runs even when filling the snapshot or broadcasting threw, so Lua receives
				// whatever the snapshot holds at that point.
				invokeConfigurationsChanged(configurations);
			}
        }, 0);
        
        notifyLifeCycleToLua("onConfigurationChanged");
    }

    /**
     * Sdk onSaveInstanceState lifecycle callback .
     */
    public void onSaveInstanceState(final Activity act, Bundle outState) {
        SDKProxy.getInstance().onSaveInstanceState(act, outState);
    }

    /**
     * Sdk onBackPress lifecycle callback .
     */
    public void onBackPress(Intent intent) {
        // The intent is not used; Lua receives APP_EVENT id 2 with an empty JSON object.
        onLuaCallback(APP_EVENT, APP_ON_BACK_PRESS, "{}", null);
    }

    /**
     * Sdk onActivityResult lifecycle callback .
     */
    public void onActivityResult(final Activity act, int requestCode, int resultCode,
                                 Intent data) {
        // This compares requestCode. When it matches, the method returns before
        // SDKProxy, Lua, DocumentPicker or the plugins see the result.
        if (requestCode == EjoyPermissionHelper.REQUEST_PERMISSION_CODE)
            return;
        	
        // Every other result reaches all handlers in this order: SDKProxy, the Lua lifecycle
        // event, DocumentPicker only for its own request codes, then the plugins.
        SDKProxy.getInstance().onActivityResult(act, requestCode, resultCode, data);
        
        try {
        	JSONObject obj = new JSONObject();
			obj.put("requestCode", requestCode);
			obj.put("resultCode", resultCode);
			notifyLifeCycleToLua("onActivityResult", obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        if (DocumentPicker.isHandleRequestCode(requestCode)) {	
        	LogUtil.d(TAG, "DocumentPicker handle onActivityResult, requestCode:"+requestCode+", resultCode:"+resultCode);	
        	DocumentPicker.onActivityResult(act, requestCode, resultCode, data);	
        }

        PluginAdapter.onActivityResult(act, requestCode, resultCode, data);
    }
    
    public String getLastResult() {
    	return lastRet;
    }

    /**
     * Runs Lua source on the handler's thread and stores the returned string in lastRet. The
     * method returns before the code runs, so getLastResult called right after may still give the
     * previous result; with luaState 0 the code is dropped with an error log rather than queued.
     */
    public void doString(final String luaCode) {
        if (luaState != 0) {
            if (mLuaCallbackHandler !=null) {
                mLuaCallbackHandler.post(new Runnable() {
                    public void run() {
                        // luaState is read inside the runnable, so the value current when the task
                        // runs is used.
                        lastRet = invokeFenvevioJniNativeDoString(luaState, luaCode);
                        LogUtil.i("doString, luaState:" + luaState + " ,lastRet: " + lastRet);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        lastRet = invokeFenvevioJniNativeDoString(luaState, luaCode);
                        LogUtil.i("doString, luaState:" + luaState + " ,lastRet: " + lastRet);
                    }
                });
            }
        } else {
            Log.e(TAG, "luaState == 0, luaCode="+luaCode);
        }
    }
     
    /**
     * Same flow as doString for a chunk of bytes; the array length is passed as the chunk size and
     * name labels the chunk for Lua.
     */
    public void doBuffer(final byte[] luaCode,final String name) {
        if (luaState != 0) {
            if (mLuaCallbackHandler !=null) {
                mLuaCallbackHandler.post(new Runnable() {
                    public void run() {
                        lastRet = invokeFenvevioJniNativeDoBuffer(luaState, luaCode, luaCode.length, name);
                        LogUtil.i("doByteArray, luaState:" + luaState + " ,lastRet: " + lastRet);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        lastRet = invokeFenvevioJniNativeDoBuffer(luaState, luaCode, luaCode.length, name);
                        LogUtil.i("doByteArray, luaState:" + luaState + " ,lastRet: " + lastRet);
                    }
                });
            }
        } else {
            Log.e(TAG, "luaState == 0, luaCode=" + luaCode);
        }
    }

    /**
     * Native output callback function .
     * @param msg message to alloutput
     */
    public static void output(final String msg) {
        LogUtil.i(TAG, msg);
    }

    /**
     * Do Custom eojysdk_lua loader .
     * @param isAotLua is using aot so.
     */
    public void initLuaLoader(String assetsDir,boolean isAotLua) {
    	EjoyRes.updateLuaResAssetsPath(assetsDir);
    	
        // The loader chunk is registered under the name "fenvevio_lua/fenvevio_loader.lua".
        doBuffer(EjoyRes.readLuaLoaderContent(mActivity), RES_TYPE_EJOY_LUA+"/fenvevio_loader.lua");
    }
    public void initLuaLoader(boolean isAotLua) {
    	// Uses the default resource directory.
    	initLuaLoader(null, isAotLua);
    }
    
    public Activity getCtx() {
        return mActivity;
    }
    public Context getAppCtx() {
        return mAppCtx;
    }

    /**
     * msg must be non-null because it is turned into a string before queueing or dispatch.
     */
    public void onLuaCallback(String cb_type, int cbid, JSONObject msg, byte[] chunk) {
        onLuaCallback(cb_type,cbid,msg.toString(),chunk);
    }
    
    /**
     * For events where only the latest value matters: without a state it replaces any earlier
     * lossable action instead of queueing, e.g. three such calls before init leave only the third
     * to be replayed.
     */
    public void onLossableLuaCallback(String cb_type, int cbid, JSONObject msg, byte[] chunk) {
        if (luaState == 0) {
            addActionToQueue(new LuaCallbackAction(cb_type,cbid,msg.toString(),chunk), true);   
            return;
        }
        onLuaCallbackWithInnerState(cb_type,cbid,msg.toString(),chunk,true);
    }
    
    /**
     * Main entry for events to Lua: without a state the action is queued and replayed in order
     * later, otherwise it is dispatched with the current luaState.
     */
    public void onLuaCallback(String cb_type, int cbid, String msg, byte[] chunk) {
        if (luaState == 0) {
            addActionToQueue(new LuaCallbackAction(cb_type,cbid,msg,chunk), false);
            return;
        }
        onLuaCallbackWithInnerState(cb_type,cbid,msg,chunk,false);

    }
    
	/**
	 * Kept actions go to the unbounded queue under its lock, the same lock pollActions holds while
	 * draining; a lossable action just replaces the single slot.
	 */
	private void addActionToQueue(LuaCallbackAction action, boolean lossable) {
		if (!lossable) {
	        synchronized (actionQueue) {
	            actionQueue.add(action);
	        }                
		} else {
			singleLossableAction = action;
		}
	}
    
    /**
     * The state is checked again inside the runnable, since it may have been freed between posting
     * and running; then the action is queued instead of reaching native code with 0. Without a
     * handler the native call happens at once on the caller's thread.
     */
    private void onLuaCallbackWithInnerState(final String cb_type, final int cbid, final String msg, final byte[] chunk, final boolean lossable) {
        if (mLuaCallbackHandler != null) {
            mLuaCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (luaState == 0) {
                        LuaCallbackAction action = new LuaCallbackAction(cb_type, cbid, msg, chunk);
                        addActionToQueue(action, lossable);
                        return;
                    }
                    invokeFenvevioJniLuaCallback(luaState, cb_type, cbid, msg, chunk);
                }
            });
        } else {
            invokeFenvevioJniLuaCallback(luaState, cb_type, cbid, msg, chunk);
        }
    }
    
    
    
    /**
     * Used by tick: it targets the pointer the caller passes, e.g. a passive state, rather than
     * luaState, and never queues.
     */
    private void onLuaCallback(final long luaStatePtr, final String cb_type, final int cbid, final String msg, final byte[] chunk) {
        if (mLuaCallbackHandler !=null) {
            mLuaCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    invokeFenvevioJniLuaCallback(luaStatePtr, cb_type, cbid, msg, chunk);
                }
            });
        } else {
            invokeFenvevioJniLuaCallback(luaStatePtr, cb_type, cbid, msg, chunk);
        }
    }

    /**
     * Kept actions come first in FIFO order; only when none remain is the lossable action handed
     * out and cleared. Returns null when both are empty.
     */
    public LuaCallbackAction pollAction() {
        LuaCallbackAction action = actionQueue.poll();
        if (action == null) {
        	action = singleLossableAction;
        	singleLossableAction = null;
        }
        return action;
    }
    
    /**
     * Drains everything in one batch while holding the actionQueue lock, so adds through
     * addActionToQueue wait until the drain ends; the lossable action, if any, is appended last.
     */
    public ArrayList<LuaCallbackAction> pollActions() {
    	ArrayList<LuaCallbackAction> actionList = new ArrayList<LuaCallbackAction>(); 
    	synchronized (actionQueue) {
	    	while(true) {
	    		LuaCallbackAction action = actionQueue.poll(); //pop front;
	    		if (action == null) {
	    			break;
	    		}
	            actionList.add(action);
	    	}
	        if (singleLossableAction != null) {
	        	actionList.add(singleLossableAction);
	        	singleLossableAction = null;
	        }
    	}
    	return actionList;
    }

    /**
     * Tick reason called from the Lua Interface .
     * @param luaStatePtr Lua-converted-state.
     * @param once        is once.
     */
    public boolean tick(final long luaStatePtr,final boolean once) {
        LuaCallbackAction action;

        do {
            action = pollAction();
            if (action == null) {
                return false;
            }

            onLuaCallback(luaStatePtr,action.cb_type, action.cbid, action.msg, action.chunk);

        } while (!once);

        return true;
    }

    // lua native call c++, list start
    private static native void luaCallback(long luaStatePtr, String cb_type, int cbid, String msg, byte[] chunk);
    /**
     * Native entry points; the Java code reaches each of them only through its invokeFenvevioJni
     * wrapper, so an installed handler can take its place.
     */
    private static native long ejoySDKinit(long luaStatePtr, AssetManager assetMgr);
    private static native void luaClose(long luaStatePtr);
    private static native long luaNewState();
    private static native String nativeDoString(long luaStatePtr, String luaCode);
    private static native String nativeDoBuffer(long luaStatePtr, byte[] luaBytecode, long chunksize, String name);
    // lua native call c++, list end
    private static final int APP_ON_URL = 0;
    /**
     * Callback ids sent with APP_EVENT: 0 opened URL, 1 stop, 2 back press, 3 configuration
     * change, 10 network state, 11 audio mute; id 12 goes with APP_LIFE_CIRCLE_EVENT.
     */
    private static final int APP_ON_STOP = 1;
    private static final int APP_ON_BACK_PRESS = 2;
    private static final int APP_ON_CONFIGURATION_CHANGE = 3;
    private static final int APP_NETWORK_STATE_CHANGE = 10;
    private static final int APP_AUDIO_MUTE_CHANGE = 11;
    private static final int APP_LIFE_CIRCLE = 12;

    private static final String APP_EVENT = "APP_EVENT";
    private static final String ADS_EVENT = "ADS_EVENT";
    private static final String APP_LIFE_CIRCLE_EVENT = "APP_LIFE_CIRCLE_EVENT";
    
	/**
	 * Prefix of the chunk name that initLuaLoader gives to the loader.
	 */
	private static final String RES_TYPE_EJOY_LUA = "fenvevio_lua";

    /**
     * Optional replacement for the native entry points; when it is null or does not claim a
     * method, the static native method runs.
     */
    private IFenvevioJniHandler mFenvevioJniHandler;
    
    /**
     * Each wrapper asks the handler isImplementJniMethod with its METHOD_ name, so a handler may
     * replace some entry points and leave the rest native; one that claims only luaCallback still
     * gets FenveVio.luaNewState here.
     */
    private long invokeFenvevioJniLuaNewState() {
    	  LogUtil.d(TAG, "invokeFenvevioJniLuaNewState begin");
    	  if (mFenvevioJniHandler != null && 
    			  mFenvevioJniHandler.isImplementJniMethod(IFenvevioJniHandler.METHOD_LUA_NEW_STATE)) {
    		  LogUtil.d(TAG, "invokeFenvevioJniLuaNewState call handler luaNewState");
    		  return mFenvevioJniHandler.luaNewState();
    	  } else {
    		  LogUtil.d(TAG, "invokeFenvevioJniLuaNewState call fenvevio luaNewState");
    		  return FenveVio.luaNewState();
    	  }
    }
    
    private void invokeFenvevioJniLuaClose(long luaStatePtr) {
  	  LogUtil.d(TAG, "invokeFenvevioJniLuaClose begin");
  	  if (mFenvevioJniHandler != null && 
  			  mFenvevioJniHandler.isImplementJniMethod(IFenvevioJniHandler.METHOD_LUA_CLOSE)) {
  		  LogUtil.d(TAG, "invokeFenvevioJniLuaClose call handler luaClose");
  		  mFenvevioJniHandler.luaClose(luaStatePtr);
  	  } else {
  		  LogUtil.d(TAG, "invokeFenvevioJniLuaClose call fenvevio luaClose");
  		  FenveVio.luaClose(luaStatePtr);
  	  }
  }
    
    private void invokeFenvevioJniLuaCallback(long luaStatePtr, String cb_type, int cbid, String msg, byte[] chunk) {
    	if (mFenvevioJniHandler != null && 
    			mFenvevioJniHandler.isImplementJniMethod(IFenvevioJniHandler.METHOD_LUA_CALLBACK)) {
    		mFenvevioJniHandler.luaCallback(luaStatePtr, cb_type, cbid, msg, chunk);
    	} else {
    		FenveVio.luaCallback(luaStatePtr, cb_type, cbid, msg, chunk);
    	}
    }
    
    private String invokeFenvevioJniNativeDoString(long luaStatePtr, String code) {
    	if (mFenvevioJniHandler != null && 
    			mFenvevioJniHandler.isImplementJniMethod(IFenvevioJniHandler.METHOD_LUA_NATIVE_DO_STRING)) {
    		return mFenvevioJniHandler.nativeDoString(luaStatePtr, code);
    	} else {
    		return FenveVio.nativeDoString(luaStatePtr, code);
    	}
    }
    
    private String invokeFenvevioJniNativeDoBuffer(long luaStatePtr, byte[] luaBytecode, long chunksize, String name) {
    	if (mFenvevioJniHandler != null && 
    			mFenvevioJniHandler.isImplementJniMethod(IFenvevioJniHandler.METHOD_LUA_NATIVE_DO_BUFFER)) {
    		return mFenvevioJniHandler.nativeDoBuffer(luaStatePtr, luaBytecode, chunksize, name);
    	} else {
    		return FenveVio.nativeDoBuffer(luaStatePtr, luaBytecode, chunksize, name);
    	}
    }

	/**
	 * Assets of the application context, captured by luaInit and passed to native init.
	 */
	AssetManager mAssetMgr;
	

	private long invokeFenvevioJniInit(long luaStatePtr, AssetManager assetMgr) {
	  	  LogUtil.d(TAG, "invokeFenvevioJniInit begin");
	  	  if (mFenvevioJniHandler != null && 
	  			  mFenvevioJniHandler.isImplementJniMethod(IFenvevioJniHandler.METHOD_LUA_NATIVE_FENVEVIO_INIT)) {
	  		  LogUtil.d(TAG, "invokeFenvevioJniInit call handler ejoySDKinit");
	  		  return mFenvevioJniHandler.ejoySDKinit(luaStatePtr, assetMgr);
	  	  } else {
	  		  LogUtil.d(TAG, "invokeFenvevioJniInit call fenvevio ejoySDKinit");
	  		  return FenveVio.ejoySDKinit(luaStatePtr, assetMgr);
	  	  }
	  }
	/**
	 * Pointer from the latest passive luaInit, 0 while the owned state is in use; it is kept apart
	 * from luaState, which alone decides whether onLuaCallback queues.
	 */
	private long mLuaPassiveState = 0;
 	
    /**
     * Receives native SDK results: async call results go to SDKCall as ASYNC_CALL with succ turned
     * into a string, and events are wrapped as channel, type and parsed body. A message that is
     * not valid JSON throws JSONException, which is printed and that result dropped.
     */
    private SDKDelegate mDelegateImpl = new SDKDelegate() {

        @Override
        public void onAsyncCallResult(String channel, int succ, String msg, byte[] buffer) {
        	try {
				SDKCall.getIntance().onUnisdkAsyncCallback("ASYNC_CALL", channel, String.valueOf(succ), new JSONObject(msg), buffer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }

		@Override
		public void onEvent(String channel, String type, String body, byte[] buffer) {
			try {
				JSONObject jsonObj = new JSONObject(body);
				JSONObject obj = new JSONObject();
				obj.put("channel", channel);
				obj.put("type", type);
				obj.put("body", jsonObj);
				SDKCall.getIntance().onUnisdkEvent(channel, "event", obj, buffer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

    };
    
    /**
     * Turns login, logout and switch results into SDKCall events named after the action and keyed
     * by channel. Success payloads carry user id, token and product code, and a null ext becomes
     * an empty object except in onLogout, which passes ext as given.
     */
    private AuthListener mAuthListener = new AuthListener() {

		@Override
		public void onLoginSuccess(UserInfo info, JSONObject ext) {
			Log.d(TAG, "unisdk login success");
			JSONObject obj = new JSONObject();
			try {
				obj.put("succ", true);
				obj.put("channel", info.channel);
				obj.put("channel_product_code", info.channelProductCode);
				obj.put("user_id", info.userId);
				obj.put("token", info.token);
				obj.put("ext_params", ext == null? new JSONObject():ext);
				SDKCall.getIntance().onUnisdkEvent(info.channel, "login", obj, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoginFailure(String channel, AUTH_ERROR err, String info, JSONObject ext) {  
			Log.d(TAG, "unisdk login failure");
			JSONObject obj = new JSONObject();
			try {
				obj.put("succ", false);
				obj.put("channel", channel);
				// The code is the negated enum ordinal, e.g. ordinal 2 gives -2, whereas pay
				// failures below send the ordinal unchanged.
				obj.put("code", -err.ordinal());
				obj.put("msg", info);
				obj.put("ext_params", ext == null? new JSONObject():ext);
				SDKCall.getIntance().onUnisdkEvent(channel, "login", obj, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLogout(String channel, JSONObject ext) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("channel", channel);
				obj.put("ext_params", ext);
				SDKCall.getIntance().onUnisdkEvent(channel, "logout", obj, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onSwitch(UserInfo info, JSONObject ext) {
			Log.d(TAG, "unisdk switch success");
			JSONObject obj = new JSONObject();
			try {
				obj.put("succ", true);
				obj.put("channel", info.channel);
				obj.put("channel_product_code", info.channelProductCode);
				obj.put("user_id", info.userId);
				obj.put("token", info.token);
				obj.put("ext_params", ext == null? new JSONObject():ext);
				SDKCall.getIntance().onUnisdkEvent(info.channel, "switch", obj, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

    };
    
    /**
     * Both outcomes are reported as a "pay" event with succ and order_id; failures add the enum
     * ordinal as code and the text as msg.
     */
    private PayListener mPayListener = new PayListener() {

	    @Override
	    public void onSuccess(String channel, String order, JSONObject ext) {
	        JSONObject obj = new JSONObject();
	        try {
	            obj.put("succ", true);
	            obj.put("channel", channel);
	            obj.put("order_id", order);
	            obj.put("ext", ext == null? new JSONObject() : ext);
	            SDKCall.getIntance().onUnisdkEvent(channel, "pay", obj, null);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	    
	    @Override
	    public void onFailure(String channel, String order, PAY_ERROR err, String info, JSONObject ext) {
	        JSONObject obj = new JSONObject();
	        try {
	            obj.put("succ", false);
	            obj.put("channel", channel);
	            obj.put("order_id", order);
	            obj.put("code", err.ordinal());
	            obj.put("msg", info);
	            obj.put("ext", ext == null? new JSONObject() : ext);
	            SDKCall.getIntance().onUnisdkEvent(channel, "pay", obj, null);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
    };
    
    /**
     * Exit and cancel both emit an "exit" event on the channel; only succ tells them apart.
     */
    private ExitListener mExitListener = new ExitListener() {

		@Override
		public void onExit(String channel) {
            try {
                JSONObject object = new JSONObject();
                object.put("channel", channel);
                object.put("succ", true);
                SDKCall.getIntance().onUnisdkEvent(channel, "exit", object, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}

		@Override
		public void onCancel(String channel) {
			try {
                JSONObject object = new JSONObject();
                object.put("channel", channel);
                object.put("succ", false);
                SDKCall.getIntance().onUnisdkEvent(channel, "exit", object, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}
    	
    };
    
 	/**
 	 * Decodes bytes as UTF-8 into a Java string; if decoding throws, it logs the bytes when there
 	 * are fewer than 1024 of them, otherwise only the length, and returns null.
 	 */
 	public static String convertCStringToJniSafeString(byte[] bytes) 
 	{
 	    try  {
 	        return new String(bytes,"UTF-8");
 	    } catch (Exception e) {
 	    	if (bytes.length < 1024) {
 	    		Log.e(TAG, "Couldn't convert the jbyteArray to jstring input="+Arrays.toString(bytes));
 	    	} else {
 	    		Log.e(TAG, "Couldn't convert the jbyteArray to jstring input.length="+bytes.length);
 	    	}
 	        e.printStackTrace();
 	    }
 	    return null;
 	}
 	
	/**
	 * Lets a host supply its own Lua runtime functions. isImplementJniMethod is asked with one of
	 * the METHOD_ names before each call, and returning false for a name keeps the built-in native
	 * function for that call.
	 */
	public interface IFenvevioJniHandler {
		String METHOD_LUA_NEW_STATE = "luaNewState";
		String METHOD_LUA_CLOSE = "luaClose";
		String METHOD_LUA_CALLBACK = "luaCallback";
		String METHOD_LUA_NATIVE_DO_STRING = "nativeDoString";
		String METHOD_LUA_NATIVE_DO_BUFFER = "nativeDoBuffer";
		String METHOD_LUA_NATIVE_FENVEVIO_INIT = "ejoySDKinit";
		
		long luaNewState();
		void luaClose(long luaStatePtr);
		void luaCallback(long luaStatePtr, String cb_type, int cbid, String msg, byte[] chunk);
		String nativeDoString(long luaStatePtr, String code);
		String nativeDoBuffer(long luaStatePtr, byte[] luaBytecode, long chunksize, String name);
		long ejoySDKinit(long luaStatePtr, AssetManager assetMgr);
		boolean isImplementJniMethod(String methodName);
	}
	
	/**
	 * Takes effect on the next wrapper call; a pointer made by one implementation is then passed
	 * to whichever implementation each later call selects.
	 */
	public void setFenvevioJniHandler(IFenvevioJniHandler handler) {
		mFenvevioJniHandler = handler;
	}
	
	public IFenvevioJniHandler currentFenvevioJniHandler() {
		return mFenvevioJniHandler;
	}
   
   /**
    * Static and volatile, so one manager serves the whole process and its creation during init is
    * seen by other threads.
    */
   private static volatile EjoyNetAnalysisManager mManager = null;
   
   /**
    * Extra listeners told of each network change after Lua; every access synchronizes on the set
    * itself.
    */
   private Set<EjoyOnSdkListener> mNetworkStateListeners = new HashSet<EjoyOnSdkListener>();

   /**
    * Last URL event sent to Lua; getLastOpenUrlData returns an empty object until the first URL
    * arrives.
    */
   private JSONObject lastOpenUrlData = null;
   
   public JSONObject getLastOpenUrlData() {
	   return lastOpenUrlData != null? lastOpenUrlData : new JSONObject();
   }
   
   /**
    * Builds {"type":"handleOpenUrl","url":...}, keeps it for getLastOpenUrlData and sends it as
    * APP_EVENT id 0.
    */
   private void handleOpenUrl(String urlString) {
       JSONObject msg = new JSONObject();
		try {
			msg.put("type", "handleOpenUrl");
			msg.put("url", urlString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	   lastOpenUrlData = msg;
       onLuaCallback(APP_EVENT, APP_ON_URL, msg, null);
   }
   
   /**
    * Start to monitor the current network's states.
    */
   public void networkMonitorStart() {
   	// Registers one internal listener, and only when the manager has none, so repeated calls do
   	// not stack. Each change goes first to Lua as APP_EVENT id 10, then to every listener added
   	// through registerNetworkStatusChanged; nothing happens before an init path has created the
   	// manager.
   	if (mManager != null) {
   		if (mManager.getRegisterListener() == null) {
   			mManager.register(new EjoyOnSdkListener() {

				@Override
				public void onNetworkStatusChanged(EjoyNetworkInfo info) {
		   			networkStateChange(info.getNetStatus());
		   			synchronized (mNetworkStateListeners) {
		   				// The set lock is held while listeners run, so registering or
		   				// unregistering from another thread waits until this loop ends.
		   				for (EjoyOnSdkListener listener : mNetworkStateListeners) {
		   					listener.onNetworkStatusChanged(info);
		   				}
		   			}
				}
			
   			});
   		}   	
    }
   }
   
   /**
    * Register the listener callback。
    */
   public void registerNetworkStatusChanged(EjoyOnSdkListener callback) {
	   LogUtil.d(TAG, "registerNetworkStatusChanged");
	   synchronized (mNetworkStateListeners) {
		   // Being a HashSet, adding the same listener twice leaves a single entry.
		   mNetworkStateListeners.add(callback);
	   }
   }
   
   /**
    * Unregister the listener callback.
    */
   public void unRegisterNetworkStatusChanged(EjoyOnSdkListener callback) {
	   LogUtil.d(TAG, "unRegisterNetworkStatusChanged");
	   synchronized (mNetworkStateListeners) {
		   mNetworkStateListeners.remove(callback);
	   }
   }
   
   /**
    * Stop the monitor.
    */
   public void networkMonitorStop() {
	   if (mManager != null) {
		   mManager.unregister();
		}
	}
   
   /**
    * Get the current network's state.
    */
   public EjoyNetworkInfo getNetworkCurrentState() {
   	// Returns null until an init path has created the manager.
   	if (mManager!=null)
   		return mManager.checkNetworkStatus();
   	return null;
   }

	/**
	 * Returns the adapter made by init or initWithJS, or null before either has run.
	 */
	public ISDK getLuaChannel() {
		return mLuaCallAdapter;
	}
    
   private void networkStateChange(EjoyNetStatus status) {
	   JSONObject msg = new JSONObject();
	   try {
		   msg.put("type", "networkStateChange");
		   // status must be non-null; Lua receives its getValue result as state.
		   msg.put("state", status.getValue());
	   } catch (JSONException e) {
		   e.printStackTrace();
	   }
	   onLuaCallback(APP_EVENT, APP_NETWORK_STATE_CHANGE, msg, null);
   }
   
   /**
    * These account wrappers pass mActivity, so an init path must have run first; logout always
    * sends a null ext.
    */
   public void login(String channel, JSONObject ext) {
	   SDKProxy.getInstance().login(channel, mActivity, ext);
   }

   public void logout(String channel) {
	   SDKProxy.getInstance().logout(channel, mActivity, null);
   }
   
   public void pay(String channel, String orderInfo, JSONObject ext) {
	   SDKProxy.getInstance().pay(channel, mActivity, orderInfo, ext);
   }

   public void exit(String channel) {
	   SDKProxy.getInstance().exit(channel, mActivity);
   }
   
   public void setPlayerInfo(String channel, String username, JSONObject ext) {
	   SDKProxy.getInstance().setPlayerInfo(channel, mActivity, username, ext);
   }

	private WindowFoldStateMonitor foldStateMonitor;
	/**
	 * Creates at most one monitor per instance, and only on API 30 (R) and above; on older devices
	 * the snapshot is not seeded here and fills only through onConfigurationChanged. It seeds the
	 * snapshot with current display values, then each fold change writes fold_angle and fold_state
	 * and sends the whole snapshot to Lua.
	 */
	private void initFoldMonitor(final Activity act) {
		if (foldStateMonitor != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

			return;
		}
		try {
			configurations.put("width", DisplayUtil.getScreenWidth(act));
			configurations.put("height", DisplayUtil.getScreenHeight(act));
			configurations.put("is_dark", DisplayUtil.isDarkMode(act));
			configurations.put("orientation", act.getResources().getConfiguration().orientation);
			configurations.put("scale", DisplayUtil.getDisplayDensity(act));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		foldStateMonitor = new WindowFoldStateMonitor(act, new WindowFoldStateMonitor.Callback() {
			@Override
			public void onStateChanged(int state, float angle) {
				try {
					configurations.put("fold_angle", angle);
					configurations.put("fold_state", state);
				} catch (Exception e) {
				}
				invokeConfigurationsChanged(configurations);
			}
		});
	}
	
	/**
	 * Sends APP_EVENT id 3 with the shared configurations serialized whenever conf is non-null,
	 * and "{}" when conf is null.
	 */
	private void invokeConfigurationsChanged(JSONObject conf) {
		onLuaCallback(APP_EVENT, APP_ON_CONFIGURATION_CHANGE, (conf instanceof JSONObject)? configurations.toString() : "{}", null);
	}
	
}
