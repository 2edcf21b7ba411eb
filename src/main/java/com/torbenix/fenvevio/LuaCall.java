/*
 * Routes calls from Lua, each named by a call-type string with JSON parameters and an optional
 * byte chunk, to native helpers. There are three entry points. async_call queues the work on
 * UIHandler and answers later through a callback id. sync_call answers at once with a string.
 * invoke runs a few types on the caller's thread and hands all other types to uiInvoke, which runs
 * them on the activity's UI thread. Replies and events go back through FenveVio.onLuaCallback with
 * an event name and an int in the cbid slot. Unisdk requests are routed to SDKProxy by their
 * channel and type keys, and unisdk event names are mapped to int codes by a table that init
 * fills.
 */
package com.torbenix.fenvevio;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torbenix.fenvevio.apmhelper.EjoyDeviceInfo;
import com.torbenix.fenvevio.apmhelper.EjoyNetworkInfo;
import com.torbenix.fenvevio.apmhelper.EjoyScreenInfo;
import com.torbenix.fenvevio.badge.BadgeManager;
import com.torbenix.fenvevio.broadcast.BroadcastManager;
import com.torbenix.fenvevio.browser.channel.WebViewChannel;
import com.torbenix.fenvevio.browser.floater.FloatBrowserOpener;
import com.torbenix.fenvevio.ejoylog.EjoyLog;
import com.torbenix.fenvevio.grant.GrantDelegate;
import com.torbenix.fenvevio.grant.GrantDelegateV2;
import com.torbenix.fenvevio.grant.GrantManager;
import com.torbenix.fenvevio.hpatchz.HPatchzUtils;
import com.torbenix.fenvevio.img.picker.DocumentPicker;
import com.torbenix.fenvevio.img.picker.ImagePickerHelper;
import com.torbenix.fenvevio.push.LocalNotificationManager;
import com.torbenix.fenvevio.res.EjoyRes;
import com.torbenix.fenvevio.scan.base.ScanQrCode;
import com.torbenix.fenvevio.sensor.EjoyGyroscopeManager;
import com.torbenix.fenvevio.sensor.EjoyShakeManager;
import com.torbenix.fenvevio.sensor.EjoyVibratorManager;
import com.torbenix.fenvevio.share.SystemShare;
import com.torbenix.fenvevio.shop.play.Google;
import com.torbenix.fenvevio.utils.AudioMuteManager;
import com.torbenix.fenvevio.utils.CalendarEventUtils;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.EjoyUtils;
import com.torbenix.fenvevio.utils.FileUtil;
import com.torbenix.fenvevio.utils.GpuUtil;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.QRCodeUtil;
import com.torbenix.fenvevio.utils.ResultInfo;
import com.torbenix.fenvevio.utils.SimulatorUtil;
import com.torbenix.fenvevio.utils.UIHandler;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.SDKProxyInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between Lua and the native SDK. Lua sends a call type, a JSON string and an optional byte
 * chunk through async_call, sync_call or invoke. Replies and events go back to Lua through
 * FenveVio.onLuaCallback.
 */
public class LuaCall extends Call {
    /**
     * Tag used for the LogUtil messages written by this class.
     */
    private static final String TAG = "LuaCall";
    /**
     * Maps unisdk event names such as "login" to the int codes below. It is built only in init and
     * stays null until then, so init must run before onUnisdkEvent.
     */
    private Map<String, Integer> unisdkEvents;
    /**
     * Event name for unisdk events sent to Lua. The int code from unisdkEvents travels in the cbid
     * slot of onLuaCallback, not as a request id.
     */
    private static final String UNISDK_EVENT = "UNISDK_EVENT";
    /**
     * Codes 1 to 7 are the values Lua receives in the cbid slot of UNISDK_EVENT. The numbering
     * does not follow the order of the names in init, so "init" is 5 and "login" is 1.
     */
    private static final int UNISDK_EVENT_LOGIN = 1;
    private static final int UNISDK_EVENT_LOGOUT = 2;
    private static final int UNISDK_EVENT_PAY = 3;
    private static final int UNISDK_EVENT_EVENT = 4;
    private static final int UNISDK_EVENT_INIT = 5;
    private static final int UNISDK_EVENT_EXIT = 6;
    private static final int UNISDK_EVENT_SWITCH = 7;

    /**
     * Event name used by dispatchLuaMessage. It passes EVENT_LUA_B64_INVOKE (2) as the int in the
     * cbid slot.
     */
    private static final String LUA_EVENT  = "LUA_CALL_EVENT";
    private static final int EVENT_LUA_PLAIN_INVOKE = 1;
    private static final int EVENT_LUA_B64_INVOKE = 2;
    /**
     * Receives adapter output in onLuaAdapterOutput. It is set through setHandler, and forwarding
     * is skipped while it is null.
     */
    JSHandler handler;

    /**
     * The one SDK name whose version getSDKVersionName reads by reflection instead of asking an
     * SDKProxy adapter.
     */
    private static final String SDK_NAME_UNITY_SDK = "UNITYSDK";

    /**
     * Returns at once and does the work later on UIHandler. Each handler gets the cbid and is
     * expected to answer through onAsyncCallResponse with the same cbid, so Lua can match reply to
     * request. When the JSON does not parse, or the type is unknown, the call is only logged and
     * no reply is sent for that cbid.
     */
    public static void async_call(String call_type , int cbid , String json, byte[] chunk) {
        // A delay of 0 still queues the runnable behind any messages already waiting, so calls run
        // in the order they were posted.
        UIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj;
                try {
                    // The text must be a JSON object. A top-level array such as "[1]" throws
                    // JSONException and ends the call here.
                    jsonObj = new JSONObject(json);
                } catch (JSONException e) {
                    Log.d("fenvevio" , "async call json error " + json);
                    return;
                }

                // String switch cases compare with equals, so call types are case-sensitive. A few
                // types, such as "update_download_priority", are lowercase and must be sent that
                // way.
                switch (call_type) {
                    // >> Read local assets or raw file list.
                    case "FILE_LIST_BUNDLE":
                        // Passes the application context, not the activity from getCtx. The
                        // argument order here is (json, cbid), unlike most handlers, which take
                        // cbid first.
                        FileUtil.listAssetsDirectory(FenveVio.getInstance().getAppCtx(), jsonObj, cbid);
                        break;
                    // << Read local assets or raw file list.

                    case "OPEN_LOG_WITH_CONFIG":
                        // Log handlers receive the cbid and the raw chunk along with the parsed
                        // options.
                        EjoyLog.openLogWithConfig(cbid, jsonObj, chunk);
                        break;
                    case "GET_CURRENT_LOG_FILE":
                        EjoyLog.getCurrnetLogFile(cbid, jsonObj, chunk);
                        break;
                    case "GET_LOG_FILES":
                        EjoyLog.getLogFiles(cbid, jsonObj, chunk);
                        break;

                    // The HTTP handlers all take (cbid, json, chunk) and report through the cbid
                    // they are given.
                    case "HTTP_STOP":
                        EjoyHttp.stop(cbid, jsonObj, chunk);
                        break;
                    case "HTTP_POST":
                        EjoyHttp.post(cbid, jsonObj, chunk);
                        break;
                    case "HTTP_HEADERS":
                        EjoyHttp.getHeaders(cbid, jsonObj, chunk);
                        break;
                    case "HTTP_ADD_CERT":
                        EjoyHttp.addCert(cbid, jsonObj, chunk);
                        break;
                    // FLOATER has a second, synchronous form in sync_call that returns a value
                    // instead of taking a cbid.
                    case "FLOATER":
                        FloatBrowserOpener.operate(cbid, jsonObj, chunk);
                        break;
                    case "HTTP_GET":
                        EjoyHttp.get(cbid, jsonObj, chunk);
                        break;
                    // Three permission entry points exist: CHECK_PERMISSION, CHECK_PERMISSION_V2
                    // and DETECT_PERMISSION, each backed by a different helper. Lua chooses one by
                    // call type.
                    case "CHECK_PERMISSION":
                        GrantDelegate.checkPermission(cbid, jsonObj);
                        break;
                    case "GET_GPU_INFO":
                        GpuUtil.getGpuInfoWithCbid(cbid, jsonObj, chunk);
                        break;
                    case "MEDIA_START_PLAY":
                        // Each media case first logs the raw JSON under its own call type as the
                        // tag, then dispatches.
                        Log.d("MEDIA_START_PLAY" , json);
                        EJoyMedia.startPlay(cbid, jsonObj, chunk);
                        break;
                    case "MEDIA_STOP_PLAY":
                        Log.d("MEDIA_STOP_PLAY" , json);
                        EJoyMedia.stopPlay(cbid, jsonObj, chunk);
                        break;
                    case "MEDIA_START_RECORD":
                        Log.d("MEDIA_START_RECORD" , json);
                        // Recording uses the activity from getCtx, while playback and delete take
                        // no context.
                        EJoyMedia.startRecord(FenveVio.getInstance().getCtx(), cbid, jsonObj, chunk);
                        break;
                    case "MEDIA_STOP_RECORD":
                        Log.d("MEDIA_STOP_RECORD" , json);
                        EJoyMedia.stopRecord(FenveVio.getInstance().getCtx(), cbid, jsonObj, chunk);
                        break;
                    case "MEDIA_DELETE":
                        Log.d("MEDIA_DELETE" , json);
                        EJoyMedia.delete(cbid, jsonObj, chunk);
                        break;
                    case "MEDIA_FETCH_AUDIO_STREAM":
                        EJoyMedia.fetchAudioStream(cbid, jsonObj, chunk);
                        break;
                    case "FILE_LIST_DIRECTORY":
                        FileUtil.listDirectory(jsonObj, cbid);
                        break;

                    case "CHECK_PERMISSION_V2":
                        GrantDelegateV2.checkPermission(cbid, jsonObj);
                        break;
                    case "SHARE_TO_SYSTEM":
                        SystemShare.share(cbid, jsonObj, chunk);
                        break;
                    case "SHARE_TO_APP":
                        SystemShare.shareToApp(cbid, jsonObj, chunk);
                        break;
                    case "RELASE_BUILTIN_RES":
                        EjoyUtils.releaseFromAssets(cbid, jsonObj, chunk);
                        break;
                    case "QRCODE_SCAN":
                        Log.d("QRCODE_SCAN" , json);
                        // ScanQrCode is a singleton. The scan gets the activity and cbid but no
                        // chunk.
                        ScanQrCode.getInstance().scan(FenveVio.getInstance().getCtx(), cbid,jsonObj);
                        break;
                    case "SAVE_TO_ALBUM":
                        EjoyUtils.savePhotoToAlbum(cbid, jsonObj, chunk);
                        break;
                    case "APP_REVIEWS":
                        EjoyUtils.appReviews(cbid, jsonObj, chunk);
                        break;
                    // Query purchased items from Google Play
                    case "GET_GOOGLE_PURCHASE_ITEMS":
                        // Both callbacks answer the same cbid with a null chunk. On success Lua
                        // receives {"succ":true,"data":[...],"origin_data":[...],"type":"json"}.
                        // On failure it receives {"succ":false,"code":n,"msg":"..."}, with the
                        // code and message passed through from Google.Callback.
                        Google.getPurchaseItems(new Google.Callback() {
                            @Override
                            public void onSucc(JSONArray data, JSONArray originData) {
                                // The JsonUtil put helpers are used here for each field of the
                                // reply object.
                                JSONObject obj = new JSONObject();
                                JsonUtil.pubObject(obj, "succ", true);
                                JsonUtil.pubObject(obj, "data", data);
                                JsonUtil.pubObject(obj, "origin_data", originData);
                                JsonUtil.putString(obj, "type", "json");
                                LuaCall.onAsyncCallResponse(cbid, obj, null);
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                JSONObject obj = new JSONObject();
                                JsonUtil.pubObject(obj, "succ", false);
                                JsonUtil.putInt(obj, "code", code);
                                JsonUtil.putString(obj, "msg", msg);
                                LuaCall.onAsyncCallResponse(cbid, obj, null);
                            }
                        });
                        break;
                    case "GET_GOOGLE_ADVERTISING_ID":
                        // The asynchronous form of GET_GOOGLE_ADVERTISING_ID. sync_call has a case
                        // with the same name that returns the value at once, wrapped by
                        // toResultJson.
                        EjoySysinfo.getGoogleAdvertisingIdAysnc(cbid);
                        break;
                    case "SYSINFO_MEMORY_V2":
                        // Memory and CPU data come from the EjoyDeviceInfo singleton, which takes
                        // only the cbid.
                        EjoyDeviceInfo.getInstance().getMemoryInfo(cbid);
                        break;
                    case "SYSINFO_CPU_USAGE":
                        EjoyDeviceInfo.getInstance().getCpuData(cbid);
                        break;
                    case "SYSINFO_SCREEN_CONTENT_SIZE":
                        DeviceInfoUtil.asyncGetContentWidthHeight(cbid);
                        break;
                    case "CALENDAR_ADD_EVENT":
                        // All calendar operations get the activity from getCtx, the cbid and the
                        // parsed options. None of them gets the chunk.
                        CalendarEventUtils.addCalendarEvent(FenveVio.getInstance().getCtx(), cbid, jsonObj);
                        break;
                    case "CALENDAR_UPDATE_EVENT":
                        CalendarEventUtils.updateCalendarEvent(FenveVio.getInstance().getCtx(), cbid, jsonObj);
                        break;
                    case "CALENDAR_DEL_EVENT":
                        CalendarEventUtils.deleteCalendarEvent(FenveVio.getInstance().getCtx(), cbid, jsonObj);
                        break;
                    case "CALENDAR_QUERY_EVENT":
                        CalendarEventUtils.queryCalendarEvent(FenveVio.getInstance().getCtx(), cbid, jsonObj);
                        break;
                    case "IMAGE_PICKER":
                        // IMAGE_PICKER passes the activity, while PICKER passes only the options
                        // and cbid.
                        ImagePickerHelper.pick(FenveVio.getInstance().getCtx(), jsonObj, cbid);
                        break;
                    case "PICKER":
                        DocumentPicker.pick(jsonObj, cbid);
                        break;
                    case "CALENDAR_QUERY_EVENT_ID":
                        CalendarEventUtils.queryCalendarEventId(FenveVio.getInstance().getCtx(), cbid, jsonObj);
                        break;
                    case "MODAL_OPEN":
                        EjoyModal.open(cbid, jsonObj, chunk);
                        break;
                    case "SYSINFO_BATTERY_V2":
                        EjoySysinfo.getBatteryV2(cbid);
                        break;
                    case "SYSINFO_BATTERY_EXT":
                        EjoySysinfo.getBatteryExt(cbid, jsonObj);
                        break;
                    case "INSTALL_APP":
                        EjoySysinfo.launchInstallation(jsonObj, cbid);
                        break;
                    // These two webview cases get no cbid, so they have no reply keyed to this
                    // call.
                    case "WEBVIEW_ERROR":
                        EjoyWebView.loadErrorUrl(jsonObj, chunk);
                        break;
                    case "WEBVIEW_OPEN_APP":
                        EjoyWebView.loadCoverUrl(jsonObj, chunk);
                        break;
                    case "WEBVIEW_CAPTURE":
                        EjoyWebView.capture(cbid, jsonObj, chunk);
                        break;
                    case "GET_SCREEN_REFRESH_RATE":
                        // A new EjoyScreenInfo is built for each request, so no screen state is
                        // kept between calls here.
                        new EjoyScreenInfo().getScreenRefreshRate(FenveVio.getInstance().getCtx(),cbid);
                        break;
                    case "update_download_priority":
                        // The download queue types are lowercase and take (cbid, json) with no
                        // chunk.
                        EjoyHttp.update_download_priority(cbid, jsonObj);
                        break;
                    case "submit_download_list":
                        EjoyHttp.submit_download_list(cbid, jsonObj);
                        break;
                    case "FILE_BATCH_MD5":
                        FileUtil.batchMd5(jsonObj, cbid);
                        break;
                    case "DETECT_PERMISSION":
                        GrantManager.checkPermission(FenveVio.getInstance().getCtx(), cbid, jsonObj);
                        break;
                    case "PATCH_FILES":
                        HPatchzUtils.patchFiles(jsonObj, cbid);
                        break;
                    case "FILE_BATCH_COPY":
                        FileUtil.batchCopy(jsonObj, cbid);
                        break;
                    // The raw JSON is logged before unisdkAsyncCall strips its channel and type
                    // keys.
                    case "UNISDK_ASYNC_CALL":
                        Log.d("UNISDK_ASYNC_CALL" , json);
                        unisdkAsyncCall(cbid, jsonObj, chunk);
                        break;
                    case "TIMER_ONCE":
                        EjoyTimer.once(cbid, jsonObj, chunk);
                        break;
                    case "PATCH_DIR":
                        HPatchzUtils.patchDir(jsonObj, cbid);
                        break;
                    case "FILE_BATCH_RENAME":
                        FileUtil.batchRename(jsonObj, cbid);
                        break;
                    case "FILE_BATCH_REMOVE":
                        FileUtil.batchRemove(jsonObj, cbid);
                        break;
                    // LOADING_SHOW also appears in uiInvoke, where it takes no cbid. Which form
                    // runs depends on whether Lua sends it through async_call or invoke.
                    case "LOADING_SHOW":
                        EjoyLoading.show(jsonObj, cbid);
                        break;
                    case "UNZIP":
                        EjoyUtils.unzip(cbid, jsonObj, chunk);
                        break;
                    case "ZIP_FILE":
                        EjoyUtils.zipFile(cbid, jsonObj, chunk);
                        break;
                    case "FILE_BATCH_INFO":
                        FileUtil.batchInfo(jsonObj, cbid);
                        break;
                    // An unknown type is only logged, so the caller's cbid never gets a reply.
                    default:
                        Log.d("fenvevio" , "async call type " + call_type + " not found");
                        break;
                }
            }
        }, 0);
    }

    /**
     * Builds the feature-flag object that Lua reads through GET_SUPPORT_FUNCTIONS to learn which
     * calls this build handles. Every flag is the constant true except image_picker, which is
     * worked out from ImagePickerHelper at each call.
     */
    private static JSONObject getSupportFunctions() {
        JSONObject root = new JSONObject();

        JsonUtil.pubObject(root, "http_stop", true);

        JsonUtil.pubObject(root, "make_dirs", true);

        JsonUtil.pubObject(root, "http_download_range_v2", true);

        JsonUtil.pubObject(root, "notification_permission", true);

        // 默认下载走单池
        JsonUtil.pubObject(root, "download_single_pool", true);

        JsonUtil.pubObject(root, "open_common_setting", true);

        JsonUtil.pubObject(root, "add_calendar_event", true);
        JsonUtil.pubObject(root, "get_google_purchase_items", true);
        JsonUtil.pubObject(root, "get_brightness", true);
        JsonUtil.pubObject(root, "set_brightness", true);
        JsonUtil.pubObject(root, "reset_brightness", true);
        JsonUtil.pubObject(root, "vibrate", true);
        JsonUtil.pubObject(root, "is_vibrate_support", true);
        JsonUtil.pubObject(root, "register_shake", true);
        JsonUtil.pubObject(root, "unregister_shake", true);
        JsonUtil.pubObject(root, "is_shake_support", true);
        JsonUtil.pubObject(root, "get_screen_refresh_rate", true);
        JsonUtil.pubObject(root, "get_system_properties", true);
        JsonUtil.pubObject(root, "http_batch_stop", true);
        JsonUtil.pubObject(root, "support_progress_notification_native_only", true);
        JsonUtil.pubObject(root, "batch_file_operation", true);
        JsonUtil.pubObject(root, "file_dir_operation", true);
        JsonUtil.pubObject(root, "timer_float_interval", true);
        JsonUtil.pubObject(root, "support_webview_preload", true);
        JsonUtil.pubObject(root, "support_file_batch_operation_base_path", true);
        JsonUtil.pubObject(root, "support_multi_download_request", true);
        JsonUtil.pubObject(root, "picker", true);
        JsonUtil.pubObject(root, "support_custom_loading", true);
        // Computed again on every request, so the flag follows whatever
        // ImagePickerHelper.isSupport reports at that moment.
        JsonUtil.pubObject(root, "image_picker", ImagePickerHelper.isSupport("picker"));
        return root;
    }

    /**
     * Runs on the caller's thread and returns result.toString(). Results can be strings, numbers,
     * booleans or JSON objects, so Boolean true comes back as "true", while toResultJson(true)
     * comes back as {"value":true}. Action-only cases leave result null and return null, which
     * matches what an unknown type or bad JSON returns.
     */
    public static String sync_call(String call_type , String json ,byte[] chunk) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            Log.d("fenvevio" , "sync call json error " + json);
            return null;
        }
        // Used only by FILE_DELETE to hold the outcome of removeDir or removeFile.
        ResultInfo tmpRet;
        Object result = null;
        // Each case either sets result or performs a side effect. A case that does neither falls
        // through to the null return at the end.
        switch(call_type)
        {
            case "SYSINFO_DEVICE_ID":
                result = EjoySysinfo.deviceId();
                break;
            case "SYSINFO_APP_NAME":
                result = EjoySysinfo.getAppName();
                break;
            case "SYSINFO_PACKAGE_NAME":
                result = EjoySysinfo.getPackageName();
                break;
            case "SYSINFO_APP_VERSION_CODE":
                result = EjoySysinfo.getAppVersionCode();
                break;
            case "SYSINFO_APP_VERSION_NAME":
                result = EjoySysinfo.getAppVersionName();
                break;
            case "SYSINFO_OS_VERSION":
                result = EjoySysinfo.getOSVersion();
                break;
            case "OPEN_PERMISSION_SETTING":
                // toResultJson wraps the helper's value under "value" so that Lua always receives
                // a JSON object for this case.
                result = toResultJson(GrantManager.gotoPermissionSetting(FenveVio.getInstance().getCtx(), jsonObj));
                break;
            case "IS_AUDIO_MUTE_LISTEN_OPEN":
                result = AudioMuteManager.getInstance().isListenOpen();
                break;
            case "START_LISTEN_AUDIO_MUTE_INFO":
                // Start and stop change listener state only and return null to Lua.
                AudioMuteManager.getInstance().startListen();
                break;
            case "STOP_LISTEN_AUDIO_MUTE_INFO":
                AudioMuteManager.getInstance().stopListen();
                break;
            case "SYSINFO_AUDIO_MUTE_INFO":
                result = AudioMuteManager.getInstance().getMuteInfo();
                break;
            case "COPY_CLIPBOARD":
                result = EjoyUtils.copyToClipboard(jsonObj);
                break;

            case "MEDIA_RECORD_DIR":
                Log.d("MEDIA_RECORD_DIR" , json);
                result = EJoyMedia.get_record_dir();
                break;
            case "GET_SYS_PATHS":
                Log.d("GET_SYS_PATHS" , json);
                result = EjoyUtils.get_sys_paths(FenveVio.getInstance().getCtx());
                break;
            case "GET_EXT_STG_DIR":
                Log.d("GET_EXT_STG_DIR" , json);
                result = EjoyUtils.get_ext_stg_dir(FenveVio.getInstance().getCtx());
                break;
            case "GET_DATA_DIR":
                result = EjoyUtils.getDataPath(FenveVio.getInstance().getCtx());
                break;
            case "CAN_RESOLVE_ACTIVITY":
                result = EjoySysinfo.canResolveActivity(FenveVio.getInstance().getCtx(), jsonObj);
                break;
            case "MAKE_DIRS":
                result = EjoyUtils.makeDir(jsonObj);
                break;
            case "IS_SUPPORT_HANDLING_VIBRATE":
                result = toResultJson(true);
                break;
            case "FILE_IS_DIRECTORY":
                result = FileUtil.isDirectory(jsonObj);
                break;
            case "GET_REQUESTED_PERMISSIONS":
                String[] data = EjoyUtils.getRequestedPermissions();
                // The permission names become a JSON array under "value". For example, names a and
                // b give {"value":["a","b"]}.
                result = toResultJson(new JSONArray(Arrays.asList(data)));
                break;


            case "GET_SDK_INFOS":
                // Returned as-is from SDKProxy, then turned into text by the toString at the end.
                result = SDKProxy.getInstance().getSDKInfos();
                break;
            case "GET_LAST_OPENURL_DATA":
                result = toResultJson(FenveVio.getInstance().getLastOpenUrlData());
                break;

            case "GET_SDK_VERSION_NAME":
                // The version string from getSDKVersionName, which may be "", is wrapped under
                // "value".
                result = toResultJson(getSDKVersionName(jsonObj));
                break;
            case "IS_FENVEVIO_DEBUGABLE":
                // Reads the static debug flag directly, so Lua receives "true" or "false" as text.
                result = EjoyLog.fenvevioDebuggable;
                break;
            case "SYSINFO_OPENGL":
                result = EjoySysinfo.getOpenGLInfo(jsonObj,chunk);
                break;
            case "SYSINFO_VPN_CONNECTED":
                result = EjoySysinfo.isVPNConnected();
                break;
            case "SYSINFO_LAUNCH_TIME":
                // The launch time field on the FenveVio instance, returned through toString.
                result = FenveVio.getInstance().launchTime;
                break;
            case "GET_FILE_MD5":
                {
                    // optString gives "" when "path" is absent, so the MD5 is asked for new
                    // File("").
                    String path = jsonObj.optString("path");
                    // The MD5 result is wrapped under "value".
                    result = toResultJson(FileUtil.md5(new File(path)));
                    break;
                }
            case "SYSINFO_STORAGE":
                result = EjoySysinfo.getStorage(FenveVio.getInstance().getCtx());
                break;
            case "SYSINFO_SCREEN":
                result = EjoySysinfo.getScreen(jsonObj, chunk);
                break;
            case "GET_STORAGE_INFO":
                result = EjoySysinfo.getStorageInfo(FenveVio.getInstance().getCtx());
                break;
            case "SYSINFO_WIFI_INFO":
                result = EjoySysinfo.getWifiInfo();
                break;
            case "SYSINFO_MOBILE_INFO":
                result = EjoySysinfo.getMobileInfo();
                break;
            case "UNISDK_GET_ABILITY":
                result = unisdkAbility(jsonObj,chunk);
                break;
            case "GET_CUTOUT_INFO":
                result = toResultJson(EjoySysinfo.getCutoutInfo());
                break;
            case "GET_MANIFEST_META_DATA":
                result = EjoyUtils.getMetaData(jsonObj);
                break;
            case "GET_LUA_RES_LOCATION":
                result = EjoyRes.getLuaResLocation();
                break;
            case "SYSINFO_GYROSCOPE_SUPPORT":
                result = EjoyGyroscopeManager.getInstance().isSupport();
                break;
            case "GET_UTDID":
                result = toResultJson(EjoySysinfo.getUtdid());
                break;
            case "GET_SYSTEM_PROPERTIES":
                result = EjoySysinfo.getSystemProperties(jsonObj);
                break;
            case "SYSINFO_CPU_START_MONITOR":
                EjoyDeviceInfo.getInstance().startCpuMonitor();
                break;
            case "SYSINFO_CPU_STOP_MONITOR":
                EjoyDeviceInfo.getInstance().stopCpuMonitor();
                break;
            case "SYSINFO_CPU_MONITOR_ENABLE":
                result = EjoyDeviceInfo.getInstance().getMonitorEnable();
                break;
            case "UPATE_CUTOUT_INFO":
                EjoySysinfo.setManualCutoutInfo(jsonObj);
                break;
            case "RESET_BRIGHTNESS":
                EjoySysinfo.resetBrightness(FenveVio.getInstance().getCtx());
                break;
            case "SET_BRIGHTNESS":
                EjoySysinfo.setAppBrightness(FenveVio.getInstance().getCtx(), jsonObj);
                break;
            case "GET_BRIGHTNESS":
                result = EjoySysinfo.getAppBrightness(FenveVio.getInstance().getCtx());
                break;
            case "UNISDK_SYNC_CALL":
                Log.d("UNISDK_SYNC_CALL" , json);
                result = unisdkSyncCall(jsonObj,chunk);
                break;
            // The braces give each case its own scope, so pkgName can be declared again in
            // OPEN_APP.
            case "HAS_PKG_INSTALLED":
                {
                    String pkgName = jsonObj.optString("pkgName");
                    result = EjoySysinfo.hasPkgInstalled(FenveVio.getInstance().getCtx(), pkgName);
                    break;
                }
            case "OPEN_APP":
                {
                    String pkgName = jsonObj.optString("pkgName");
                    result = EjoySysinfo.openApp(FenveVio.getInstance().getCtx(), pkgName);
                    break;
                }
            case "KILL_APP":
                // Kills the app's own process.
                android.os.Process.killProcess(android.os.Process.myPid());
                // Returns "" instead of falling through to the result check if execution continues
                // past killProcess.
                return "";
            case "IS_SUPPORT_HANDLING_FILE_CACHE":
                result = toResultJson(true);
                break;
            case "FLOATER":
                // Synchronous form of FLOATER. The async_call form takes a cbid and returns
                // nothing.
                result = FloatBrowserOpener.operate(jsonObj,chunk);
                break;
            case "IS_SUPPORT_HANDLING_BRIGHTNESS":
                result = toResultJson(true);
                break;
            case "SYSINFO_NETWORK_CURRENT_STATE":
                {
                    // 0 is the state reported when FenveVio has no network info.
                    EjoyNetworkInfo info = FenveVio.getInstance().getNetworkCurrentState();
                    if (info != null) {
                        // Otherwise reports the value that getNetStatus().getValue() gives for the
                        // current state object.
                        result = info.getNetStatus().getValue();
                    } else {
                        result = 0;
                    }
                    break;
                }
            case "GET_OAID":
                result = toResultJson(EjoySysinfo.getOAID());
                break;
            case "GET_UUID":
                result = toResultJson(EjoySysinfo.getUuid());
                break;
            case "SETUP_PASSIVE_MODE_PROGRESS_NOTI_PRESENTER_INFO":
                result = LocalNotificationManager.setupPassiveModeNotificationPresenterInfo(FenveVio.getInstance().getCtx(), jsonObj);
                break;
            case "ADD_LOCAL_NOTIFICATION":
                result = LocalNotificationManager.addLocalNotification(FenveVio.getInstance().getCtx(), jsonObj);
                break;
            case "ADD_LOCAL_PROGRESS_NOTIFICATION":
                result = LocalNotificationManager.addOrUpdateProgressBarNotification(FenveVio.getInstance().getCtx(),jsonObj);
                break;
            case "UPDATE_LOCAL_PROGRESS_NOTIFICATION":
                result = LocalNotificationManager.postUpdateProgressBarNotification(jsonObj);
                break;
            case "MODAL_CLOSE":
                EjoyModal.close();
                break;
            case "IS_SUPPORT_HARDWARE_INFO":
                result = toResultJson(true);
                break;
            case "VIBRATE":
                EjoyVibratorManager.getInstance().vibrate(jsonObj);
                break;
            // The braces scope act. The shake manager gets the current activity and the options
            // from the parsed JSON.
            case "ACT_SENSOR_SHAKE_REGISTER":
                {
                    Activity act = FenveVio.getInstance().getCtx();
                    EjoyShakeManager.getInstance().startMotionShake(act, jsonObj);
                }
                break;
            case "ACT_SENSOR_SHAKE_UNREGISTER":
                EjoyShakeManager.getInstance().stopMotionShake();
                break;
            case "ACT_SENSOR_SET_THRESHOLD":
                // Sets the time threshold from the options. It returns nothing to Lua.
                EjoyShakeManager.getInstance().setTimeThreshold(jsonObj);
                break;
            case "IS_SENSOR_SHAKE_SUPPORT":
                result = EjoyShakeManager.getInstance().checkSupportShake(FenveVio.getInstance().getCtx());
                break;
            case "SYSINFO_GYROSCOPE_STATIS_FUNC":
                result = EjoyGyroscopeManager.getInstance().gyroStatisFuncHandler(jsonObj);
                break;
            case "GET_GOOGLE_ADVERTISING_ID":
                result = toResultJson(EjoySysinfo.getGoogleAdvertisingId());
                break;
            case "IS_SIMULATOR_BY_C_NATIVE":
                result = SimulatorUtil.isSimulatorByCNative();
                break;
            case "SET_SIMULATOR_FLAG":
                SimulatorUtil.setSimulatorFlagByLua(jsonObj);
                break;
            case "OPEN_PERMISSION_COMMON_SETTING":
                result = toResultJson(GrantManager.gotoCommonPermissionSettings(FenveVio.getInstance().getCtx()));
                break;
            // Missing paths default to "" and need_override defaults to false. The reply copies
            // succ, code and msg from the ResultInfo, for example
            // {"succ":false,"code":n,"msg":"..."} when the copy fails.
            case "FILE_COPY":
                {
                    String srcPath = jsonObj.optString("src_path", "");
                    String dstPath = jsonObj.optString("dst_path", "");
                    boolean needOverride = jsonObj.optBoolean("need_override", false);
                    ResultInfo ret = FileUtil.copyFileOrDir(srcPath, dstPath, needOverride);
                    JSONObject obj = new JSONObject();
                    JsonUtil.pubObject(obj, "succ", ret.succ);
                    JsonUtil.pubObject(obj, "code", ret.code);
                    JsonUtil.pubObject(obj, "msg", ret.msg);
                    result = obj;
                    break;
                }
            // An empty or missing path only logs a warning and returns {"succ":false}. Otherwise a
            // directory goes to removeDir and anything else to removeFile. Only succ is reported,
            // not the code or msg of the ResultInfo.
            case "FILE_DELETE":
                {
                    boolean succ = false;
                    String path = jsonObj.optString("path", "");
                    if (TextUtils.isEmpty(path)) {
                        LogUtil.w(TAG, "remove failed path is nil");
                    } else {
                        File srcFile = new File(path);
                        if (srcFile.isDirectory()) {
                            tmpRet = FileUtil.removeDir(srcFile);
                        } else {
                            tmpRet = FileUtil.removeFile(srcFile);
                        }
                        succ = tmpRet.succ;
                    }

                    JSONObject obj = new JSONObject();
                    // result refers to the same object, so the succ put on the next line is still
                    // present when toString runs at the end.
                    result = obj;
                    JsonUtil.pubObject(obj, "succ", succ);
                    break;
                }
            case "CANCEL_NOTIFICATION":
                result = LocalNotificationManager.cancelNotification(FenveVio.getInstance().getCtx(), jsonObj);
                break;
            case "FLUSH_LOG":
                EjoyLog.flush();
                break;
            case "SCROLL_LOG_FILE":
                EjoyLog.scrollFileName();
                break;
            case "SUPPORT_SAVE_TO_ALBUM":
                // Returns "{}" rather than null, so Lua gets a non-null reply for this query.
                result = new JSONObject();
                break;
            case "SUPPORT_VIBRATE":
                result = EjoyVibratorManager.getInstance().support();
                break;
            case "SUPPORT_APP_REVIEWS":
                result = EjoyUtils.isSupportedAppReviews();
                break;
            case "SUPPORT_COMPLIANCE_CHECK":
                result = new JSONObject();
                break;
            case "GET_SUPPORT_FUNCTIONS":
                // The flags object is built fresh for each request.
                result = getSupportFunctions();
                break;
            case "SYSINFO_NETWORK_MONITOR_STOP":
                // Network monitor start and stop are side effects only and return null.
                FenveVio.getInstance().networkMonitorStop();
                break;
            case "SYSINFO_NETWORK_MONITOR_START":
                FenveVio.getInstance().networkMonitorStart();
                break;
            case "WEBVIEW_OPERATOR":
                result = EjoyWebView.operator(jsonObj);
                break;
            case "WEBVIEW_IS_OPENED":
                result = EjoyWebView.isOpened(jsonObj, chunk);
                break;
            case "SYSINFO_BATTERY":
                result = EjoySysinfo.getBattery();
                break;
            case "SYSINFO_STATIC_LIST":
                result = EjoySysinfo.getDeviceStaticInfo();
                break;
            case "SYSINFO_CAN_OPEN_URL":
                result = EjoySysinfo.canOpenUrl(jsonObj);
                break;
            case "SYSINFO_NETWORK_TYPE_NAME":
                result = EjoySysinfo.getNetworkTypeName();
                break;
            case "SYSINFO_MEMORY":
                result = EjoySysinfo.getMemory(FenveVio.getInstance().getCtx());
                break;
            case "SYSINFO_DEVICE_ANDROID_ID":
                result = EjoySysinfo.getDeviceWithAndroidId(jsonObj, chunk);
                break;
            case "KEYSTORE_GET":
                result = EjoyUtils.getKey(jsonObj, chunk);
                break;
            case "update_download_strategy":
                // Lowercase type. The return value of updateDownloadStrategy is wrapped under
                // "value".
                result = toResultJson(EjoyHttp.updateDownloadStrategy(jsonObj));
                break;
            case "SYSINFO_NETWORK_TYPE":
                result = EjoySysinfo.getNetworkType();
                break;
            case "SYSINFO_LAUNCH_BATTERY":
                // Converts the battery snapshot kept on the FenveVio instance into a JSON object.
                result = FenveVio.getInstance().launchBatteryInfo.convertJsonObj();
                break;
            case "SYSINFO_BRAND":
                result = EjoySysinfo.getBrand();
                break;
            case "SYSINFO_MODEL":
                result = EjoySysinfo.getModel();
                break;
            default:
                Log.d("fenvevio" , "sync call type " + call_type + " not found");
                break;
        }

        // Any non-null result is returned as text. JSONObject.toString gives compact JSON and
        // boxed numbers give their decimal form, for example 0 becomes "0".
        if (result != null)
        {
            return result.toString();
        }
        else
        {
            return null;
        }
    }

    /**
     * Fire-and-forget: it has no cbid and no return value. The types named below run on the
     * caller's thread, and any other type goes to uiInvoke to run on the UI thread. Bad JSON is
     * logged and dropped.
     */
    public static void invoke(String call_type, String json , byte[] chunk) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            Log.d("fenvevio" , "invoke json error " + json);
            return;
        }
        // Logs only the call type here. uiInvoke logs the parameters for the types it handles.
        LogUtil.d(TAG, "invoke received, call_type:" + call_type);
        switch (call_type) {
            case "OPEN_LOG":
                EjoyLog.openLog(jsonObj);
                break;
            case "LOG_PARAMS":
                // Writes the whole parsed parameter object to the log.
                LogUtil.i("[fenvevio lua] log params: " + jsonObj.toString());
                break;
            case "GOTO_APPLICATION_SETTINGS":
                EjoyPermissionHelper.gotoAppSettings(FenveVio.getInstance().getCtx());
                break;
            case "UPDATE_BADGE_CONFIG":
                // Gets the raw JSON string, not the parsed object. The string was still checked to
                // be a JSON object above.
                BadgeManager.instance().refreshTree(json);
                break;
            case "LUA_ADAPTER_OUTPUT":
                // Passes only the "message" value, or "" when it is absent, to the object returned
                // by SDKCall.getIntance().
                SDKCall.getIntance().onLuaAdapterOutput(jsonObj.optString("message"));
                break;
            case "HTTP_UPDATE_CONFIG":
                EjoyHttp.updateConfig(jsonObj);
                break;
            case "KEYSTORE_SET":
                // The keystore writes take both the options and the chunk. KEYSTORE_GET is served
                // by sync_call.
                EjoyUtils.setKey(jsonObj, chunk);
                break;
            case "KEYSTORE_DELETE":
                EjoyUtils.deleteKey(jsonObj, chunk);
                break;
            case "KEYSTORE_CLEAR":
                EjoyUtils.clearData(jsonObj, chunk);
                break;
            default:
                // Types not matched above, including unknown ones, are handled and logged on the
                // UI thread by uiInvoke.
                uiInvoke(call_type, jsonObj, chunk);
                break;
        }
    }

    /**
     * Wraps the dispatch in a Runnable and hands it to the activity's runOnUiThread. That runs it
     * at once when already on the UI thread and posts it otherwise. The parameters are final so
     * the anonymous class can capture them. The activity from getCtx must not be null.
     */
    private static void uiInvoke(final String call_type, final JSONObject params, final byte[] chunk) {
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("uiInvoke received, call_type:").append(call_type).append(" params:")
                        .append(params != null ? params.toString() : "");
                LogUtil.d(TAG, sb.toString());

                switch (call_type) {
                    case "UNISDK_INIT":
                        // The unisdk cases read channel, type or params keys themselves and end
                        // quietly, or with only a stack trace, when a key is missing.
                        unisdkInit(params, chunk);
                        break;
                    case "UNISDK_LOGIN":
                        unisdkLogin(params, chunk);
                        break;
                    case "UNISDK_LOGOUT":
                        unisdkLogout(params, chunk);
                        break;
                    case "UNISDK_PAY":
                        unisdkPay(params, chunk);
                        break;
                    case "UNISDK_EXIT":
                        unisdkExit(params, chunk);
                        break;
                    case "UNISDK_CAST":
                        unisdkCast(params, chunk);
                        break;
                    case "UNISDK_SET_PLAYER_INFO":
                        unisdkSetPlayerInfo(params, chunk);
                        break;
                    case "WEBVIEW_OPEN":
                        // Webview open, close and cache removal get both the options and the
                        // chunk.
                        EjoyWebView.open(params, chunk);
                        break;
                    case "WEBVIEW_CLOSE":
                        EjoyWebView.close(params, chunk);
                        break;
                    case "WEBVIEW_REMOVE_CACHE":
                        EjoyWebView.removeCache(params, chunk);
                        break;
                    case "WEBVIEW_OPERATOR":
                        EjoyWebView.invokeOperator(params);
                        break;
                    case "WEBVIEW_CALLBACK_JS":
                        // The callback to JavaScript is routed through the WebViewChannel
                        // singleton.
                        WebViewChannel.instance().callbackJS(params);
                        break;
                    case "SYSINFO_OPEN_URL":
                        EjoySysinfo.openUrl(params, chunk);
                        break;
                    case "TOAST_OPEN":
                        EjoyToast.open(params, chunk);
                        break;
                    case "WEBVIEW_CALL_JS":
                        EjoyWebView.callJS(params);
                        break;
                    case "SHOW_QRCODE":
                        QRCodeUtil.showQRCode(params);
                        break;
                    case "STOP_FOREGROUND_SERVICE": {
                        // Braces scope the case, and the activity is needed to stop the foreground
                        // service.
                        LocalNotificationManager.stopForeground(FenveVio.getInstance().getCtx(), params);
                        break;
                    }
                    case "LOADING_SHOW":
                        // UI-thread form of LOADING_SHOW without a cbid. The async_call form
                        // passes one.
                        EjoyLoading.show(params);
                        break;
                    case "LOADING_DISMISS":
                        EjoyLoading.dismiss();
                        break;
                    case "ASR_TEXT_UPDATE":
                        AsrTextFloater.update(params);
                        break;
                    case "ASR_TEXT_DISMISS":
                        AsrTextFloater.dismiss();
                        break;
                    case "LOCAL_NOTIFICATION_INIT":
                        // Tells the notification manager that the Lua side has finished its setup.
                        LocalNotificationManager.onLuaInitFinish();
                        break;
                    case "REMOVE_LOCAL_NOTIFICATION":
                        LocalNotificationManager.removeLocalNotification(FenveVio.getInstance().getCtx(), params);
                        break;
                    case "SEND_BROADCAST": {
                        // Broadcasts the parsed parameters through the BroadcastManager singleton.
                        BroadcastManager.getInstance().sendBroadcast(params);
                        break;
                    }
                    default:
                        // Only logs. invoke has no way to report an unknown type back to Lua.
                        Log.d("fenvevio", "invoke type " + call_type + "not found");
                        break;
                }
            }
        };
        // getCtx returns an Activity, which provides runOnUiThread.
        FenveVio.getInstance().getCtx().runOnUiThread(runnable);

    }

    /**
     * Stores the target that onLuaAdapterOutput forwards messages to. Passing null turns the
     * forwarding off.
     */
    public void setHandler(JSHandler handler){
        this.handler = handler;
    }

    @Override
    void onLuaAdapterOutput(String message) {
        // The base class handles the message first. Only then is a copy sent to the JS handler, if
        // one is set.
        super.onLuaAdapterOutput(message);
        if (this.handler != null) {
            this.handler.sendToJS(message);
        }
    }

    public void dispatchLuaMessage(String message) {
        // Sends the message with event name LUA_CALL_EVENT and code 2 in the cbid slot, with no
        // chunk.
        FenveVio.getInstance().onLuaCallback(LUA_EVENT, EVENT_LUA_B64_INVOKE, message, null);
    }

    /**
     * Returns whatever FenveVio.pollAction yields for the caller to process.
     */
    public static FenveVio.LuaCallbackAction tick() {
        return FenveVio.getInstance().pollAction();
    }

    /**
     * Reply path for async_call handlers. The event name "ASYNC_CALL" plus the original cbid let
     * Lua find the waiting request, as the Google purchase callbacks above do.
     */
    public static void onAsyncCallResponse(final int cbid, final JSONObject params, final byte[] chunk) {
        sendEventToLua("ASYNC_CALL", cbid, params, chunk);
    }

    /**
     * Same path as onAsyncCallResponse, but sent under the event name "WEBVIEW_EVENT".
     */
    public static void sendWebViewEvent(final int cbid, final JSONObject params, final byte[] chunk) {
        sendEventToLua("WEBVIEW_EVENT", cbid, params, chunk);
    }

    /**
     * Turns params into its JSON text before handing it on, so params must not be null. The chunk
     * is passed through unchanged and may be null.
     */
    public static void sendEventToLua(String event, final int cbid, final JSONObject params, final byte[] chunk) {
        String message = params.toString();
        FenveVio.getInstance().onLuaCallback(event, cbid, message, chunk);
    }

    /**
     * Sends a Google Play billing event to Lua.
     */
    public static void sendGooglePlayBillingEvent(final int cbid, final JSONObject params, final byte[] chunk) {
        // Equivalent to sendEventToLua with the event name "GPB_EVENT".
        String message = params.toString();
        FenveVio.getInstance().onLuaCallback("GPB_EVENT", cbid, message, chunk);
    }

    /**
     * Accepts null params or a missing or non-object "params" key. optJSONObject then gives null,
     * and initUnisdk receives null.
     */
    private static void unisdkInit(JSONObject params, final byte[] chunk) {
        JSONObject jsonObj = null;
        if (params != null) {
            jsonObj = params.optJSONObject("params");
        }
        // The chunk is not used by this init step.
        FenveVio.getInstance().initUnisdk(jsonObj);
    }

    /**
     * "channel" and "params" are both required. A missing key throws JSONException, which is only
     * printed. In that case login is never called and Lua gets no reply.
     */
    private static void unisdkLogin(JSONObject params, final byte[] chunk) {
        try {
            String channel = params.getString("channel");
            JSONObject jsonObj = params.getJSONObject("params");
            FenveVio.getInstance().login(channel, jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only "channel" is read. When it is missing, logout is skipped and the stack trace is
     * printed.
     */
    private static void unisdkLogout(JSONObject params, final byte[] chunk) {
        try {
            String channel = params.getString("channel");
            FenveVio.getInstance().logout(channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "channel", "orderId" and "params" are all required. When any is missing, pay is not called.
     */
    private static void unisdkPay(JSONObject params, final byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String orderId = params.getString("orderId");
            JSONObject jsonObj = params.getJSONObject("params");
            FenveVio.getInstance().pay(channel, orderId, jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for a null or nameless request. FENVEVIO has a fixed answer. UNITYSDK is read by
     * reflection. Any other name is asked of its SDKProxy adapter, and "" is returned when no
     * adapter matches.
     */
    private static String getSDKVersionName(JSONObject jsonObj) {
        String sdkName = "";
        if (jsonObj != null) {
            // optString gives "" for a missing name, and that returns "" below.
            sdkName = jsonObj.optString("name");
        }
        if (TextUtils.isEmpty(sdkName)) {
            return "";
        }
        if ("FENVEVIO".equals(sdkName)) {
            return "2.10.95";
        } else if (SDK_NAME_UNITY_SDK.equals(sdkName)) {
            String value = "";
            try {
                // Reads the public static VERSION_NAME field by reflection. field.get(null) works
                // because the field is static. A missing class or field, or blocked access, is
                // logged and leaves value as "".
                Class cls = Class.forName("com.torbenix.unitysdk.BuildConfig");
                Field field = cls.getField("VERSION_NAME");
                value = String.valueOf(field.get(null));
            } catch (ClassNotFoundException e) {
                LogUtil.e(TAG, e.getMessage());
            } catch (NoSuchFieldException e) {
                LogUtil.e(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                LogUtil.e(TAG, e.getMessage());
            }
            return value;
        } else {
            // The adapter is looked up by the same name Lua sent. getSDKAdatper is the method name
            // as SDKProxy spells it.
            SDKProxyInterface sdkHandler = SDKProxy.getInstance().getSDKAdatper(sdkName);
            if (sdkHandler != null) {
                return sdkHandler.getSDKVersionName();
            }
            return "";
        }
    }

    /**
     * Returns {"sdks":[...]} listing every SDK that SDKProxy reports for the given "ability". For
     * example, a list of A and B gives {"sdks":["A","B"]}. A null list gives {"sdks":[]}, and a
     * missing "ability" gives {}.
     */
    private static JSONObject unisdkAbility(JSONObject params, byte[] chunk) {
        JSONObject result = new JSONObject();
        try {
            // getString throws JSONException when "ability" is absent, which skips straight to the
            // empty result.
            String ability = params.getString("ability");
            ArrayList<String> list = SDKProxy.getInstance().getSDKByAbility(ability);
            JSONArray jsonArray = new JSONArray();
            if (list != null) {
                for (String sdkName:list
                ) {
                    jsonArray.put(sdkName);
                }
            }
            // The array is built in full before being put, so a failure can only happen before
            // this point and leaves the result empty.
            result.put("sdks", jsonArray);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * channel and type are routing keys. They are removed so the adapter receives only the
     * remaining keys. This changes the caller's params object. A missing key gets a reply for
     * cbid with succ false and msg.
     */
    private static void unisdkAsyncCall(int cbid, JSONObject params, final byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String type = params.getString("type");
            params.remove("channel");
            params.remove("type");
            // For example, {"channel":"c","type":"t","x":1} sends channel c and type t with the
            // text {"x":1}. The cbid goes along to SDKProxy with them.
            String jsonStr = params.toString();
            SDKProxy.getInstance().jsonAsyncCall(channel, type, cbid, jsonStr, chunk);
        } catch (JSONException e) {
            JSONObject obj = new JSONObject();
            JsonUtil.pubObject(obj, "succ", false);
            JsonUtil.putString(obj, "msg", e.getMessage());
            onAsyncCallResponse(cbid, obj, null);
        }
    }

    /**
     * Strips routing keys the same way as unisdkAsyncCall, then parses the proxy's reply as a JSON
     * object. It returns null when a key is missing, when the proxy returns null, or when the
     * reply is not object text, and sync_call then returns null.
     */
    private static JSONObject unisdkSyncCall(JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String type = params.getString("type");
            params.remove("channel");
            params.remove("type");
            String jsonStr = params.toString();
            String ret = SDKProxy.getInstance().jsonSyncCall(channel, type, jsonStr, chunk);
            if (ret != null) {
                return new JSONObject(ret);
            }
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Unlike the other unisdk routes, this keeps type as an argument and passes only the nested
     * "params" object. It does not remove any keys. Missing keys skip the call with no log.
     */
    private static void unisdkSetPlayerInfo(JSONObject params, final byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String type = params.getString("type");
            JSONObject jsonObj = params.getJSONObject("params");
            FenveVio.getInstance().setPlayerInfo(channel, type, jsonObj);
        } catch (JSONException e) {
        }
    }

    /**
     * Strips channel and type like unisdkAsyncCall, but sends no reply. Missing keys end the call
     * with no log.
     */
    private static void unisdkCast(JSONObject params, final byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String type = params.getString("type");
            params.remove("channel");
            params.remove("type");
            String jsonStr = params.toString();
            SDKProxy.getInstance().jsonCast(channel, type, jsonStr, chunk);
        } catch (JSONException e) {
        }
    }

    /**
     * Only "channel" is read. When it is missing, exit is not called.
     */
    private static void unisdkExit(JSONObject params, final byte[] chunk) {
        try {
            String channel = params.getString("channel");
            FenveVio.getInstance().exit(channel);
        } catch (JSONException e) {
        }
    }

    /**
     * Wraps any value under the key "value". For example, "abc" gives {"value":"abc"}. org.json's
     * put removes the key when the value is null, so null gives {}. An exception, such as a NaN
     * double, is printed and the object is returned as it stands.
     */
    private static JSONObject toResultJson(Object value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("value", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * init map with unisdk types
     */
    @Override
    void init(Context ctx) {
        // Replaces any earlier map, so calling init again rebuilds the seven entries. ctx is not
        // read.
        this.unisdkEvents = new HashMap<>();

        this.unisdkEvents.put("init", UNISDK_EVENT_INIT);
        this.unisdkEvents.put("login", UNISDK_EVENT_LOGIN);
        this.unisdkEvents.put("logout", UNISDK_EVENT_LOGOUT);
        this.unisdkEvents.put("pay", UNISDK_EVENT_PAY);
        this.unisdkEvents.put("exit", UNISDK_EVENT_EXIT);
        this.unisdkEvents.put("event", UNISDK_EVENT_EVENT);
        this.unisdkEvents.put("switch", UNISDK_EVENT_SWITCH);
    }

    @Override
    void onUnisdkEvent(String channel, String event, JSONObject params, byte[] chunk) {
        // params.toString is called here, so params must not be null.
        LogUtil.i("LuaCall onUnisdkEvent" + " channel: " + channel + " ,type: " + event + ", params: " + params.toString());
        // event must be one of the seven names registered in init, because the looked-up Integer
        // is unboxed directly.
        int type = this.unisdkEvents.get(event).intValue();
        // Uses the JSONObject form of onLuaCallback. For example, "login" sends ("UNISDK_EVENT",
        // 1, params, chunk).
        FenveVio.getInstance().onLuaCallback(UNISDK_EVENT, type, params, chunk);
    }

    @Override
    void onUnisdkAsyncCallback(String channel, String type, String cbid, JSONObject params, byte[] chunk) {
        // cbid arrives as text and must be a decimal int, for example "42" becomes 42. A
        // non-numeric value throws NumberFormatException. The reply uses the same "ASYNC_CALL"
        // event name as onAsyncCallResponse, so Lua receives SDK replies on the same path as
        // native async replies.
        FenveVio.getInstance().onLuaCallback("ASYNC_CALL", Integer.valueOf(cbid).intValue(), params, chunk);
    }

    @Override
    void onAsyncCallback(String channel, String type, String cbid, JSONObject params, byte[] chunk) {

    }

    @Override
    void onEvent(String channel, String type, JSONObject params, byte[] chunk) {
    }
}
