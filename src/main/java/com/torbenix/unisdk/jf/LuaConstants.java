/*
 * Holds string constants, grouped by nested interfaces, that name keys in configuration maps, role
 * data and event parameters, plus fixed value sets for cloud game mode, cloud run mode and
 * blacklist type. Interface fields are implicitly public static final, so callers use them as
 * compile-time constants such as LuaConstants.RoleKey.UID. In this document XDataEngine reads role
 * fields through RoleKey and writes ParamKey.IS_UPLOAD_NOW into event maps.
 */
package com.torbenix.unisdk.jf;

public interface LuaConstants {

    interface ConfigKey {
        String APP_ID = "app_id";
        String GAME_ID = "game_id";
        String SUB_CHANNEL = "sub_channel_id";
        String WHITE_EVENT_PREFIX_ARR = "white_event_prefix_arr";
        String WHITE_PRIVACY_FIELDS = "white_privacy_fields";
        String API_SERVER = "api_server";
        String CERT_NAME = "cert_name";
        String CERT_BASE64 = "cert_base64";
        String PUBLISH_AREA = "publish_area";
        String SYSTEM = "system";
        String SRC = "src";
        String DYSCENE = "dyScene";
        String DS_CHANNEL_ID = "ds_ch_id";
        String DS_SUB_CHANNEL_ID = "ds_sub_ch_id";
        String UPLOAD_TIME = "upload_time";
        String MAX_UPLOAD_COUNT = "max_upload_count";
        String MAX_STORE_SIZE = "max_store_size";
        String BLACK_EVENT_ARR = "black_event_arr";
        String HEART_TIME = "heart_time";
        String RETRY_COUNT = "retry_count";
        String EXPIRE_DAY = "expire_day";
        String APK_BUILD_SEQ = "apk_build_seq";
        String DEBUGGABLE = "debuggable";
        String UPLOAD_INTERNAL_EVENTS_ENABLE = "upload_internal_events_enable";
        String INSTALL_REFERRER = "installReferrer";
        // 微信相关参数
        String WXSCENE = "wxScene";
        String PTID = "ptid";
        String OPENID = "openId";
        // play instant 相关参数
        String INSTANT_MODE = "instantMode";

        String CHANNEL_ID = "channel_id";
        String CLOUD_GAME_MODE = "cloud_game_mode";
        String CLOUD_GAME_RUN_MODE = "cloud_game_run_mode";

    }

    // 用户角色数据key
    interface RoleKey {
        /**
         * XDataEngine reads this key with a default of "1" when it is absent, and does the same
         * for the player level key; the other role keys default to empty strings.
         */
        String ROLE_SERVER_ID = "server_id";
        String ROLE_SERVER_NAME = "server_name";
        String ROLE_PLAYER_ID = "player_id";
        /**
         * XDataEngine removes every whitespace character from values read under this key before
         * they reach the event map and the InitParam.
         */
        String ROLE_PLAYER_NAME = "player_name";
        String ROLE_PLAYER_LEVEL = "player_level";

        String CHANNEL_UID = "chuid";
        /**
         * XDataEngine copies this value into InitParam.accountId, not into the event parameters.
         */
        String UID = "uid";
        String CHANNEL_USER_TYPE = "chUserType";
    }

    // 事件参数key
    interface ParamKey {
        String TYPE = "type";
        String PARAMS = "params";
        String OPTIONS = "opts";
        String EVENT_NAME = "event_name";
        String IS_PRIORITY_HIGH = "is_priority_high";
        /**
         * The three-argument Map commitEvent in XDataEngine sets this flag on every event it
         * handles, and sets it to true only when the priority is 3.
         */
        String IS_UPLOAD_NOW = "is_upload_now";
    }


    // 云游戏模式
    interface CloudMode {
        String MOBILE = "mobile";
        String CLOUD = "cloud";
        String UNKNOWN = "unknown";
    }

    /**
     * 云手机游戏运行模式：
     * - 运行在云端
     * - 本地运行（使用本地资源）
     * - 本地运行，连接远端
     */
    interface CloudRunMode {
        String MODE_UNKNOWN = "run_in_unknown_mode";
        String MODE_RUN_IN_CLOUD_SIDE = "run_in_cloud_side";
        String MODE_RUN_WITH_LOCAL_RES = "run_with_local_resource";
        String MODE_RUN_CONNECT_REMOTE = "run_connect_remote";
    }


    // 黑名单类型
    interface BlackEventType {
        // 事件名列表
        String TYPE_EVENT_ARR = "event_arr";
        // 事件名前缀
        String TYPE_PREFIX = "event_prefix";
    }
}
