package com.brivovia.apmsdk.framework.log;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.common.utils.NetWorkInfoUtil;
import com.brivovia.apmsdk.framework.log.utils.LogUtil;

import java.util.Date;

/**
 * One log entry. Levels: 1 debug, 2 info, 3 warn, 4 error, 5 event and mark, 6 synchronous, 7
 * duration. Types: 1 text, 2 action, 3 mark, 4 fatal, 5 ANR.
 */
public class LogEvent {
    private int mLogLevel;
    private int mLogType;
    private String mTag;
    private String mModule;
    private String mCode;
    private String mMsg;
    private String mDetail;
    /** Upload as soon as written. */
    private boolean mSync;
    private String mStatus;
    private long mDuration;
    private String mGameId;
    private String mClassName;
    private String mLogTime;
    private String mNetwork;

    public LogEvent() {
    }

    /**
     * Stamps the event with the current time and network; the class name is module_tag.
     */
    public LogEvent(int logLevel, int logType, String tag, String module, String code, String msg,
                    String detail, boolean sync, String status, long duration, String gameId) {
        mLogLevel = logLevel;
        mLogType = logType;
        mTag = tag;
        mModule = module;
        mCode = code;
        mMsg = msg;
        mDetail = detail;
        mSync = sync;
        mStatus = status;
        mDuration = duration;
        mGameId = gameId;
        mClassName = module + "_" + tag;
        mLogTime = LogUtil.formatDate(new Date());
        mNetwork = CommonVars.context == null ? "" : NetWorkInfoUtil.getSubTypeName(CommonVars.context);
    }

    public int getLogLevel() {
        return mLogLevel;
    }

    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    public int getLogType() {
        return mLogType;
    }

    public String getTag() {
        return mTag;
    }

    public String getModule() {
        return mModule;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public String getDetail() {
        return mDetail;
    }

    public void setDetail(String detail) {
        mDetail = detail;
    }

    public boolean isSync() {
        return mSync;
    }

    public String getStatus() {
        return mStatus;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getGameId() {
        return mGameId;
    }

    public void setGameId(String gameId) {
        mGameId = gameId;
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String className) {
        mClassName = className;
    }

    public String getLogTime() {
        return mLogTime;
    }

    public void setLogTime(String logTime) {
        mLogTime = logTime;
    }

    public String getNetwork() {
        return mNetwork;
    }

    public void setNetwork(String network) {
        mNetwork = network;
    }
}
