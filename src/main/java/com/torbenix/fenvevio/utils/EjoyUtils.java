/*
 * Exposes Android services to calls that pass a JSONObject of parameters, and sometimes a callback
 * id, then reads results back from a JSONObject. It covers named SharedPreferences stores,
 * manifest metadata, app file paths, asset release and zip work, saving photos, in-app reviews,
 * the clipboard, the requested-permission list, running-task lookup and ${name} placeholder
 * substitution. Most calls get their Context from FenveVio.getInstance().getCtx(), so that
 * instance must be set up first. Asynchronous calls build a result and pass it, with the caller's
 * cbId, to LuaCall.onAsyncCallResponse, either right away when parameters are rejected or from the
 * posted task or permission callback.
 */
package com.torbenix.fenvevio.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantManager;
import com.torbenix.fenvevio.reviews.GoogleReviews;
import com.torbenix.fenvevio.reviews.OppoReviews;
import com.torbenix.fenvevio.utils.tasks.TaskPool;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EjoyUtils {
    private static final String TAG = "EjoyUtils";
    /**
     * Matches a ${name} token whose name is only ASCII letters, digits and underscores; group 1
     * holds the bare name.
     */
    private static Pattern mPlaceHolderPattern = Pattern.compile("\\$\\{([a-zA-Z0-9_]+)\\}");
    /**
     * Holds one SharedPreferences per store name, but only the four-argument setKey reads or fills
     * it; every other accessor looks the store up again on each call.
     */
    private static Map<String, SharedPreferences> spCache = new HashMap<String,SharedPreferences>();

    /**
     * "support" and "support-shop" are keys of the JSONObject built by isSupportedAppReviews and
     * read back by appReviews.
     */
    private final static String APP_REVIEWS_SUPPORT = "support";
    private final static String APP_REVIEWS_SUPPORT_SHOP = "support-shop";
    /**
     * Store names compared against the app's "ejoy_app_shop" string resource; only the Google Play
     * and OPPO values lead to a review being offered.
     */
    private final static String APP_REVIEWS_SHOW_GOOGLE = "GOOGLE_PLAY";
    private final static String APP_REVIEWS_SHOW_HUAWEI = "HUAWEI";
    private final static String APP_REVIEWS_SHOW_VIVO= "VIVO";
    private final static String APP_REVIEWS_SHOW_OPPO= "OPPO";
    private final static String APP_REVIEWS_SHOW_XIAOMI= "XIAOMI";

    /**
     * Result codes sent back from appReviews in the "code" field; the two failure codes are stored
     * in msg.what before the callback turns them into JSON.
     */
    public static final int CODE_REVIEW_SUCC = 1;
    public static final int CODE_REVIEW_FAIL = 74004001;
    public static final int CODE_REVIEW_NOT_SUPPORT = 74004002;

    /**
     * Reads a string from the store named by "service". The result holds "value" only when the key
     * exists, so a missing key comes back as an empty object rather than a null value.
     */
    public static JSONObject getKey(JSONObject params, byte[] buf) {
        JSONObject result = new JSONObject();
        String value = getString(params.optString("service"), params.optString("key"), null);
        if(value!=null) {
            try {
                result.put("value", value);
            } catch (JSONException e) {
            }
        }
        return result;
    }

    /**
     * Writes "value" under "key" in the "service" store; "apply" defaults to false, so the write
     * is committed synchronously unless the caller asks otherwise.
     */
    public static void setKey(JSONObject params, byte[] buf) {
        params.optString("key");
        setKey(params.optString("service"), params.optString("key"), params.optString("value"), params.optBoolean("apply",false));
    }

    public static void deleteKey(JSONObject params, byte[] buf) {
        deleteKey(params.optString("service"), params.optString("key"));
    }

    public static void clearData(JSONObject params, byte[] buf) {
        clearData(params.optString("service"));
    }

    /**
     * Removes one key and commits the change synchronously; removing a key that is absent still
     * commits and changes nothing.
     */
    public static void deleteKey(String user, String key) {
        FenveVio.getInstance().getCtx().getSharedPreferences(user, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /**
     * Empties the whole named store with a synchronous commit.
     */
    public static void clearData(String user) {
        FenveVio.getInstance().getCtx().getSharedPreferences(user, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void setKey(String user, String key, String value) {
        FenveVio.getInstance().getCtx().getSharedPreferences(user, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Writes through the cached store: the first call for a given name fetches and caches it, and
     * later calls reuse the same instance.
     */
    public static void setKey(String user, String key, String value, boolean apply) {
        SharedPreferences sp = spCache.get(user);
        if(sp == null) {
            sp = FenveVio.getInstance().getCtx().getSharedPreferences(user, Context.MODE_PRIVATE);
            spCache.put(user, sp);
        }
        SharedPreferences.Editor  editor = sp.edit().putString(key, value);
        // apply() queues the disk write and returns at once, while commit() blocks until the write
        // is done and reports success, which is ignored here.
        if(apply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Returns defaultValue when the key is absent; the store is fetched from FenveVio's context on
     * each call.
     */
    public static String getString(String user, String key, String defaultValue) {
        return FenveVio.getInstance().getCtx().getSharedPreferences(user, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Takes an explicit Context so preferences can be read without FenveVio's context.
     */
    public static String getString(Context context,String user, String key, String defaultValue) {
        return context.getSharedPreferences(user, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * The long and int variants commit synchronously and share store files with the string
     * variants, so a key's type is whatever was last written under it.
     */
    public static void setKey(String user, String key, long value) {
        FenveVio.getInstance().getCtx().getSharedPreferences(user, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static long getLong(String user, String key, long defaultValue) {
        return FenveVio.getInstance().getCtx().getSharedPreferences(user, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void setKey(String user, String key, int value) {
        FenveVio.getInstance().getCtx().getSharedPreferences(user, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static int getInt(String user, String key, int defaultValue) {
        return FenveVio.getInstance().getCtx().getSharedPreferences(user, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * Wraps getMetaDataString(String) for JSON callers; the key defaults to "" when missing.
     */
    public static JSONObject getMetaDataString(JSONObject params) {
        String key = params.optString("key");
        String value = getMetaDataString(key);
        JSONObject result = new JSONObject();
        try {
            // org.json drops a key whose value is null, so when the metadata entry or bundle is
            // missing the returned object is empty.
            result.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads one manifest meta-data entry as the type named by "type" ("string", "int", "float" or
     * "boolean"); any other type leaves the result empty.
     */
    public static JSONObject getMetaData(JSONObject params) {
        JSONObject result = new JSONObject();
        try {
            // getString throws when "type" or "key" is missing; that exception, a missing metadata
            // bundle or a failed lookup all land in the catch below and yield an empty object.
            String type = params.getString("type");
            String key = params.getString("key");
            Context context = FenveVio.getInstance().getCtx();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            switch (type) {
                case "string":
                    result.put("value", appInfo.metaData.getString(key));
                    break;
                case "int":
                    // The typed Bundle getters return 0, 0.0 or false for a key that is absent or
                    // of another type, so those values cannot be told apart from real ones.
                    result.put("value", appInfo.metaData.getInt(key));
                    break;
                case "float":
                    result.put("value", appInfo.metaData.getFloat(key));
                    break;
                case "boolean":
                    result.put("value", appInfo.metaData.getBoolean(key));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the package can't be found or the manifest has no meta-data bundle;
     * otherwise returns the entry only if it is stored as a string.
     */
    public static String getMetaDataString(String key) {
        Context context = FenveVio.getInstance().getCtx();
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData == null ? null : appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    
    /**
     * Reports the absolute path of the app's internal files directory under "path".
     */
    public  static JSONObject get_ext_stg_dir(Context context){
    	JSONObject json = new JSONObject();
    	try {
    		File f = context.getFilesDir();
            json.put("path", f.getAbsolutePath());
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	return json;
    }
    
    /**
     * Creates the directory named by "path" together with any missing parents and reports the
     * outcome in "succ".
     */
    public static JSONObject makeDir(JSONObject json){
    	JSONObject result = new JSONObject();
    	String path = json.optString("path", null);
    	if (TextUtils.isEmpty(path)){
    		JsonUtil.pubObject(result,"succ", false);
    		JsonUtil.pubObject(result,"msg", "file path is empty");
    		return result; 
    	}
    	
    	File f = new File(path);
    	// An existing directory counts as success with a note; if a regular file sits at that
    	// path, isDirectory is false, mkdirs then returns false, and "succ" is false.
    	if (f.isDirectory() && f.exists()){
    		JsonUtil.pubObject(result,"succ", true);
    		JsonUtil.pubObject(result,"msg", "file already exists");
    		return result;  
    	}
    	
    	FenveVio.getInstance().getAppCtx().getExternalFilesDir("");
    	FenveVio.getInstance().getAppCtx().getFilesDir();
    	// mkdirs returns false when nothing was created, including when creation fails partway or
    	// lacks permission.
    	boolean ret = f.mkdirs();
    	JsonUtil.pubObject(result,"succ", ret);
    	return result;  	
    }
    
    /**
     * Collects five standard directories as absolute paths.
     */
    public  static JSONObject get_sys_paths(Context context){
    	JSONObject json = new JSONObject();
    	try {
    		File internal_app_files_dir = context.getFilesDir();                     	//内部存储的应用目录
    		File external_app_files_dir = context.getExternalFilesDir(null);         	//外部存储的应用目录

    		File external_root_dir      = Environment.getExternalStorageDirectory ();      	//外部存储的根目录
    		File external_downloads_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);  //外部存储的下载目录
    		File internal_app_root_dir  = context.getFilesDir().getParentFile();     		//内部存储的应用根目录

    		// Entries are added in this order; if any File is null (the external directories can
    		// be null when that storage is unavailable), the NullPointerException stops filling
    		// and the keys put so far are returned.
    		json.put("internal_app_files_dir",internal_app_files_dir.getAbsolutePath());
    		json.put("internal_app_root_dir",internal_app_root_dir.getAbsolutePath());
    		json.put("external_app_files_dir",external_app_files_dir.getAbsolutePath());
    		json.put("external_root_dir",external_root_dir.getAbsolutePath());
    		json.put("external_downloads_dir",external_downloads_dir.getAbsolutePath());
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	return json;
    } 
        
    /**
     * Reports the parent of the files directory, the app's own data root, under "path".
     */
    public static JSONObject getDataPath(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("path", context.getFilesDir().getParentFile().getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Copies an asset at "src" to "dst" on the file task pool and reports succ 1 or 0 through the
     * async response for cbId.
     */
    public static void releaseFromAssets(final int cbId, JSONObject params, byte[] buf) {
        // The Message is only a holder for arg1 and obj; this callback is called directly and
        // never goes through a Handler, so it runs on whichever thread calls it.
        final Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every path below sets obj to a String (dstPath, "" or the error text), so this
                // check always passes for them.
                if(msg.obj instanceof String) {
                    int succ = msg.arg1;
                    Object data = msg.obj;
                    JSONObject result = new JSONObject();
                    try {
                        result.put("succ", succ);
                        result.put("msg", data == null ? "" : data);
                    } catch (Exception e) {
                    }
                    LuaCall.onAsyncCallResponse(cbId, result, null);
                }
                return true;
            }
        };

        final Message msg = Message.obtain();
        msg.arg1 = 0; //0失败，1成功

        // Both "src" and "dst" must be non-empty; a null params, or either path missing, falls
        // through to the immediate failure below.
        if(params != null) {
            final String srcPath = params.optString("src");
            if(!TextUtils.isEmpty(srcPath)) {
                final String dstPath= params.optString("dst");
                if(!TextUtils.isEmpty(dstPath)) {
                    // The copy runs off the calling thread and this method returns at once; the
                    // response is sent later from the task.
                    TaskPool.postFileTask(new Runnable() {
                        @Override
                        public void run() {
                            int succ = ResUtil.release(FenveVio.getInstance().getCtx().getAssets(), srcPath, dstPath) ? 1 : 0;
                            msg.arg1 = succ;
                            // On success the reply carries the destination path, and on failure an
                            // empty message with succ 0.
                            msg.obj = succ != 0 ? dstPath : "";
                            callback.handleMessage(msg);
                        }
                    });
                    return;
                }
            }
        }
        // Reached only when parameters are rejected: the failure is reported synchronously before
        // this method returns, with succ still 0.
        msg.obj = "参数错误";
        callback.handleMessage(msg);
    }
    
    /**
     * Extracts the archive at "src" into "dst" on the file task pool and reports succ 1 or 0 with
     * the destination path.
     */
    public static void unzip(final int cbId, JSONObject params, byte[] buf) {
        final Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.obj instanceof String) {
                    int succ = msg.arg1;
                    Object data = msg.obj;
                    JSONObject result = new JSONObject();
                    try {
                        result.put("succ", succ);
                        result.put("msg", data == null ? "" : data);
                    } catch (Exception e) {
                    }
                    LuaCall.onAsyncCallResponse(cbId, result, null);
                }
                return true;
            }
        };

        final Message msg = Message.obtain();
        msg.arg1 = 0; //0失败，1成功

        if(params != null) {
            final String srcPath = params.optString("src");
            if(!TextUtils.isEmpty(srcPath)) {
                final String dstPath= params.optString("dst");
                // The archive check is a plain suffix test, so any "src" ending in those three
                // letters passes; other names get the parameter-error reply.
                if(!TextUtils.isEmpty(dstPath) && srcPath.endsWith("zip")) {
                    TaskPool.postFileTask(new Runnable() {
                        @Override
                        public void run() {
                            int succ = ZipUtil.unzip(srcPath, dstPath) ? 1 : 0;
                            msg.arg1 = succ;
                            msg.obj = succ != 0 ? dstPath : "";
                            callback.handleMessage(msg);
                        }
                    });
                    return;
                }
            }
        }
        msg.obj = "参数错误";
        callback.handleMessage(msg);
    }
    
    /**
     * Compresses "src" into the archive at "dst" on the file task pool.
     */
    public static void zipFile(final int cbId, JSONObject params, byte[] buf) {
        final Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.obj instanceof String) {
                    int succ = msg.arg1;
                    Object data = msg.obj;
                    JSONObject result = new JSONObject();
                    try {
                        result.put("succ", succ);
                        // Unlike releaseFromAssets and unzip, the reply field here is "data", not
                        // "msg".
                        result.put("data", data == null ? "" : data);
                    } catch (Exception e) {
                    }
                    LuaCall.onAsyncCallResponse(cbId, result, null);
                }
                return true;
            }
        };

        final Message msg = Message.obtain();
        msg.arg1 = 0; //0失败，1成功

        if(params != null) {
            final String srcPath = params.optString("src");
            if(!TextUtils.isEmpty(srcPath)) {
                final String dstPath= params.optString("dst");
                // Here it is the destination that must end in "zip"; the source may be any
                // non-empty path.
                if(!TextUtils.isEmpty(dstPath) && dstPath.endsWith("zip")) {
                    TaskPool.postFileTask(new Runnable() {
                        @Override
                        public void run() {
                            int succ = ZipUtil.zipFolder(srcPath, dstPath) ? 1 : 0;
                            msg.arg1 = succ;
                            msg.obj = succ != 0 ? dstPath : "";
                            callback.handleMessage(msg);
                        }
                    });
                    return;
                }
            }
        }
        msg.obj = "参数错误";
        callback.handleMessage(msg);
    }

    /**
     * Lists a directory's entries and sends them through the async response; the call completes
     * before returning, despite the callback id.
     */
    public static void getFilesInDir(int cbId, JSONObject params, byte[] buf) {
        JSONObject result = new JSONObject();
        try {
            String src = params.optString("src","");
            // An empty or missing "src", a path that does not exist, or a listing that returns
            // null (not a directory, or an I/O error) each send an empty object.
            if(TextUtils.isEmpty(src)){
                LuaCall.onAsyncCallResponse(cbId, result, null);
                return;
            }
            File dir = new File(src);
            if(!dir.exists()){
                LuaCall.onAsyncCallResponse(cbId, result, null);
                return;
            }
            File[] listFiles = dir.listFiles();
            if(listFiles == null){
                LuaCall.onAsyncCallResponse(cbId, result, null);
                return;
            }

            for (int i = 0; i < listFiles.length; i++) {
                try {
                    File file = listFiles[i];
                    JSONObject o = new JSONObject();
                    o.put("file_name", file.getName());
                    o.put("sizes", file.length());
                    // Entries are keyed "1", "2", … in listing order, each with the file name and
                    // its length in bytes; for example, two files give {"1":{…},"2":{…}}.
                    result.put(String.valueOf(i + 1), o);
                } catch (NumberFormatException ignored) {
                }
            }
            LuaCall.onAsyncCallResponse(cbId, result, null);
        } catch (Exception e) {
            LuaCall.onAsyncCallResponse(cbId, result, null);
        }
    }

    /**
     * Saves the image at "img_path" into the gallery and replies with a code: 1 saved, -99 save
     * failed, -98 permission denied, -97 empty or missing path.
     */
    public static void savePhotoToAlbum(final int cbId, JSONObject params, byte[] buf) {
        final Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.obj instanceof String) {
                    String msgText = (String) msg.obj;
                    int code = msg.arg1;
                    JSONObject result = new JSONObject();
                    try {
                        result.put("code", code);
                        result.put("msg", msgText);
                    } catch (Exception e) {
                    }
                    LuaCall.onAsyncCallResponse(cbId, result, null);
                }
                return true;
            }
        };
        final Activity activity = FenveVio.getInstance().getCtx();
        final String picPath = params.optString("img_path", "");
        // Defaults to true, so the source file is passed for deletion after saving unless the
        // caller sends need_delete false.
        final boolean deleteAfterSave = params.optBoolean("need_delete", true);
        final Message msg = Message.obtain();
        GrantCallback grantCallback = new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                File file = new File(picPath);
                // The path is checked after permission is granted, so a bad path still goes
                // through the permission request first on older systems.
                if(!TextUtils.isEmpty(picPath) && file.exists()) {
                    String path = PhotoUtil.saveFileToDefaultGallery(activity, file, deleteAfterSave);
                    // PhotoUtil reports failure with an empty or null path, which becomes code
                    // -99.
                    if(TextUtils.isEmpty(path)) {
                        msg.obj = "保存失败";
                        msg.arg1 = -99; //保存失败
                    } else {
                        msg.obj = "保存成功";
                        msg.arg1 = 1;
                    }
                } else {
                    msg.obj = "保存失败,文件路径不存在";
                    msg.arg1 = -97;
                }
                callback.handleMessage(msg);
            }

            @Override
            public void onDeny(String permission) {
                // Both a plain denial and a "never ask again" denial give the same -98 reply.
                msg.obj = "保存失败, 没有相册权限";
                msg.arg1 = -98;
                callback.handleMessage(msg);
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                msg.obj = "保存失败, 没有相册权限";
                msg.arg1 = -98;
                callback.handleMessage(msg);
            }
        };

        //10以上没有相册权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and above the grant callback runs directly with no permission request,
            // so the save happens synchronously on the calling thread.
            grantCallback.onGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            // Below Android 10 the reply arrives only after the user answers, through one of the
            // three GrantCallback methods.
            GrantManager.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, grantCallback);
        }
    }

    /**
     * Decides review support from the "ejoy_app_shop" string resource: {"support":false} unless
     * the named store reports support, in which case "support-shop" holds the store name too.
     */
    public static JSONObject isSupportedAppReviews() {
        JSONObject result = new JSONObject();
        boolean mSupportReview = false;
        Context context = FenveVio.getInstance().getCtx();
        // getIdentifier returns 0 when the resource does not exist, which skips the whole lookup
        // and leaves support false.
        int id = context.getResources().getIdentifier("ejoy_app_shop", "string", context.getPackageName());
        try {
            if(id > 0) {
                String shop = context.getResources().getString(id);
                if (!TextUtils.isEmpty(shop)) {
                    // Only GOOGLE_PLAY and OPPO are checked; any other store name, including the
                    // other declared constants, leaves support false.
                    switch (shop) {
                        case APP_REVIEWS_SHOW_GOOGLE:
                            mSupportReview = GoogleReviews.instance().supportReview();
                            break;
                        case APP_REVIEWS_SHOW_OPPO:
                            mSupportReview = OppoReviews.instance().supportReview();
                            break;
                        default:
                            break;
                    }
                    if (mSupportReview) {
                        result.put(APP_REVIEWS_SUPPORT_SHOP, shop);
                    }
                }
            }
            // "support" is always present in the result, while "support-shop" is written only when
            // support is true.
            result.put(APP_REVIEWS_SUPPORT, mSupportReview);//支持评分
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * Starts an in-app review for the configured store, or replies at once with
     * CODE_REVIEW_NOT_SUPPORT when none is supported.
     */
    public static void appReviews(final int cbId, JSONObject params, byte[] buf) {
        JSONObject shopSupportData = isSupportedAppReviews();
        boolean isSupport = shopSupportData.optBoolean(APP_REVIEWS_SUPPORT);
        final Handler.Callback runReviews = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int code = msg.what;
                // Reads the code from msg.what and the text from msg.obj, so any message passed to
                // this callback must carry a non-null obj.
                String desc = msg.obj.toString();
                JSONObject result = new JSONObject();
                try {
                    result.put("code", code);
                    result.put("msg", desc);
                } catch (JSONException ignored) {
                }
                LuaCall.onAsyncCallResponse(cbId, result, null);
                return true;
            }
        };

        // Starts as the generic failure, which is sent only if support is true but the store
        // matches neither case below.
        final Message msg = Message.obtain(null, CODE_REVIEW_FAIL, "评分失败");
        if (!isSupport) {
            msg.what = CODE_REVIEW_NOT_SUPPORT;
            msg.obj = "不支持评分";
        } else {
            String shop = shopSupportData.optString(APP_REVIEWS_SUPPORT_SHOP, "");

            // For a supported store, runReviews is handed to the store helper and this method
            // returns; the reply comes from whatever message that helper delivers.
            switch (shop) {
                case APP_REVIEWS_SHOW_GOOGLE:
                    Activity activity = FenveVio.getInstance().getCtx();
                    GoogleReviews.instance().openGoogleReviewInApp(activity, runReviews);
                    return;
                case APP_REVIEWS_SHOW_OPPO:
                    OppoReviews.instance().openOppoReview(runReviews);
                    return;
                default:
                    break;
            }
        }

        runReviews.handleMessage(msg);
    }

    /**
     * Puts "text" on the clipboard as plain text labeled by "label" (default "").
     */
    public static JSONObject copyToClipboard(JSONObject params) {
        String label = params.optString("label", "");
        String text = params.optString("text","");
        JSONObject result = new JSONObject();
        try {
            result.put("succ",false);
            // Empty or missing text leaves "succ" false without touching the clipboard; exceptions
            // are only printed, and "succ" keeps its last value.
            if (!TextUtils.isEmpty(text)) {
                ClipboardManager clipboard = (ClipboardManager) FenveVio.getInstance().getCtx().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(label, text);
                clipboard.setPrimaryClip(clip);
                result.put("succ",true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the permissions declared in this app's manifest; an empty array is returned only
     * when the lookup throws.
     */
    public static String[] getRequestedPermissions() {
        Context context = FenveVio.getInstance().getCtx();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares no permissions, so callers
            // get null rather than an empty array in that case.
            return packageInfo.requestedPermissions;
        } catch (Exception e) {
            LogUtil.w(TAG,"获取列表失败:" + e.getMessage());
        }
        return new String[]{};
    }

    /**
     * Finds a running task whose base or top activity is activityClass, by resolving the class to
     * a ComponentName first.
     */
    public static ActivityManager.RunningTaskInfo getExistMainActivityTask(Context context, Class<?> activityClass) {
        try {
            Intent intent = new Intent(context, activityClass);
            ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
            if(cmpName != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the first 20 tasks returned are examined, and on newer Android versions
                // getRunningTasks may list only the caller's own tasks.
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(20);
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                    Log.d(TAG, "cmpName:" + cmpName + ", baseActivity:" + taskInfo.baseActivity + ", topActivity:" + taskInfo.topActivity );
                    // The base activity is compared before the top activity; the first task
                    // matching either is returned, and null means no match, an unresolvable class,
                    // or any Throwable.
                    if (taskInfo.baseActivity.equals(cmpName)) {
                        return taskInfo;
                    } else if(taskInfo.topActivity.equals(cmpName)) {
                        return taskInfo;
                    }
                }
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Replaces each ${name} in content with the matching value from placeHolders; an empty or null
     * content is returned unchanged.
     */
    public static String replaceContentPlaceHolders(String content, JSONObject placeHolders) {
        if(TextUtils.isEmpty(content)) {
            return content;
        }

        // A null map is treated as empty, so every placeholder is still replaced, each with
        // "null".
        if(placeHolders == null) {
            placeHolders = new JSONObject();
        }

        Pattern pattern = mPlaceHolderPattern;
        Matcher matcher = pattern.matcher(content);
        // Matching runs over the original string, while replaceAll rewrites every occurrence of a
        // name at once; a repeated name is found again later but has nothing left to replace.
        while (matcher.find()) {
            matcher.group(0);
            String key = matcher.group(1);
            // opt returns null for a missing key and String.valueOf turns it into "null", so "Hi
            // ${who}" with {} becomes "Hi null", while {"who":"Bo"} gives "Hi Bo".
            Object value = placeHolders.opt(key);
            // the value is inserted literally, so '$' and '\' in it are not treated as group references
            content = content.replaceAll("\\$\\{" + key + "\\}", Matcher.quoteReplacement(String.valueOf(value)));
        }

        return content;
    }
}
