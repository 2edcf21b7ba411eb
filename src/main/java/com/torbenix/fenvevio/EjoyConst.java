/*
 * Shared constants: activity request codes for Google Play login and billing results, integer
 * error codes grouped by feature area, and plugin name strings. Each error group is a nested
 * interface, so its fields are implicitly public static final and are read as, for example,
 * FileErrorCodes.ERR_FILE_NOT_EXISTS.
 */
package com.torbenix.fenvevio;

public class EjoyConst {
    // Mark: RequestCode
    public static final int RC_GOOGLE_PLAY_LOGIN_SIGN_IN = 9001;
    /**
     * Request codes must differ from each other so that an activity result can be told apart by
     * its code.
     */
    public static final int RC_GOOGLE_PLAY_BILLING_PURCHASE = 9101;

    // Mark: Errors
    public interface FenvevioErrorCodes {
        /**
         * The codes in this group fall under three different leading prefixes (7011…, 7009…,
         * 7033…). They are listed in declaration order, not in numeric order.
         */
        int ERROR_DOWNLOAD_TASK_STOPPED = 7011001;
        int DOWNLOAD_FILE_PREPARE_DIR_FAILED = 7011014;
        int ERROR_GET_COMPLETE_FILE_SIZE_FAILED = 7011012;
        int ERROR_CONTENT_RANGE_INVALID = 7011013;

        // 下载列表JSON解析失败
        int DOWNLOAD_LIST_JSON_PARSE_FAILED = 7011019;

        // 下载完成后重命名文件时出错
        int ERROR_RENAME_DOWNLOADING = 7009006;

        // 下载文件MD5校验时出错
        int ERROR_FILE_MD5_MISMATCH = 7009001;

        // 传递的Activity实例为空
        int ACTIVITY_IS_NULL = 7009012;

        // 安装时没有安装未知应用的权限
        int ERROR_INSTALL_PERMISSION_NOT_GRANTED = 7033001;
        // 安装路径错误
        int ERROR_INSTALL_PATH_INVALID = 7033002;
        // AndroidManifest.xml文件中没有声明安装未知应用的权限
        int ERROR_INSTALL_PERMISSION_NOT_DECLARED = 7033003;
    }

    /**
     * Every code here shares the 7016… prefix. The values have gaps, so the next free number
     * cannot be assumed to be the last one plus one.
     */
    public interface FileErrorCodes {
        // 通用参数错误
        int ERR_PARAM_INVALID = 7016008;

        // 重命名文件时错误
        int ERR_RENAME_FAILED = 7016010;
        // 文件不存在
        int ERR_FILE_NOT_EXISTS = 7016011;

        // 创建目录失败
        int FILE_MAKE_DIRS_FAILED = 7016013;
        // 写文件失败
        int FILE_WRITE_FILE_FAILED = 7016014;
        // 删除文件失败
        int FILE_REMOVE_FILE_FAILED = 7016015;
        // 指定文件不存在
        int FILE_NOT_VALID_FILE = 7016016;
        // 指定文件夹不存在
        int FILE_NOT_VALID_DIRECTORY = 7016017;
        // 文件MD5校验失败
        int FILE_MD5_CHECK_FAILED = 7016018;
        // 文件已经存在
        int FILE_ALREADY_EXISTS = 7016020;
        // 读文件失败
        int FILE_READ_FAILED = 7016030;
    }

    /**
     * All codes here share the 7021… prefix but are declared out of numeric order. Check the whole
     * list before adding a value, so that no value is used twice.
     */
    public interface CalendarErrorCodes {
        // 没有日历访问权限
        int ERR_NOT_HAS_PERMISSON = 7021002;
        // 增加日历账户失败
        int ERR_ADD_CALENDAR_FAILED = 7021004;
        // 参数calendarId不能设置为空字符串
        int ERR_CALENDAR_ID_EMPTY = 7021007;
        // 添加事件到日历失败
        int ERR_ADD_EVENT_FAILED = 7021003;
        // 参数错误
        int ERR_EVENT_PARAM_INVALID = 7021008;
        // eventId无效
        int ERR_EVENT_ID_INVALID = 7021009;
        // 没有找到ID为eventId的日历事件
        int ERR_EVENT_NOT_EXISTS = 7021010;
        // 更新eventId指定的事件数据失败
        int ERR_EVENT_UPDATE_FAILED = 7021012;
        // 删除eventId指定的事件数据失败
        int ERR_EVENT_DELETE_FAILED = 7021011;
        // 查询日历事件返回数据为空
        int ERR_QUERY_EMPTY = 7021005;
        // 查询日历事件时出现异常
        int ERR_QUERY_EXCEPTION = 7021006;
        // 系统错误
        int ERR_EVENT_SYSTEM_ERROR = 7021013;
    }

    /**
     * The nested interfaces act only as a namespace that pairs a plugin name with its action
     * strings.
     */
    public interface Plugins{
        public interface AndroidxBase{
            /**
             * The plugin identifier string. ACTION_PICKER below is an action under this same
             * plugin.
             */
            public static final String NAME = "androidx_base";
            public static final String ACTION_PICKER = "picker";
        }
    }
}
