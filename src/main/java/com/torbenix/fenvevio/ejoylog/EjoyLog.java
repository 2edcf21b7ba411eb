/*
 * Static facade for logging that decides whether text goes to the console through LogUtil (isLog)
 * and whether it is stored through FenveVioLogStorage (isSave). The commitLog methods are further
 * filtered by nativeLogLevel. init must run before write, writeStruct, flush or any file query has
 * an effect, and openLogWithConfig also returns early until then, while openLog does not.
 * Structured entries are built as JSONObjects with short keys and stored through writeStruct. The
 * file-listing calls answer Lua callbacks through LuaCall.onAsyncCallResponse on every return path
 * and from their exception handlers.
 */
package com.torbenix.fenvevio.ejoylog;

import android.os.Environment;
import android.text.TextUtils;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.utils.DateUtil;
import com.torbenix.fenvevio.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EjoyLog {
    /**
     * Console output flag, recomputed by the static initializer, openLog and openLogWithConfig.
     */
    private static boolean isLog;
    /**
     * Set when external storage is mounted and /sdcard/fenvevio.debug exists; it is ORed into
     * isLog and isSave and forces the level to "debug".
     */
    public static boolean fenvevioDebuggable = false;
    private static FenveVioLogStorage sFenveVioLogStorage;
    /**
     * Persistence flag checked by log and the commitLog methods before anything is handed to
     * storage.
     */
    private static boolean isSave;
    private static boolean isOpen;
    /**
     * Starts at NON, whose ordinal 0 is below every message level, so every commitLog call returns
     * early until a level is configured.
     */
    private static LogLevel nativeLogLevel = LogLevel.NON;
    /**
     * Read by CEjoyLogStorageProtocol to decide whether a -4010 write result is reported.
     */
    static boolean sDebug = false;

    static {
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File testFile = new File("/sdcard/fenvevio.debug");
                fenvevioDebuggable = testFile.exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // isOpen is still false at class load, so isLog starts out equal to the marker-file flag.
        isLog = isOpen || fenvevioDebuggable;
    }

    /**
     * One flag, "is_open" (false when absent), drives both console output and saving, and this
     * works even before init.
     */
    public static void openLog(JSONObject param) {
        isOpen = param.optBoolean("is_open");
        isLog = isOpen || fenvevioDebuggable;
        LogUtil.openLog(isLog);
        configNativeLogLevel(param.optString("level", ""));
        isSave = isOpen || fenvevioDebuggable;
    }

    public static void openLogWithConfig(JSONObject param) {
        openLogWithConfig(-1, param, null);
    }

    /**
     * Nothing changes until init has set the storage; "is_console" and "is_save" then set console
     * output and saving separately, and each defaults to false.
     */
    public static void openLogWithConfig(int callback_id, JSONObject param, byte[] headers) {
        if (sFenveVioLogStorage == null) {
            return ;
        }

        try {
            boolean saveConfig = param.optBoolean("is_save", false);
            isLog = param.optBoolean("is_console", false) || fenvevioDebuggable;
            LogUtil.openLog(isLog);
            isSave = saveConfig || fenvevioDebuggable;
            configNativeLogLevel(param.optString("level", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any unrecognized string, including the "" default, leaves the previous level unchanged. For
     * example, "warn" sets WAR, so commitLogW and commitLogE pass while commitLogI and commitLogD
     * return early.
     */
    private static void configNativeLogLevel(String s) {
        if (fenvevioDebuggable) s = "debug";
        switch (s) {
            case "none":
                nativeLogLevel = LogLevel.NON;
                break;
            case "error":
                nativeLogLevel = LogLevel.ERR;
                break;
            case "warn":
                nativeLogLevel = LogLevel.WAR;
                break;
            case "info":
                nativeLogLevel = LogLevel.INF;
                break;
            case "debug":
                nativeLogLevel = LogLevel.DBG;
                break;

        }
    }

    /**
     * 启动
     */
    public static void init(EjoyLogConfig config) {
        // Each call replaces the storage reference with the one from FenveVioLogStorage.instance.
        sFenveVioLogStorage = FenveVioLogStorage.instance(config);
    }

    /**
     *
     * @param tag log 分类
     * @param content 日志内容
     * @param logic_time 逻辑时间
     */
    public static void write(String tag, String content, int logic_time) {
        // The entry is dropped when init has not run.
        if (sFenveVioLogStorage!=null) sFenveVioLogStorage.write(tag, content, logic_time);
    }

    public static void writeStruct(JSONObject jsonObject, int logic_time) {
        writeStruct(jsonObject, "", logic_time);
    }

    public static void writeStruct(JSONObject jsonObject, String tag, int logic_time) {
        if (sFenveVioLogStorage!=null) sFenveVioLogStorage.writeStruct(jsonObject, tag, logic_time);
    }

    public static void log(String content, String type, String tag) {
        log(content, type, tag, null);
    }

    /**
     * 日志
     * @param ext 额外信息
     */
    public static void log(String content, String type,String tag, String ext) {
        // Any type other than "warn" or "error" prints at info level. Unlike the commitLog
        // methods, this path ignores nativeLogLevel and stores the raw content with logic_time 0.
        if (isLog) {
            switch (type) {
                case "warn":
                    LogUtil.w(content);
                    break;
                case "error":
                    LogUtil.e(content);
                    break;
                default:
                    LogUtil.i(content);
                    break;
            }
        }
        if (isSave) write(tag, content, 0);
    }

    /**
     * Each byte array is decoded as UTF-8. If any decode throws, for example on a null ext, a
     * fixed fallback message is logged with an empty tag instead.
     */
    public static void logSafe(byte[] content, String type, byte[] tag, byte[] ext) {
        try {
            String content_s = new String(content, "UTF-8");
            String tag_s = new String(tag, "UTF-8");
            String ext_s = new String(ext, "UTF-8");
            log(content_s, type, tag_s, ext_s);
        } catch (Exception e) {
            log("Couldn't convert the jbyteArray to jstring", type, "");
        }
    }

    public static void commitLogD(String event, String msg) {
        commitLogD(event, msg, null, null, null, null);
    }

    public static void commitLogD(String event, String msg, String module, Map<String, String> tags, Map<String, String> args, String ext) {
        // DBG has the highest ordinal (4), so only a configured level of DBG lets debug entries
        // through.
        if (nativeLogLevel.ordinal() < LogLevel.DBG.ordinal()) return;
        if (isLog) LogUtil.i(msg);
        if (isSave) commitLog(event, "DBG", msg, module, tags, args, ext);
    }

    public static void commitLogI(String event, String msg) {
        commitLogI(event, msg, null, null, null, null);
    }

    public static void commitLogI(String event, String msg, String module, Map<String, String> tags, Map<String, String> args, String ext) {
        if (nativeLogLevel.ordinal() < LogLevel.INF.ordinal()) return;
        if (isLog) LogUtil.i(msg);
        if (isSave) commitLog(event, "INF", msg, module, tags, args, ext);
    }

    public static void commitLogW(String event, String msg) {
        commitLogW(event, msg, null, null, null, null);
    }

    public static void commitLogW(String event, String msg, String module, Map<String, String> tags, Map<String, String> args, String ext) {
        if (nativeLogLevel.ordinal() < LogLevel.WAR.ordinal()) return;
        if (isLog) LogUtil.w(msg);
        if (isSave) commitLog(event, "WAR", msg, module, tags, args, ext);
    }

    public static void commitLogE(String event, String msg) {
        commitLogE(event, msg, null, null, null, null);
    }

    public static void commitLogE(String event, String msg, String module, Map<String, String> tags, Map<String, String> args, String ext) {
        if (nativeLogLevel.ordinal() < LogLevel.ERR.ordinal()) return;
        if (isLog) LogUtil.e(msg);
        if (isSave) commitLog(event, "ERR", msg, module, tags, args, ext);
    }

    /**
     * The entry uses the keys e (event), m (message), ti (epoch milliseconds), mo (module, "n"
     * when null), the optional tags, args and ext, and lv. It is written with an empty tag and
     * logic_time 0, and any exception drops the entry.
     */
    private static void commitLog(String event, String level, String msg, String module,
                                  Map<String, String> tags, Map<String, String> args, String ext) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("e", event);
            jsonObject.put("m", msg);
            jsonObject.put("ti", System.currentTimeMillis());
            jsonObject.put("mo", module==null?"n":module);
            if (tags!=null) {
                JSONObject jTags = new JSONObject();
                for (Map.Entry<String, String> t : tags.entrySet()) {
                    jTags.put(t.getKey(), t.getValue());
                }
                jsonObject.put("tags", jTags);
            }
            if (args!=null) {
                JSONObject jargs = new JSONObject();
                for (Map.Entry<String, String> a : args.entrySet()) {
                    jargs.put(a.getKey(), a.getValue());
                }
                jsonObject.put("args", jargs);
            }
            if (ext!=null) {
                jsonObject.put("ext", ext);
            }
            jsonObject.put("lv", level);
            writeStruct(jsonObject, 0);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Neither nativeLogLevel nor isSave is checked, so the event is written with tag "E" whenever
     * storage exists. A null labels or stats map throws inside the try block, so nothing is
     * written after the console line.
     */
    public static void commitEvent(String event, Map<String, String> labels, String msg, Map<String, Number> stats) {
        try {
            if (isLog) LogUtil.i("commitEvent:"+event+", msg:"+msg);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("e", event);
            JSONObject jLabels = new JSONObject();
            for (Map.Entry<String, String> l : labels.entrySet()) {
                jLabels.put(l.getKey(), l.getValue());
            }
            JSONObject jStats = new JSONObject();
            for (Map.Entry<String, Number> s : stats.entrySet()) {
                jStats.put(s.getKey(), s.getValue());
            }
            jsonObject.put("labels", jLabels);
            jsonObject.put("stats", jStats);
            jsonObject.put("msg", msg);
            jsonObject.put("ti", System.currentTimeMillis());
            writeStruct(jsonObject, "E", 0);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * d, i, w and e are shortcuts that use event "fenvevio" and module "n".
     */
    public static void d(String content) {
        commitLogD("fenvevio", content, "n", null, null, null);
    }

    public static void i(String content) {
        commitLogI("fenvevio", content, "n", null, null, null);
    }

    public static void w(String content) {
        commitLogW("fenvevio", content, "n", null, null, null);
    }

    public static void e(String content) {
        commitLogE("fenvevio", content, "n", null, null, null);
    }

    public static void flush() {
        if (sFenveVioLogStorage != null) sFenveVioLogStorage.flush();
    }

    public static void scrollFileName() {
        if (sFenveVioLogStorage != null) {
            try {
                sFenveVioLogStorage.scrollFileName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the date string of each numerically named file to its size, and skips non-numeric
     * names. Files whose names give the same date string overwrite each other in the map. Returns
     * null when there is no storage, the directory is missing or it cannot be listed.
     */
    public static Map<String, Long> getAllFilesInfo() {
        if (sFenveVioLogStorage==null) return null;
        File f = sFenveVioLogStorage.getDir();
        if (!f.exists()) return null;
        File[] files = f.listFiles();
        if (files == null) return null;
        Map<String, Long> fInfo = new HashMap<>();
        for (File i: files) {
            try {
                long id = Long.parseLong(i.getName());
                String date = DateUtil.getDateStr(id);
                fInfo.put(date, i.length());
            } catch (NumberFormatException e) {
                // ignore;
            }
        }
        return fInfo;
    }

    /**
     * Replies with an empty object when there is no storage or the current file is absent;
     * otherwise it replies with the file's name, absolute path and size.
     */
    public static void getCurrnetLogFile(int callback_id, JSONObject param, byte[] headers) {
        JSONObject r = new JSONObject();
        try {
            if (null == sFenveVioLogStorage) {
                LuaCall.onAsyncCallResponse(callback_id, r, null);
                return;
            }
            File file = sFenveVioLogStorage.getCurrentLogFile();
            if (!file.exists()) {
                LuaCall.onAsyncCallResponse(callback_id, r, null);
                return;
            }

            r.put("file_name", file.getName());
            r.put("file_path", file.getAbsolutePath());
            r.put("sizes", file.length());

            LuaCall.onAsyncCallResponse(callback_id, r, null);

        } catch (Exception e) {
            LuaCall.onAsyncCallResponse(callback_id, r, null);
        }
    }

    /**
     * Replies with "data" as an array of {file_name, file_path, sizes} for log files, optionally
     * limited to one date. The early returns reply with an empty object that has no "data" key.
     */
    public static void getLogFiles(int callback_id, JSONObject param, byte[] headers) {
        JSONObject responseParam = new JSONObject();
        JSONArray filesInfo = new JSONArray();
        try {
            String date_filter = param.optString("date_filter", "");

            if (null == sFenveVioLogStorage) {
                LuaCall.onAsyncCallResponse(callback_id, responseParam, null);
                return;
            }
            File dir = sFenveVioLogStorage.getDir();
            if (!dir.exists()) {
                LuaCall.onAsyncCallResponse(callback_id, responseParam, null);
                return;
            }
            File[] files = dir.listFiles();
            if (files == null) {
                LuaCall.onAsyncCallResponse(callback_id, responseParam, null);
                return;
            }

            // With a filter, the window runs from a to a plus 86,400,000 ms (one day), and both
            // ends are inclusive.
            boolean isEffectiveFilterDate = !TextUtils.isEmpty(date_filter);
            long a = 0;
            long b = 0;
            if (isEffectiveFilterDate) {
                a = DateUtil.getDateTime(date_filter);
                b = a + 24 * 60 * 60 * 1000;
            }

            for (int fi = 0; fi < files.length; ++fi) {
                try {
                    File f = files[fi];
                    String fn = f.getName();
                    String[] fns = fn.split("\\.");
                    // A name containing a dot splits into two or more parts and is skipped, and a
                    // name of only dots splits into zero parts, so only dot-free names remain.
                    if (fns.length > 1 || fns.length <= 0) continue;

                    // A dot-free but non-numeric name, or an empty one, throws
                    // NumberFormatException and is skipped by the inner catch.
                    long logic_time = Long.valueOf(fns[0]);

                    if (isEffectiveFilterDate) {
                        if (logic_time > b || logic_time < a) continue;
                        if (fns.length != 1) continue;
                    }

                    JSONObject fInfo = new JSONObject();
                    fInfo.put("file_name", fn);
                    fInfo.put("file_path", f.getAbsolutePath());
                    fInfo.put("sizes", f.length());

                    filesInfo.put(fInfo);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
            responseParam.put("data", filesInfo);
            LuaCall.onAsyncCallResponse(callback_id, responseParam, null);

        } catch (Exception e) {
            LuaCall.onAsyncCallResponse(callback_id, responseParam, null);
        }

    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * Declaration order sets the ordinals, NON at 0 up to DBG at 4. A commitLog call passes when
     * the configured level's ordinal is at least that of its own level.
     */
    public enum LogLevel {
        NON,
        ERR,
        WAR,
        INF,
        DBG
    }
}
