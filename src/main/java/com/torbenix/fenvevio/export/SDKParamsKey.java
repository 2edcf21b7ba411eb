package com.torbenix.fenvevio.export;

/**
 * SDK key list
 *
 */
public class SDKParamsKey {

    /**
     * SDK keys
     */
    public static final class Init {
        public static final String KEY_GAMEID = "game_id";
        public static final String KEY_ENV = "env";
        /**
         * The value is "server_env", not "product_id"; Pay.KEY_PRODUCT_ID is a different key with
         * the same constant name.
         */
        public static final String KEY_PRODUCT_ID = "server_env";
        public static final String KEY_LANG = "lang";
        public static final String KEY_DISTRICT = "district";
        public static final String KEY_REGION = "region";
        public static final String KEY_PUBLISH_AREA = "publish_area";
        public static final String KEY_OVERSEAS = "overseas";

        public static final String KEY_SERVER_DOMAIN = "server_domain";

        /**
         * The key sent for the debug switch is "open_log".
         */
        public static final String KEY_DEBUG = "open_log";
        public static final String KEY_OPEN_APP_VERSION_UPDATE_CHECK = "open_app_version_update_check";

        public static final String KEY_FEATURES = "features";
    }

    /**
     * Lang
     */
    public static final class Lang {
        /**
         * These lowercase, hyphen-joined codes have the same shape SystemInfo.getLanguageAndScript
         * builds. For example, "zh" with "Hant" gives "zh-hant".
         */
        public static final String EN = "en"; // English
        public static final String ZH_HANT = "zh-hant"; // Traditional Chinese
        public static final String ZH_HANS = "zh-hans"; // Simplified Chinese
    }

    /**
     * Each feature is a single bit, so features combine with OR into one int. Bits 0 to 11 are
     * each used once, although they are declared out of order. For example, SUPPORT_FRIEND |
     * SUPPORT_CHAT = 4 | 8 = 12, and all twelve together give 4095.
     */
    public static final class Features {
        public static final int SUPPORT_LOGIN_TO_PLATFORM = 1<<0; // login platform
        public static final int SUPPORT_ANNOUNCEMENT = 1<<1; // in game announcement
        public static final int SUPPORT_CHAT = 1<<3; // chat
        public static final int SUPPORT_FRIEND = 1<<2; // friend
        public static final int SUPPORT_PUSH = 1<<5; // push
        public static final int SUPPORT_SENSITIVE = 1<<4; // sensitive
        public static final int SUPPORT_AGE = 1<<6; // authenticate age
        public static final int SUPPORT_BADGE = 1<<8; // notify badge number;
        public static final int SUPPORT_FAVOR = 1<<7; // collection
        public static final int SUPPORT_ANNOUNCEMENT_V2 = 1<<10; // in game announcement
        public static final int SUPPORT_VOICE = 1<<9; // voice
        public static final int SUPPORT_CHAT_V2 = 1<<11; // chat
    }

    /**
     * Handler keys
     */
    public static final class Handler {
        public static final String KEY_PUSH = "pushHandler";
    }

    /**
     * Login keys
     */
    public static final class Login {
        /**
         * The key sent for the login type is "login_vendor". The payment method is likewise sent
         * as "pay_vendor".
         */
        public static final String KEY_LOGIN_TYPE = "login_vendor";
        public static final String KEY_PLAYER_NAME = "player_name";
        public static final String KEY_PLAYER_ID = "player_id";
        public static final String KEY_SERVER_ID = "server_id";

        public static final String KEY_GAME_SERVER = "game_server";
        public static final String KEY_LOGIN_SERVER = "login_server";

    }

    /**
     * Pay keys
     */
    public static final class Pay {
        public static final String KEY_METHOD = "pay_vendor";
        public static final String KEY_PRODUCT_ID = "product_id";
        public static final String KEY_COUNT = "count";
        public static final String KEY_EXT = "ext";
    }

    /**
     * Error code
     */
    public static final class SDKErrorCode {
        // 执行聊天命令时SDK没有login，聊天消息发不出去时需要
        public static final int CHAT_CODE_NOT_LOGIN = -10;
        // while chat success login, a new channel login with same playerId. old channel will get this code
        public static final int CHAT_CODE_REPEAT_LOGIN_ON_LOGIN_SUCC = -11;
        // while chat silent login, a new channel login with same playerId. old channel will get this code
        public static final int CHAT_CODE_REPEAT_LOGIN_ON_LOGIN_PROCESS = -12;
        // while chat silent login, has no token
        public static final int CHAT_CODE_CONNECT_LOST_FROM_TOKEN_MISS = -13;
        // token expire
        public static final int CHAT_CODE_CONNECT_LOST_FROM_TOKEN_EXPIRE = -14;
    }
}
