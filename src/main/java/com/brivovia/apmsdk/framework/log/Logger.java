/*
 * Routes static log calls through one replaceable Logger instance, which turns each call into a
 * LogEvent with a numeric level and type. Asynchronous calls are queued on a one-thread executor,
 * while logSync runs on the caller's thread. Both reach logSaveAndUpload, which is locked on the
 * instance. There, "init" mark calls are folded: error statuses pile up in mInitError and become
 * the description of the next success or end mark. Until init's replay task has run, events are
 * held in mPendingEvent; after that each event gets an appender and a formatter picked by its
 * type. init also sets up the context, config and history cleanup, and starts crash and
 * main-thread block capture once per process.
 */
package com.brivovia.apmsdk.framework.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.common.utils.StorageUtil;
import com.brivovia.apmsdk.framework.log.blockcanary.BlockMonitor;
import com.brivovia.apmsdk.framework.log.blockcanary.StackInfoCatcher;
import com.brivovia.apmsdk.framework.log.impl.FixLifeTimeFilter;
import com.brivovia.apmsdk.framework.log.impl.HistoryLogFileFilter;
import com.brivovia.apmsdk.log.impl.SerialLogFileUploader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 日志客户端设施统一入口类
 */
public class Logger {

    public static final String JAVA_TAG = "JAVA";
    public static final String JNI_TAG = "JNI";
    /** 每笔日志里面记录的默认code */
    private static final int DEFAULT_CODE = -1;

    /**
     * Every static entry point reads this field at call time, so an instance passed to setInstance
     * receives all later calls.
     */
    private static Logger sInstance = new Logger();
    /**
     * Maps a folder name to whether its init succeeded: true makes later init calls for that name
     * do nothing, false lets them try again.
     */
    private static final Map<String, Boolean> sInitMethodMap = new ConcurrentHashMap<String, Boolean>();

    private static final String MARK = "mark";
    public static final String MARK_SUCCESS = "success";
    public static final String MARK_FAILED = "fail";
    public static final String MARK_ERROR = "error";
    public static final String MARK_END = "end";

    /**
     * Set by the replay task inside synchronized(this) and read in logSaveAndUpload under the same
     * lock.
     */
    boolean mInited;//是否已完成初始化

    /**
     * One worker thread, so queued events are saved in the order they were submitted, and doInit's
     * replay task runs after every event queued before it.
     */
    private static Executor sLogExecutor = Executors.newSingleThreadExecutor();
    private List<LogEvent> mPendingEvent = new ArrayList<LogEvent>();//前期暂存事件
    /**
     * '|'-separated error descriptions from "init" marks, kept until the next success or end mark
     * takes them.
     */
    private String mInitError = "";//初始化前的错误事件暂存

    private final LogContext mContext;
    private final LogFormatterProvider mLogFormatterProvider;
    private final LogAppenderProvider mLogAppenderProvider;

    public static void setInstance(Logger instance) {
        sInstance = instance;
    }

    public static void setLogExecutor(Executor executor) {
        sLogExecutor = executor;
    }

    protected Logger() {
        mContext = LogContext.getInstance();
        mLogFormatterProvider = new LogFormatterProvider();
        mLogAppenderProvider = new LogAppenderProvider();
    }

    public static LogContext getContext() {
        return sInstance.mContext;
    }

    //=====================构造日志事件===============================
    /**
     * 调试日志
     */
    public static void debug(String tag, String operType, String msg) {
        // Without this a null message would be dropped by the empty-description check in log; info
        // and warn have no such guard.
        if (msg == null) {
            msg = "null";
        }
        // Level 1, type 1 (plain text); the code is passed as the string "-1".
        sInstance.log(1, 1, tag, operType, DEFAULT_CODE + "", msg, null, false, CommonVars.GAME_ID);
    }

    /**
     * 普通日志
     */
    public static void info(String tag, String operType, String desc) {
        sInstance.log(2, 1, tag, operType, DEFAULT_CODE + "", desc, null, false, CommonVars.GAME_ID);
    }

    /**
     * 警告日志
     */
    public static void warn(String tag, String operType, String desc) {
        warnWithCode(tag, operType, DEFAULT_CODE, desc);
    }

    public static void warnWithCode(String tag, String operType, int code, String desc) {
        sInstance.log(3, 1, tag, operType, code + "", desc, null, false, CommonVars.GAME_ID);
    }

    /**
     * 错误日志
     */
    public static void error(String tag, String operType, String desc, String gameId) {
        errorWithCodeAndFlag(tag, operType, DEFAULT_CODE, desc, false, gameId);
    }

    public static void errorWithCode(String tag, String operType, int code, String desc, String gameId) {
        errorWithCodeAndFlag(tag, operType, code, desc, false, gameId);
    }

    public static void errorWithCodeAndFlag(String tag, String operType, int code, String detail, boolean sync, String gameId) {
        sInstance.log(4, 1, tag, operType, code + "", detail, null, sync, gameId);
    }

    /** Short names that the payment and upgrade code call: debug, warn and errorWithCode. */
    public static void d(String tag, String operType, String msg) {
        debug(tag, operType, msg);
    }

    public static void w(String tag, String operType, String desc) {
        warn(tag, operType, desc);
    }

    public static void e(String tag, String operType, int code, String desc, String gameId) {
        errorWithCode(tag, operType, code, desc, gameId);
    }

    /**
     * 同步立即记录日志
     *
     * @param errType 错误类型
     * @param detail  错误内容详情
     */
    public static void logSynchronously(String tag, String errType, String detail, boolean doUpload, String gameId) {
        // Type 4 runs on the caller's thread and is later written through appendSync in
        // logSingleEvent.
        sInstance.logSync(6, 4, tag,
                errType, DEFAULT_CODE + "", detail, null, doUpload, "", 0, gameId);
    }

    public static void logWithDuration(String stepDesc, long duration, String detail, boolean doUpload, String gameId) {
        sInstance.log(7, 5, stepDesc, "",
                DEFAULT_CODE + "", detail, null, doUpload, "", duration, gameId);
    }

    /**
     * 记录重要事件日志
     *
     * @param eventType 事件类型
     */
    public static void logEventWithDetail(String tag, String eventType, String orderId, String detail, boolean doUpload, String gameId) {
        // The order id fills the description slot, and the detail is carried separately under type
        // 2.
        sInstance.log(5, 2, tag, eventType, DEFAULT_CODE + "", orderId, detail, doUpload, gameId);
    }

    public static void logEvent(String tag, String eventType, String orderId, boolean doUpload, String gameId) {
        logEventWithDetail(tag, eventType, orderId, null, doUpload, gameId);
    }

    /**
     * 业务操作量统计
     */
    public static void mark(String status, String scene, String desc, long duration, String gameID) {
        // The scene is passed as the code, so a mark with scene "init" takes part in the folding
        // in logSaveAndUpload.
        sInstance.log(5, 3, MARK, "", scene, desc, null, true, status, duration, gameID);
    }

    void log(int logLevel, int logType, String tag, String operType, String code, String msg, String detail, boolean isSync, String gameID) {
        log(logLevel, logType, tag, operType, code, msg, detail, isSync, "", 0, gameID);
    }

    protected void log(final int logLevel, final int logType, final String tag, final String operType, final String code,
                       final String desc, final String detail, final boolean isSync, final String status, final long duration, final String gameID) {
        // Only type 1 is filtered here; events of other types with an empty description are still
        // queued.
        if ((logType == 1) && TextUtils.isEmpty(desc)) {
            /*普通文本日志如果desc为空则直接忽略掉*/
            return;
        }

        sLogExecutor.execute(new Runnable() {
            @Override
            public void run() {
                logSaveAndUpload(logLevel, logType, tag, operType, code, desc, detail, isSync, status, duration, gameID);
            }
        });
    }

    protected void logSync(final int logLevel, final int logType, final String tag, final String operType, final String code, final String desc, final String detail, final boolean doUpload, final String status, final long duration, String gameID) {
        // Runs on the caller's thread with no executor, and competes with the worker for the
        // instance lock in logSaveAndUpload.
        if ((logType == 4) && TextUtils.isEmpty(desc)) {
            /*同步日志如果desc为空则直接忽略掉*/
            return;
        }
        logSaveAndUpload(logLevel, logType, tag, operType, code, desc, detail, doUpload, status, duration, gameID);
    }

    /**
     * Shares the instance lock with the replay task, so no event can slip in between draining the
     * buffer and setting mInited.
     */
    synchronized void logSaveAndUpload(int logLevel, int logType, String tag, String operType, String code, String desc, String detail, boolean isSync, String status, long duration, String gameID) {
        String onlyLoadOnceDesc = desc;
        String onlyLoadStatus = status;
        try {
            // Example: "error" marks with descriptions A, B and then A leave mInitError as "A|B|"
            // and log nothing. A later "end" mark logs one event with description "A|B|" and
            // status "fail". Any status other than error, success or end logs normally with the
            // caller's description.
            boolean onlyLoadOnce = "init".equals(code);
            if (onlyLoadOnce) {
                if (!MARK_END.equals(status) && !MARK_SUCCESS.equals(status)) {
                    if (MARK_ERROR.equals(status)) {
                        if (!mInitError.contains(desc)) {  //去重
                            mInitError += desc + "|";
                        }
                        return;
                    }
                } else {
                    // The caller's description on a success or end mark is thrown away; the stored
                    // errors, or an empty string if there were none, replace it.
                    onlyLoadOnceDesc = mInitError;
                    mInitError = "";
                    if (MARK_END.equals(status)) {
                        onlyLoadStatus = MARK_FAILED;
                    }
                }
            }

            LogEvent event = new LogEvent(logLevel, logType, tag, operType, code, onlyLoadOnce ? onlyLoadOnceDesc : desc, detail, isSync, onlyLoadStatus, duration, gameID);
            // Held until the replay task sets mInited.
            if (!mInited) {
                // 先缓存，待初始化完毕后写进去
                mPendingEvent.add(event);
            } else {
                logSingleEvent(event);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void logSingleEvent(LogEvent event) {
        // An event is dropped without notice when no appender exists for it or no formatter exists
        // for its type.
        LogAppender appender = mLogAppenderProvider.get(mContext, event);
        if (appender != null) {
            LogFormatter formatter = mLogFormatterProvider.get(event.getLogType());
            if (formatter != null) {
                appender.setFormatter(formatter);
                if (event.getLogType() == 4) {
                    appender.appendSync(mContext, event);
                } else {
                    appender.append(mContext, event);
                }
            }
        }
    }

    /**
     * 初始化日志系统
     */
    public static void init(String logFolderName) {
        try {
            if (sInitMethodMap.containsKey(logFolderName)) {
                if (sInitMethodMap.get(logFolderName)) {
                    return;
                } else {
                    sInitMethodMap.remove(logFolderName);
                }
            }
            // A new folder name runs doInit again, which rebuilds the config and repeats the
            // history processing.
            sInstance.doInit(logFolderName);
            sInitMethodMap.put(logFolderName, true);
        } catch (Throwable e) {
            e.printStackTrace();
            // Stored as false so that a later init with the same name tries again.
            sInitMethodMap.put(logFolderName, false);
        }
    }

    protected void doInit(String logFolderName) {
        mInitError = "";
        // Read before the proxy is installed so that DefaultSystemProxy.getSDKCI returns this
        // value.
        CommonVars.GAME_SDK_CI = Logger.getSdkCI(CommonVars.context);
        mContext.setSystemProxy(new DefaultSystemProxy());
        mContext.setLogFolderName(logFolderName);

        LogConfig logConfig = new LogConfig(CommonVars.context);
        mContext.setLogConfig(logConfig);

        // init history process
        HistoryLogCtrl.setLogFileUploader(new SerialLogFileUploader(true));
        Date today = new Date();
        // 移除过去的废弃日志
        HistoryLogCtrl.processHistoryLog(mContext, new FixLifeTimeFilter(today, mContext.getConfig().getMaxStorageDays()), new HistoryLogFileFilter(today, 0));
        // Guarded by a static flag, so a second init adds no second crash handler or block
        // monitor.
        startCatchers(CommonVars.context);

        // This task is queued behind every event already submitted, so those events reach
        // mPendingEvent before the replay. mInited is set after the replay; an event whose
        // replay throws is skipped.
        sLogExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The same lock logSaveAndUpload uses.
                synchronized (Logger.this) {
                    for (LogEvent event : mPendingEvent) {
                        try {
                            logSingleEvent(event);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // Nothing shown resets mInited, so the replay of any later init finds an empty
                    // list.
                    mPendingEvent.clear();
                    mInited = true;
                }
            }
        });
    }

    private static boolean sCatchersStarted;

    /**
     * Crash and UI-block capture, started with the first init of the process: uncaught exceptions
     * are logged synchronously before the previous handler runs.
     */
    private static synchronized void startCatchers(Context context) {
        if (sCatchersStarted) {
            return;
        }
        sCatchersStarted = true;
        new StackInfoCatcher(context).start();
        // Replaces any message printer already set on the main looper.
        Looper.getMainLooper().setMessageLogging(new BlockMonitor(context));
        // Kept so the earlier handler still runs after the crash is logged.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // Written synchronously on the crashing thread, because the earlier handler may
                // end the process before the queue runs.
                logSynchronously(JAVA_TAG, e.getClass().getName(), Log.getStackTraceString(e), true, CommonVars.GAME_ID);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public static synchronized String getSdkCI(Context context) {
        // Returns an empty string when nothing is stored.
        SharedPreferences prefs = context.getSharedPreferences("cn.uc.gamesdk.pref", Context.MODE_PRIVATE);
        String ci = prefs.getString("cn.uc.gamesdk.ci", "");
        if (TextUtils.isEmpty(ci)) {
            ci = "";
        }
        return ci;
    }

    /**
     * Each getter reads CommonVars when it is called, so values set after init are still reported.
     */
    static class DefaultSystemProxy implements LogContext.SystemProxy {

        @Override
        public String getUserId() {
            return CommonVars.USER_ID;
        }

        @Override
        public String getSimOperator() {
            return CommonVars.SIM_OPERATOR;
        }

        @Override
        public String getSDKVersion() {
            return CommonVars.SDK_VERSION;
        }

        @Override
        public String getOSVersion() {
            return CommonVars.EQUIPMENT_OS;
        }

        @Override
        public String getOSName() {
            return CommonVars.EQUIPMENT_OS_NAME;
        }

        @Override
        public String getModel() {
            return CommonVars.EQUIPMENT_MODEL;
        }

        @Override
        public String getMac() {
            return CommonVars.EQUIPMENT_MAC;
        }

        @Override
        public long getLeftInternalStorage() {
            return StorageUtil.getInternalStorageAvaliableSize(CommonVars.context);
        }

        @Override
        public long getLeftExternalStorage() {
            // External storage is always reported as 0.
            return 0;
        }

        @Override
        public String getGameSDKVersion() {
            return CommonVars.GAME_SDK_VER;
        }

        @Override
        public String getGameId() {
            return CommonVars.GAME_ID;
        }

        @Override
        public Context getContext() {
            return CommonVars.context;
        }

        @Override
        public String getChannelId() {
            return CommonVars.CHANNEL_ID;
        }

        @Override
        public String getBizId() {
            return CommonVars.GAME_BIZ_ID;
        }

        @Override
        public String getSDKCI() {
            return CommonVars.GAME_SDK_CI;
        }

        @Override
        public String getICCID() {
            return CommonVars.SIM_ICCID;
        }

        @Override
        public String getDeviceId() {
            return CommonVars.CI;
        }

        @Override
        public String getUtdid() {
            return CommonVars.UTDID;
        }

        @Override
        public String getAppVersionCode() {
            return CommonVars.APP_VERSION_CODE;
        }
    }
}
