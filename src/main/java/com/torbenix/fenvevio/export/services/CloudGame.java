/*
 * Bridges cloud-game requests between Java callers and a Lua module. The three public request
 * methods pass a caller's callback to the Lua side, and the nested callback classes turn the
 * JSONObject that comes back into typed results. CloudGameEventListener also answers the Lua side:
 * for set_speed, get_speed and get_download_progress events it asks its subclass for a value,
 * wraps it in a one-key JSONObject and sends it back through a private notify method. Those
 * replies go through the CloudGame service that EjoySDKAPI.instance().getService returns, not
 * through the instance the listener was registered on.
 */
package com.torbenix.fenvevio.export.services;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.export.EjoySDKAPI;
import com.torbenix.fenvevio.lua.export.ISDK;
import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java side of the Lua module native.modules.cloud_game. Every call goes through
 * FenveVio.getInstance(), not through the handler given to the constructor.
 */
public class CloudGame extends Service {
    private static final String TAG = "CloudGame";
    private static final String LUA_MODULE = "native.modules.cloud_game";

    public CloudGame(ISDK handler) {
        super(handler);
    }

    /**
     * The answer comes back through CGAvailableCallback, which turns both a success payload and a
     * failure into a single boolean for onResult.
     */
    public void isCloudGameAvailable(CGAvailableCallback cb) {
        FenveVio.getInstance().invoke(LUA_MODULE, "is_cloud_game_available", cb);
    }

    public void startCloudGame(StartCloudGameCallback cb) {
        FenveVio.getInstance().invoke(LUA_MODULE, "start_cloud_game", cb);
    }

    /**
     * Register once: every later event, including the speed and progress queries that expect a
     * reply, arrives through this listener's onSuccess and is dispatched there by its type field.
     */
    public void registerCloudGameEventListener(CloudGameEventListener cb) {
        FenveVio.getInstance().invoke(LUA_MODULE, "register_cloud_event_listener", cb);
    }

    //------------------------------------------------
    // 通知方法
    //------------------------------------------------
    public void notifyDownloadFinish() {
        // Public and without a payload, unlike the three private notify methods below, which carry
        // the listener's replies and are called only from CloudGameEventListener.onSuccess.
        FenveVio.getInstance().invoke(LUA_MODULE, "notify_download_finish");
    }

    // 通知实际下载速度
    private void notifyActualDownloadSpeed(JSONObject jsObj){
        // Private, yet callable from the static nested listener because a nested class can reach
        // the private members of its enclosing class; the payload has the form {"actual_speed":
        // n}.
        FenveVio.getInstance().invoke(LUA_MODULE, "notify_actual_download_speed", jsObj);
    }

    // 通知云游已下载的进度
    private void notifyDownloadProgress(JSONObject jsObj){
        FenveVio.getInstance().invoke(LUA_MODULE, "notify_download_progress", jsObj);
    }

    // 通知设置下载限速的结果
    private void notifySetSpeedResult(JSONObject jsObj){
        FenveVio.getInstance().invoke(LUA_MODULE, "notify_set_speed_result", jsObj);
    }

    /**
     * onSuccess reads result_code from the payload and passes it to onResult, for comparison with
     * the three codes below. A missing or non-numeric result_code reads as 0, which is the value
     * of RESULT_CODE_SUCCESS.
     */
    public static abstract class StartCloudGameCallback extends SdkCallback<JSONObject> {
        public static final int RESULT_CODE_SUCCESS = 0;
        public static final int RESULT_CODE_FAILED = 1;   //云游启动失败
        public static final int RESULT_CODE_GO_MINI_GAME = 2; //切换到轻游戏形式

        private static final String KEY_PARAM_RESULT_CODE = "result_code";

        @Override
        public void onSuccess(JSONObject jsObj) {
            LogUtil.d(TAG, "receive start cloud game result, on success >> " + jsObj.toString());
            int resultCode = jsObj.optInt(KEY_PARAM_RESULT_CODE);
            onResult(resultCode);
        }

        @Override
        public void onFail(int code, String msg) {
            LogUtil.d(TAG, "receive start cloud game result, on fail, code >> " + code + ", msg >> " + msg);
        }

        //收到云游启动结果后回调，失败时不回调
        public abstract void onResult(int resultCode);
    }

    /**
     * A payload {"available": true} gives onResult(true). A missing key, a value that is neither a
     * boolean nor the string "true" or "false", or a failed call all give onResult(false).
     */
    public static abstract class CGAvailableCallback extends SdkCallback<JSONObject> {
        private static final String KEY_AVAILABLE = "available";

        @Override
        public void onSuccess(JSONObject jsObj) {
            LogUtil.d(TAG, "receive cloud game available data 【 " + jsObj.toString() + " 】");
            boolean available = jsObj.optBoolean(CGAvailableCallback.KEY_AVAILABLE);
            onResult(available);
        }

        @Override
        public void onFail(int code, String msg) {
            LogUtil.d(TAG, "receive cloud game available data on fail, code >> " + code + ", msg >> " + msg);
            onResult(false);
        }

        public abstract void onResult(boolean available);
    }

    //云游事件回调，在收到云游事件时回调
    public static abstract class CloudGameEventListener extends SdkCallback<JSONObject> {
        /**
         * Payload keys: the type value chooses the branch in onSuccess, and each other key holds
         * either an event's argument or the single field of a reply.
         */
        private static final String KEY_TYPE = "type";
        private static final String KEY_PARAM_TIME_DOWN = "remain_time";
        private static final String KEY_PARAM_MAX_SPEED = "max_speed";
        private static final String KEY_PARAM_SET_SPEED_RESULT = "set_speed_result";
        private static final String KEY_PARAM_ACTUAL_SPEED = "actual_speed";
        private static final String KEY_PARAM_DOWNLOAD_PROGRESS = "download_progress";
        private static final String KEY_PARAM_VISIBILITY = "visibility";

        /**
         * Event type names, matched case-sensitively with String.equals.
         */
        private static final String KEY_TYPE_SESSION_TIME_DOWN = "session_time_down";
        private static final String KEY_TYPE_SET_SPEED = "set_speed";
        private static final String KEY_TYPE_GET_SPEED = "get_speed";
        private static final String KEY_TYPE_GET_DOWNLOAD_PROGRESS = "get_download_progress";
        private static final String KEY_TYPE_VISIBILITY_CHANGE = "visibility_change";

        //该回调为长生命周期回调，可多次收到事件
        @Override
        public boolean isRetained() {
            return true;
        }

        //返回true表示接受设置的限速并应用，返回false表示不接受，结果都会回传给Lua层
        public abstract boolean onSetSpeed(int maxSpeed);
        //获取实际下载速度，结果回传给Lua层
        public abstract int onGetSpeed();
        //获取云游下载的进度，结果回传给Lua层
        public abstract float onGetDownloadProgress();
        //游戏切出和切回事件
        //参数为true：游戏在前台   参数为false：游戏在后台
        public abstract void onVisibilityChange(boolean foreground);
        //云游session的剩余时间
        public abstract void onSessionLifetimeCountDown(int timeDown);

        @Override
        public void onSuccess(JSONObject jsObj) {
            LogUtil.d(TAG, "receive speed data 【 " + jsObj.toString() + " 】");
            // A missing type becomes the empty string, which matches no branch and is logged as
            // unknown. Unknown events get no reply.
            String type = jsObj.optString(KEY_TYPE, "");

            if (type.equals(KEY_TYPE_SET_SPEED)) {
                // Example: {"type":"set_speed","max_speed":512} calls onSetSpeed(512), and a true
                // return sends {"set_speed_result":true} to notify_set_speed_result. A missing
                // max_speed reaches the subclass as 0.
                int maxSpeed = jsObj.optInt(KEY_PARAM_MAX_SPEED, 0);
                boolean result = onSetSpeed(maxSpeed);
                JSONObject jsResult = new JSONObject();
                // With a constant key this put does not throw; the try only satisfies the checked
                // JSONException, and the reply is sent either way.
                try {
                    jsResult.put(KEY_PARAM_SET_SPEED_RESULT, result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EjoySDKAPI.instance().getService(CloudGame.class).notifySetSpeedResult(jsResult);
            } else if (type.equals(KEY_TYPE_GET_SPEED)) {
                int speed = onGetSpeed();
                JSONObject jsObjResult = new JSONObject();
                try {
                    jsObjResult.put(KEY_PARAM_ACTUAL_SPEED, speed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EjoySDKAPI.instance().getService(CloudGame.class).notifyActualDownloadSpeed(jsObjResult);
            } else if (type.equals(KEY_TYPE_GET_DOWNLOAD_PROGRESS)) {
                // The float widens to double for put. A NaN or infinite progress makes put throw
                // JSONException, which is printed, and an empty object is then sent to
                // notify_download_progress.
                float progress = onGetDownloadProgress();
                JSONObject jsObjResult = new JSONObject();
                try {
                    jsObjResult.put(KEY_PARAM_DOWNLOAD_PROGRESS, progress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EjoySDKAPI.instance().getService(CloudGame.class).notifyDownloadProgress(jsObjResult);
            } else if (type.equals(KEY_TYPE_VISIBILITY_CHANGE)) {
                // A missing visibility reads as false, so the subclass receives it as the game
                // being in the background.
                boolean visibility = jsObj.optBoolean(KEY_PARAM_VISIBILITY);
                onVisibilityChange(visibility);
            } else if (type.equals(KEY_TYPE_SESSION_TIME_DOWN)) {
                // A missing remain_time reaches onSessionLifetimeCountDown as 0.
                int timeDown = jsObj.optInt(KEY_PARAM_TIME_DOWN);
                onSessionLifetimeCountDown(timeDown);
            } else {
                LogUtil.e(TAG, "unknown type >> " + type);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // A failure reaches no abstract method, so the subclass is not told about it.
            LogUtil.d(TAG, "receive cloud game event data on fail, code : " + code + ", msg : " + msg);
        }
    }
}
