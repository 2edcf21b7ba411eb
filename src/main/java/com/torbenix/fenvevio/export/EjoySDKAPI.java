/*
 * Exposes a singleton facade for the game that hands most public actions to a Lua runtime as
 * invoke(module, function, args) on a proxy obtained from FenveVio. sdkInit drives a three-state
 * machine (IDLE, INIT_ING, INIT_SUCC). It starts the runtime, checks Lua resources, restarts the
 * runtime if they were updated, then runs Game.init and maps its listener events onto the
 * SDKCallbackHandler. Lua tasks and Lua callbacks are funnelled onto one single-thread executor,
 * and callbacks passed to invoke are rewrapped so their responses also arrive on that thread.
 * Until the proxy is set, invoke returns false and syncInvoke returns null.
 */
package com.torbenix.fenvevio.export;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.FenvevioInit;
import com.torbenix.fenvevio.LuaCallbackHandler;
import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.export.services.Game;
import com.torbenix.fenvevio.export.services.Service;
import com.torbenix.fenvevio.export.services.User;
import com.torbenix.fenvevio.lua.ILuaCallback;
import com.torbenix.fenvevio.lua.channel.utils.JsonUtil;
import com.torbenix.fenvevio.lua.export.ISDK;
import com.torbenix.fenvevio.utils.ReflectionUtil;
import com.torbenix.fenvevio.utils.UIHandler;
import com.torbenix.fenvevio.utils.tasks.SDKThreadFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EjoySDKAPI implements ISDK {
    /**
     * Prefix joined to module paths, e.g. "native." + "core.login" gives "native.core.login";
     * downloadFile writes the same prefix inline.
     */
    public final static String MODULE_FENVEVIO = "native.";
    private static final String TAG = "EjoySDKAPI";
    private static final boolean RUN_ON_MAIN = false;
    static {
        // Runs once when the class is initialized, so the native library is loaded before any
        // instance exists or any method runs.
        System.loadLibrary("fenvevio_bundle_vm");
    }

    /**
     * Initialization progress: INIT_ING turns away repeated sdkInit calls, and every failure path
     * returns to IDLE so sdkInit can be retried.
     */
    private enum State {
        IDLE,
        INIT_ING,
        INIT_SUCC
    }

    /**
     * Holder idiom: the JVM creates the instance on the first instance() call, and class
     * initialization makes that creation thread-safe without locking.
     */
    private static final class InstanceHolder{
        private static final EjoySDKAPI instance = new EjoySDKAPI();
    }

    public static final EjoySDKAPI instance() {
        return InstanceHolder.instance;
    }

    private EjoySDKAPI() {
        // One worker thread means queued Lua tasks run strictly in submission order and never
        // concurrently; runTask tests thread names against this same "ejoy-lua-env-" prefix.
        executorService = Executors.newSingleThreadExecutor(new SDKThreadFactory("ejoy-lua-env-", new ThreadGroup("EJOY_NATIVE_RUNTIME"), null));
    }

    /**
     * Field initializers run before the constructor body in Java, so this null is assigned first
     * and then replaced by the executor.
     */
    private ExecutorService executorService = null;

    /**
     * Lua channel assigned in the initWithJS success callback and null before that; invoke and
     * syncInvoke read it once into a local, so one call sees one value.
     */
    private ISDK mProxy;
    /**
     * volatile because it is written from init callbacks that run outside sdkInit's synchronized
     * block.
     */
    private volatile State mInitState = State.IDLE;

    public synchronized <T extends Service> T getService(Class<T> aClass) {
        // Passes this facade as the second argument to the ServiceManager lookup; it locks the
        // same monitor as sdkInit.
        return ServiceManager.instance().getService(aClass, this);
    }

    /**
     * synchronized so two concurrent calls cannot both see IDLE; a call during INIT_ING only logs
     * and never reaches callbackHandler, while a call after success reports onInitSuccess again at
     * once.
     */
    public synchronized void sdkInit(final Activity activity, final SDKParams params, final SDKCallbackHandler callbackHandler){
        switch (mInitState) {
            case INIT_ING:
                Log.w(TAG, "sdkInit is initing.");
                break;
            case INIT_SUCC:
                Log.w(TAG, "sdkInit has already init.");
                callbackHandler.onInitSuccess();
                break;
            case IDLE:
                // Set before the async chain starts, so a second call that enters the lock sees
                // INIT_ING.
                mInitState = State.INIT_ING;
                Log.w(TAG, "开始初始化.");

                HashMap<String, String> rootTask= new HashMap<>(1);
                rootTask.put("ejoy_lua_thread_name", "ejoy-lua-env-");
                // Chain: runtime start, then on success proxy capture, resource check, optional
                // runtime restart and luaInit; a failure at any of these stages resets to IDLE,
                // closes Lua and reports onInitFailed.
                FenveVio.getInstance().initWithJS(activity, rootTask, null, false, new FenvevioInit.InitListener() {
                    @Override
                    public void onSuccess() {
                        // 初始化成功 加载sdk逻辑
                        mProxy = FenveVio.getInstance().getLuaChannel();

                        // 让sdk初始化在消息队列之后执行
                        UIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // checkLuaRes goes through invoke, which needs mProxy, already
                                // assigned above; luaInit runs only if the resource check
                                // succeeds.
                                checkLuaRes(params, new SdkCallback() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        luaInit(params, callbackHandler);
                                    }

                                    @Override
                                    public void onFail(int code, String msg) {
                                        // Back to IDLE so sdkInit can be retried; initFail closes
                                        // the Lua runtime on the executor thread.
                                        mInitState = State.IDLE;
                                        initFail();
                                        callbackHandler.onInitFailed(code, msg);
                                    }

                                    @Override
                                    public void onResp(Object obj) {

                                    }
                                });
                            }
                        }, 0);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        mInitState = State.IDLE;
                        initFail();
                        callbackHandler.onInitFailed(code, msg);
                    }
                }, null, null, new LuaCallbackHandler() {
                    @Override
                    public void post(Runnable msg) {
                        // Tasks the runtime posts go to the Lua executor, or run inline when
                        // already on it.
                        runTask(msg);
                    }
                });
                break;
            default:
                Log.e(TAG, "初始化异常，mInitState=" + mInitState);
                callbackHandler.onInitFailed(-1, "初始化内部状态错误");
        }
    }

    /**
     * Delay 0 makes luaClose always go through the executor, after any task already queued, even
     * when called from the Lua thread.
     */
    private void initFail() {
        runTask(new Runnable() {
            @Override
            public void run() {
                FenveVio.getInstance().luaClose();
            }
        },0);
    }

    public void sdkLogin()
    {
        // Login with an empty parameter map.
        sdkLogin(new SDKParams());
    }

    public void sdkLogin(final SDKParams params) {
        invoke(MODULE_FENVEVIO + "core.login", "login", params);
    }

    public void sdkEnterGame(SDKParams params) {
        invoke(MODULE_FENVEVIO + "core.login", "enter_game", params);
    }

    public void sdkSetPlayerInfo(SDKParams params) {
        invoke(MODULE_FENVEVIO + "core.login", "set_player_info", params);
    }

    public void thirdPartyLoginWithParams(final SDKParams params, final SdkCallback callback) {
        // The Lua result is an array: [true, resultObject] on success or [false, code, message] on
        // failure, e.g. [false, 3, "x"] becomes callback.onFail(3, "x").
        invoke(MODULE_FENVEVIO + "core.login", "thirdparty_player_login", params, new SdkCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data instanceof JSONArray) {
                    final JSONArray jsonArray = (JSONArray)data;
                    boolean isOk = jsonArray.optBoolean(0);
                    if (isOk) {
                        callback.onSuccess((JSONObject) jsonArray.opt(1));
                    }
                    else {
                        final int errCode = jsonArray.optInt(1);
                        final String errMsg = jsonArray.optString(2);
                        callback.onFail(errCode, errMsg);
                    }
                }
            }

            @Override
            public void onFail(int i, String s) {
                callback.onFail(i, s);
            }
        });
    }

    public void sdkPay(SDKParams params) {
        invoke(MODULE_FENVEVIO + "core.pay", "pay", params);
    }

    public void sdkLogout() {
        // Logout goes through the User service rather than a direct invoke.
        getService(User.class).logout(false);
    }

    public void sdkExit() {
        invoke(MODULE_FENVEVIO + "core.init", "exit");
    }

    public void sdkShowCustomService(){
        invoke(MODULE_FENVEVIO + "core.login", "open_custom_service");
    }

    public void sdkShowUserCenter()
    {
        // A bare null is taken as the varargs array itself, so convertParams receives null and
        // returns it unchanged.
        invoke(MODULE_FENVEVIO + "core.login", "open_user_center", null);
    }

    public void sdkShowAgreement() {
        invoke(MODULE_FENVEVIO + "core.login", "show_agreement", null);
    }

    public void sdkShare(String platform, SDKParams params, SdkCallback cb) {
        // A null or empty platform never reaches Lua; the caller learns of it through onFail(-99)
        // only if a callback was given.
        if (!TextUtils.isEmpty(platform)) {
            invoke(MODULE_FENVEVIO + "modules.share", "share", platform, params, cb);
        }
        else if (null != cb) {
            cb.onFail(-99, "分享平台为空");
        }
    }

    public void sdkCommitEvent(String eventName, SDKParams params) {
        // Null or empty event names are dropped with no callback.
        if (!TextUtils.isEmpty(eventName)) {
            invoke(MODULE_FENVEVIO + "modules.logbus", "commit_event", eventName, params);
        }
    }

    public void sdkCommitEvent(String eventName, SDKParams params, SDKParams properties) {
        if (!TextUtils.isEmpty(eventName)) {
            invoke(MODULE_FENVEVIO + "modules.logbus", "commit_event", eventName, params, properties);
        }
    }

    public void getAgeMark(final HashMap map, final SdkCallback cb) {
        invoke(MODULE_FENVEVIO + "modules.age_mark", "get_age_mark", map, cb);
    }

    public void openAgeMarkPage(final SdkCallback cb) {
        invoke(MODULE_FENVEVIO + "modules.age_mark", "open_age_mark_page", cb);
    }

    @Deprecated
    public void downloadFile(final String fileUnit, final HashMap opts, final SdkCallback cb)
    {
        // Mutates the caller's map so the Lua side receives the isNativeCall flag.
        opts.put("isNativeCall", true);
        invoke("native.utils.file", "download_file", fileUnit, opts, new SdkCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Boolean.TRUE.equals treats a missing or non-Boolean flag as false.
                boolean isLoadData = Boolean.TRUE.equals(opts.get("loadBinData"));
                if (isLoadData) {
                    if (obj instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray)obj;
                        // Expected shape: [ { data: { fileLocalPath } } ]; the file's bytes are
                        // added to that data object as fileData.
                        JSONObject result = (JSONObject)jsonArray.opt(0);
                        JSONObject value = (JSONObject)result.opt("data");
                        String localPath = value.optString("fileLocalPath");
                        File file=new File(localPath);
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(file);
                            byte[] data = new byte[fis.available()];
                            new java.io.DataInputStream(fis).readFully(data);
                            value.putOpt("fileData", data);
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Inside finally, so the callback gets obj even when reading the file
                            // failed, in which case fileData is absent.
                            cb.onSuccess(obj);
                        }
                    }
                }

                else {
                    cb.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int i, String s) {
                cb.onFail(i, s);
            }
        });
    }
    @Deprecated
    public void openWebview(final HashMap params, final SdkCallback onResp, final SdkCallback onLoadUrl) {
        // Missing url, injection or option default to an empty string or empty maps before the
        // call.
        String url = (String)params.get("url");
        if (null == url ) {
            url = "";
        }
        HashMap injection = (HashMap)params.get("injection");
        if (null == injection) {
            injection = new HashMap();
        }
        HashMap option = (HashMap)params.get("option");
        if (null == option) {
            option = new HashMap();
        }
        invoke("fenvevio", "WebView.open", url, injection, option, onResp, onLoadUrl);
    }

    /**
     * 带返回值调用lua代码，必须是同步执行lua并有对应返回值的才有用，否则会阻塞程序!!!
     * 异步执行lua建议用invoke方法传入回调处理
     */
    @Override
    public <T> T syncInvoke(String script, String func, Class<T> retType, Object... params) {
        // Unlike invoke, arguments skip convertParams, so callbacks passed here are not rewrapped
        // onto the Lua thread.
        ISDK proxy = mProxy;
        if (null != proxy) {
            return proxy.syncInvoke(script, func, retType, params);
        }
        return null;
    }

    @Override
    public boolean invoke(String script, String func, Object... params) {
        ISDK proxy = mProxy;
        if (null != proxy) {
            // convertParams rewrites callback arguments in place before forwarding; false means
            // the proxy is not yet set.
            return proxy.invoke(script, func, convertParams(params));
        }
        return false;
    }
    public void syncInvoke(String script, String func, Object... params)
    {
        // Result typed as Void and discarded.
        syncInvoke(script, func, Void.class, params);
    }

    /**
     * 执行lua初始化代码
     */
    private void luaInit(final SDKParams params, final SDKCallbackHandler callbackHandler) {
        JSONObject jsonObject;
        try {
            // Falls back to an empty object if the map cannot be converted, so Game.init still
            // runs.
            jsonObject = JsonUtil.mapToJson(params);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        // Game.init receives both the account listener, which maps Lua events onto
        // callbackHandler, and the InitCallback that finishes the state machine.
        getService(Game.class).init(jsonObject, new Game.AccountListener() {
            @Override
            public void acquireListener(boolean ok, String gameToken, JSONObject reason) {
                if (ok) {
                    JSONObject userinfo = instance().getService(User.class).getUserinfo();
                    if (null == userinfo) {
                        userinfo = new JSONObject();
                    }

                    try {
                        // Adds token, plus body when a reason is given, to the User service's user
                        // info, or to a new object if that is null.
                        userinfo.put("token", gameToken);
                        if (null != reason) {
                            userinfo.put("body", reason);
                        }
                    } catch (JSONException e) {
                    }
                    callbackHandler.onLoginSuccess(userinfo);
                }
                else {
                    callbackHandler.onLoginFailed(-1, "Acquired Failed", reason);
                }
            }

            @Override
            public void acquireFailListener(boolean bool, int code, String msg) {
                // This failure path always reports an empty extra object.
                JSONObject reason = new JSONObject();
                callbackHandler.onLoginFailed(code, msg, reason);
            }

            @Override
            public void authListener(boolean ok, String gameToken, byte[] bytes, String extra) {
                if (ok) {
                    JSONObject userinfo = instance().getService(User.class).getUserinfo();
                    if (null == userinfo) {
                        userinfo = new JSONObject();
                    }
                    try {
                        // Adds game_token, plus secret and pid when they are non-null, before
                        // reporting enter-game success.
                        userinfo.put("game_token", gameToken);
                    } catch (Exception e) {}

                    if (null != bytes) {
                        try {
                            userinfo.put("secret", bytes);
                        } catch (Exception e) {}
                    }
                    if (null != extra) {
                        try {
                            userinfo.put("pid", extra);
                        } catch (Exception e) {}
                    }
                    callbackHandler.onEnterGameSuccess(userinfo);
                }
                else {
                    JSONObject reason = new JSONObject();
                    callbackHandler.onEnterGameFail(-1, "Login Failed", reason);
                }
            }

            @Override
            public void authFailListener(boolean bool, int code, String msg, JSONObject reason) {
                callbackHandler.onEnterGameFail(code, msg, reason);
            }


            @Override
            public void bindListener(String ok) {
            }

            @Override
            public void queueListener(String msg, int pos) {
                // only forward when the handler actually implements onQueueUpdate
                if (null != callbackHandler && ReflectionUtil.getDeclaredMethodRecursive(callbackHandler.getClass(), "onQueueUpdate",
                        new Class[]{String.class, int.class}) != null) {
                    callbackHandler.onQueueUpdate(msg, pos);
                }
            }

            @Override
            public void payListener(boolean bool, String orderId, JSONObject reason) {
                if (bool) {
                    callbackHandler.onPaySuccess(orderId, reason);
                }
                else {
                    callbackHandler.onPayFail(-1, "Pay Failed", orderId, reason);
                }
            }

            @Override
            public void payFailListener(boolean lok, String orderId, int code, String msg, JSONObject reason) {
                // The message gets a prefix, e.g. msg "timeout" reaches onPayFail as "Pay
                // Failed,timeout".
                callbackHandler.onPayFail(code, "Pay Failed,"+msg , orderId, reason);
            }

            @Override
            public void logoutListener() {
                callbackHandler.onLogoutSuccess();
            }

            @Override
            public void exitListener(boolean ok) {
                if (ok) {
                    callbackHandler.onExitSuccess();
                }
                else {
                    callbackHandler.onExitFail(-1, "Exit SDK Failed");
                }
            }

            @Override
            public void appVersionUpdateAlertListener(JSONObject url) {
            }
        }, new Game.InitCallback() {
            @Override
            public void onResult(boolean ok) {
                if (ok) {
                    // Only this branch moves the state to INIT_SUCC; failure resets to IDLE and
                    // closes Lua as the earlier stages do.
                    mInitState = State.INIT_SUCC;
                    callbackHandler.onInitSuccess();
                }
                else {
                    mInitState = State.IDLE;
                    initFail();
                    callbackHandler.onInitFailed(-1, "Init Failed");
                }
            }
        });
    }

    private void checkLuaRes(SDKParams params, final SdkCallback callback) {
        // Runs the resource manager's init in Lua; its result object carries the res_updated flag.
        invoke("res.fenvevio_res_manager", "init", params, new SdkCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject dataObj) {
                final boolean resUpdated = dataObj.optBoolean("res_updated");
                Log.d(TAG, "checkLuaRes succ, begin init sdk, res updated:" + resUpdated);
                // Delay 0 queues the restart and the continuation on the Lua executor after tasks
                // already queued, so luaInit also starts from that thread.
                runTask(new Runnable() {
                    @Override
                    public void run() {
                        if (resUpdated) {
                            // lua res is update, restart lua runtime.
                            Log.d(TAG, "res updated, now restart lua");
                            // Order matters: close the old runtime, start a new one, then reload
                            // the loader, all before callback.onSuccess continues into luaInit.
                            FenveVio.getInstance().luaClose();
                            FenveVio.getInstance().luaInit(0, false);
                            FenveVio.getInstance().initLuaLoader(null, true);
                        }
                        if (callback != null) {
                            callback.onSuccess(dataObj);
                        }
                    }
                }, 0);
            }

            @Override
            public void onFail(int i, String s) {
                Log.d(TAG, "checkLuaRes failed, code:" + i + ", msg:" + s);
                if (callback != null) {
                    callback.onFail(i, s);
                }
            }
        });
    }

    /**
     * Rewrites the array in place: each argument whose class implements ILuaCallback is replaced
     * by a wrapper that sends onResp through runTask, so responses run on the Lua thread, while
     * isRetained still answers from the original. Null or empty arrays come back unchanged.
     */
    private Object[] convertParams(final Object... params)
    {
        if (null != params) {
            final int len = params.length;
            if (len != 0)
            {
                for (int i=0; i<len; ++i) {
                    final Object param = params[i];
                    if (null != param && ILuaCallback.class.isAssignableFrom(param.getClass())) {
                        final ILuaCallback callback = (ILuaCallback)param;
                        params[i] = new ILuaCallback() {
                            @Override
                            public void onResp(final Object o) {
                                runTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResp(o);
                                    }
                                });
                            }

                            @Override
                            public boolean isRetained() {
                                return callback.isRetained();
                            }
                        };
                    }
                }
            }
        }
        return params;
    }

    private void runTask(Runnable runnable) {
        runTask(runnable, -1);
    }

    /**
     * delay never causes a wait: a negative value lets a caller already on a thread whose name
     * starts with "ejoy-lua-env-" run the task inline, while zero or more always queues it on the
     * executor. A null runnable or executor means nothing runs.
     */
    private void runTask(Runnable runnable, int delay) {
        if (runnable == null || executorService == null)
            return;
        if (delay < 0 && Thread.currentThread().getName().startsWith("ejoy-lua-env-")) {
            runnable.run();
            return;
        }
        executorService.execute(runnable);
    }
}
