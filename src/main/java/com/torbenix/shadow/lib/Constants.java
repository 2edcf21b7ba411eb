package com.torbenix.shadow.lib;

/**
 * 宿主/插件共享常量。
 * 这些常量若任一侧漂移，可能导致消息路由或结果解析不可预期。
 */
public class Constants {

    /** 分发失败 */
    public static final int CODE_PLUGIN_DISPATCH_FAILED = 307;
    /** 插件返回的 {@code pluginAsyncResultJson} 或 action 参数为非法 JSON */
    public static final int CODE_PLUGIN_RESULT_INVALID_JSON = 306;
    /** 通用失败（例如调用参数缺失） */
    public static final int CODE_PLUGIN_RESULT_GENERIC_FAILED = 305;
    /** 宿主侧检测到 plugin_manager.apk 缺失 */
    public static final int CODE_PLUGIN_MANGER_APK_NOT_EXISTS = 303;
    /** 插件更新失败 */
    public static final int CODE_UPDATE_PLUGIN_FAILED = 302;
    /** 插件加载流程被取消 */
    public static final int CODE_LOAD_PLUGIN_CANCELLED = 301;
    /** 不支持的插件 action */
    public static final int CODE_PLUGIN_ACTION_UNSUPPORTED = 308;
    /** 创建/调用插件 handler 失败（handler 未找到、构造失败、onHandleAction 抛错等） */
    public static final int CODE_PLUGIN_HANDLER_INVOKE_FAILED = 309;
    /**
     * 目标插件文件尚未准备好。
     */
    public static final int CODE_HOST_PLUGIN_FILES_NOT_READY = 304;
    /** 插件内部业务失败（非用户取消），具体错误信息位于 message 中 */
    public static final int CODE_BIZ_GENERIC_FAILED = 311;
    /** 插件/页面内部业务取消 */
    public static final int CODE_BIZ_USER_CANCEL = 312;
    /**
     * 插件预安装失败。
     */
    public static final int CODE_PLUGIN_PRELOAD_FAILED = 310;

    /**
     * These string values are the keys on the wire. A constant can be renamed, but changing a
     * value breaks the other side of the host/plugin bridge.
     */
    public static final String KEY_START_ACTIVITY_REQUEST_ACTION = "requestAction";
    public static final String KEY_START_ACTIVITY_REQUEST_ID = "requestId";

    public static final String KEY_ACTIVITY_RESULT_CODE = "resultCode";
    public static final String KEY_ACTIVITY_RESULT_DATA = "resultData";

    // 打开 Activity 时 Intent extras 相关常量（宿主/插件桥接）
    public static final String KEY_ACTIVITY_CLASSNAME = "KEY_ACTIVITY_CLASSNAME";
    public static final String KEY_EXTRAS = "KEY_EXTRAS";

    /**
     * fromId values 1001 to 1006 are spread across this class. Each must stay distinct so the
     * receiver can route by it.
     */
    public static final int FROM_ID_CALL_SERVICE = 1002;

    /**
     * 插件预安装。
     */
    public static final int FROM_ID_PRELOAD_INSTALL = 1005;

    /**
     * 预加载阶段加载单插件。
     */
    public static final int FROM_ID_PRELOAD_LOAD_SINGLE_PLUGIN = 1006;
    /**
     * 预安装要加载的插件分片 partKey 列表的 key。
     */
    public static final String KEY_PRELOAD_PLUGIN_NAMES = "preloadPartKeys";

    /**
     * 预安装：是否加载 zip 中包含的全部插件的 key。
     */
    public static final String KEY_PRELOAD_LOAD_ALL_PLUGINS_FROM_ZIP = "preloadLoadAllPluginsFromZip";

    /**
     * 1004 stays reserved, so a new fromId must not reuse it.
     */
    @Deprecated
    public static final int FROM_ID_ON_ACTIVITY_RESULT = 1004;

    /**
     * {@code startActivity()} 对应的 fromId。
     */
    public static final int FROM_ID_START_ACTIVITY = 1001;

    /**
     * {@code startActivityForResult()} 对应的 fromId。
     */
    public static final int FROM_ID_START_ACTIVITY_FOR_RESULT = 1003;
    /** 插件分片 partKey 的 key */
    public static final String KEY_PLUGIN_PART_KEY = "pluginPartKey";
    /** 跨进程调用时传递的 action 参数 JSON 字符串 key */
    public static final String KEY_PLUGIN_ACTION_PARAMS_JSON = "pluginActionParamsJson";

    /** 跨进程传递插件 zip 路径的 key */
    public static final String KEY_PLUGIN_ZIP_PATH = "pluginZipPath";

    /** 异步执行返回结果 JSON 字符串 key */
    public static final String KEY_PLUGIN_ASYNC_RESULT_JSON = "pluginAsyncResultJson";

    /**
     * 用于跨进程结果回传的 Messenger key。
     */
    public static final String KEY_PLUGIN_RESULT_MESSENGER = "pluginResultMessenger";

    // JSON keys for plugin results
    public static final String JSON_SUCC = "succ";
    /**
     * code is 0 on success. Failures carry a CODE_* value, an Activity result code, or -1 for an
     * unparseable result JSON.
     */
    public static final String JSON_CODE = "code";
    public static final String JSON_MSG = "msg";
    /**
     * In results built by PluginAsyncResultHelper, data is always a JSON object, and {} when
     * empty.
     */
    public static final String JSON_DATA = "data";
    public static final String JSON_LOADED_PLUGIN_NAMES = "loadedPluginNames";
}
