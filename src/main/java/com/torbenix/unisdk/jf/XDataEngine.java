/*
 * Provides a process-wide singleton that turns lifecycle calls, configuration and analytics events
 * into messages for an XDataStateMachine, which is started once when the class loads. The public
 * methods do no work of their own: each wraps its arguments (an InitParam, an AgaConfig or an
 * event map) and posts them with a numeric message code for the state machine to handle. All event
 * calls, whether built from a JSONObject or a Map, end in innerCommitEvent, which builds an
 * event/param/priorityEnum map and sends it with code 6.
 */
package com.torbenix.unisdk.jf;

import android.os.Message;

import cn.melbenex.sdk.export.AgaConfig;
import cn.melbenex.sdk.export.InitParam;

import com.torbenix.fenvevio.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class XDataEngine {
    private static final String TAG = "xdata";
    /**
     * Created eagerly during class initialization, so the state machine is started exactly once,
     * before getInstance can return.
     */
    private static final XDataEngine engine = new XDataEngine();

    private XDataStateMachine mXDataStateMachine;

    private XDataEngine() {
        mXDataStateMachine = new XDataStateMachine(TAG);
        mXDataStateMachine.start();
    }

    private void commitEvent(String eventKey) {
        innerCommitEvent(eventKey, null, 1);
    }

    private void commitOnceEvent(String eventKey) {
        innerCommitEvent(eventKey, null, 1);
    }

    /**
     * Rejects a null event name. params may be null, for example from the two-argument Map
     * commitEvent, and is then stored under "param" unchanged.
     */
    private Map<String, Object> getEventParam(String eventName, Map<String, ? extends Object> params, int priorityEnum) {
        if (null == eventName) {
            throw new RuntimeException("event key should not be null!");
        }

        Map<String, Object> eventParam = new HashMap<String, Object>();
        eventParam.put("event", eventName);
        eventParam.put("param", params);
        eventParam.put("priorityEnum", priorityEnum);
        return eventParam;
    }

    public static XDataEngine getInstance() {
        return engine;
    }

    private void innerCommitEvent(String eventName, Map<String, ? extends Object> params, int priorityEnum) {
        Map<String, Object> eventParam = getEventParam(eventName, params, priorityEnum);
        // 6: 提交事件
        Message msg = mXDataStateMachine.obtainMessage(6);
        msg.obj = eventParam;
        mXDataStateMachine.sendMessage(msg);
    }

    /**
     * Strips every whitespace character, including those inside the string, so "Ab Cd\n" becomes
     * "AbCd"; null yields an empty string.
     */
    private static String replaceBlank(String src) {
        String dest = "";
        if (src != null) {
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = pattern.matcher(src);
            dest = matcher.replaceAll("");
        }
        return dest;
    }

    /**
     * Unlike the three-argument overload, this passes the caller's map straight through with
     * priority 1, without copying it and without adding is_upload_now.
     */
    public void commitEvent(String eventName, Map<String, ? extends Object> params) {
        innerCommitEvent(eventName, params, 1);
    }

    public void commitEvent(String eventName, Map<String, ? extends Object> params, int priorityEnum) {
        // Copies the input so that the is_upload_now flag below is never written into the caller's
        // map; a null map becomes an empty one.
        if (params == null) {
            params = new HashMap<String, Object>();
        } else {
            params = new HashMap<String, Object>(params);
        }

        // 优先级 3 表示立即上报
        boolean isUploadNow = (priorityEnum == 3);
        ((Map<String, Object>) params).put(LuaConstants.ParamKey.IS_UPLOAD_NOW, isUploadNow);

        innerCommitEvent(eventName, params, priorityEnum);
    }

    public void commitEvent(String eventName, JSONObject params) {
        commitEvent(eventName, params, 1);
    }

    public void commitEvent(String eventName, JSONObject params, int priorityEnum) {
        Map<String, Object> _params = new HashMap<String, Object>();
        if (params != null) {
            // For role events, only the role fields are kept, under the renamed keys roleId,
            // roleName, serverId, serverName and roleLevel, and any other keys in params are
            // dropped. The same values, plus the uid as accountId, are first sent through onUpdate
            // (code 5), and only then is the event message itself committed.
            if (eventName.startsWith("sdk.role")) {
                String server_id = params.optString(LuaConstants.RoleKey.ROLE_SERVER_ID, "1");
                String server_name = params.optString(LuaConstants.RoleKey.ROLE_SERVER_NAME);
                String player_id = params.optString(LuaConstants.RoleKey.ROLE_PLAYER_ID);
                String player_name = params.optString(LuaConstants.RoleKey.ROLE_PLAYER_NAME, "");
                String player_level = params.optString(LuaConstants.RoleKey.ROLE_PLAYER_LEVEL, "1");
                String ext = params.optString(LuaConstants.RoleKey.UID, "");

                _params.put("roleId", player_id);
                _params.put("roleName", replaceBlank(player_name));
                _params.put("serverId", server_id);
                _params.put("serverName", server_name);
                _params.put("roleLevel", player_level);
                InitParam initParam = new InitParam();
                initParam.serverId = server_id;
                initParam.serverName = server_name;
                initParam.roleId = player_id;
                initParam.roleName = replaceBlank(player_name);
                initParam.roleLevel = player_level;
                initParam.accountId = ext;
                onUpdate(initParam);
            } else {
                Iterator<String> paramIt = params.keys();
                while (paramIt.hasNext()) {
                    String key = paramIt.next();
                    Object obj = params.opt(key);
                    _params.put(key, obj);
                }
            }
        }
        // Delegates to the Map overload, so JSON events also get a copied map and the
        // is_upload_now flag.
        commitEvent(eventName, _params, priorityEnum);
    }

    public void commitEventToServer(String eventName, Map<String, ? extends Object> params) {
        // Passes priority 3 directly to innerCommitEvent, so the map is neither copied nor given
        // an is_upload_now entry.
        innerCommitEvent(eventName, params, 3);
    }


    public void commitEventToServer(String eventName, JSONObject params) {
        Map<String, Object> _params = new HashMap<String, Object>();
        if (params != null) {
            Iterator<String> paramIt = params.keys();
            while (paramIt.hasNext()) {
                String key = paramIt.next();
                Object obj = params.opt(key);
                _params.put(key, obj);
            }
        }
        this.commitEventToServer(eventName, _params);
    }


    /**
     * 开启兜底的App前后台事件状态检测器，当且仅当调用者调用该接口后有效
     */
    public void enableInnerForegroundStateChecker() {
        LogUtil.d(TAG, "enableInnerForegroundStateChecker");
        mXDataStateMachine.enableInnerForegroundStateChecker();
    }

    /**
     * Both objects travel in one map under "initParam" and "initConfig" with code 1; startService
     * reuses the "initConfig" key with code 7.
     */
    public void init(InitParam initParam, AgaConfig agaConfig) {
        Map<String, Object> params = new HashMap<>();
        params.put("initParam", initParam);
        params.put("initConfig", agaConfig);
        mXDataStateMachine.sendMessage(1, params);
    }

    public void onDestroy() {
        LogUtil.i(TAG + " >> onDestroy call begin");
        // The lifecycle calls send bare codes with no payload: onResume sends 2, onPause sends 3
        // and onDestroy sends 4.
        mXDataStateMachine.sendMessage(4);
    }

    /**
     * 前后台状态变化通知
     */
    public void onForegroundStateChanged(boolean isForeground) {
        LogUtil.d(TAG, "onForegroundStateChanged:" + isForeground);
        mXDataStateMachine.onForegroundStateChanged(isForeground);
    }

    public void onPause() {
        LogUtil.i(TAG + " >> onPause call begin");
        mXDataStateMachine.sendMessage(3);
    }

    public void onResume() {
        LogUtil.i(TAG + " >> onResume call begin");
        mXDataStateMachine.sendMessage(2);
    }

    public void onUpdate(InitParam updateParam) {
        LogUtil.i(TAG + " >> onUpdate call begin");
        // Sends the InitParam itself as the message object with code 5, whereas init wraps it in a
        // map.
        mXDataStateMachine.sendMessage(5, updateParam);
    }

    public void onUpdateConfig(AgaConfig agaConfig) {
        LogUtil.i(TAG + " >> onUpdateConfig call begin");
        // Code 8 carries the AgaConfig directly, not inside an "initConfig" map as init and
        // startService do.
        mXDataStateMachine.sendMessage(8, agaConfig);
    }

    public void startService(AgaConfig config) {
        Map<String, Object> params = new HashMap<>();
        params.put("initConfig", config);
        mXDataStateMachine.sendMessage(7, params);
    }
}
