/*
 * Bridges Lua requests to the in-app browser. Most entry points parse a JSON request and forward
 * it to BrowserOpener (open, load, close, synchronous operator queries and fire-and-forget
 * invokeOperator commands), swallowing any failure. capture asks for storage permission, then
 * takes a bitmap of the page, saves it and copies it to the gallery away from the main thread, and
 * reports the outcome through LuaCall. callbackJS and callJS never touch a page directly; instead
 * they send local broadcasts that carry the target webview hash.
 */
package com.torbenix.fenvevio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torbenix.fenvevio.androidcompact.EjoyLocalBroadcastCompat;
import com.torbenix.fenvevio.browser.BrowserOpener;
import com.torbenix.fenvevio.browser.BrowserOption;
import com.torbenix.fenvevio.browser.BrowserWebView;
import com.torbenix.fenvevio.browser.cache.WebViewCacheMgr;
import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantManager;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.PhotoUtil;
import com.torbenix.fenvevio.utils.tasks.TaskPool;

import java.io.File;

import org.json.JSONObject;

public class EjoyWebView {
    private static final String TAG = "EjoyWebView";
    // webview 截屏结果码
    private static final int WEBVIEW_CAPTURE_SUCC = 1;
    private static final int WEBVIEW_CAPTURE_FAIL = -99;
    private static final int WEBVIEW_CAPTURE_SAVE_FAIL = -98;
    private static final int WEBVIEW_CAPTURE_PERMISSION_DENY = -97;

    /**
     * Requires url, injection and option. If any is missing or the opener throws, a close event is
     * sent in place of the browser, using whatever url and option string were read before the
     * failure (empty strings if none).
     */
    public static void open(JSONObject jsonObject, byte[] bytes) {
        String url = "";
        String option = "";
        try {
            url = jsonObject.getString("url");
            String inject = jsonObject.getJSONObject("injection").toString();
            option = jsonObject.getJSONObject("option").toString();
            BrowserOpener.open(FenveVio.getInstance().getCtx(), url, inject, option);
        } catch (Exception e) {
            LogUtil.w(TAG, "open webview failed, now send webview close event:" + e.getMessage());
            BrowserWebView.sendCloseBrowserEvent(url, new BrowserOption(option).closeEventData, null);
        }
    }

    /**
     * 加载错误页面
     */
    public static void loadErrorUrl(JSONObject jsonObject, byte[] bytes) {
        try {
            // A missing errorUrl is passed on as an empty string.
            String url = jsonObject.optString("errorUrl");
            BrowserOpener.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载动态占位页面
     */
    public static void loadCoverUrl(JSONObject jsonObject, byte[] bytes) {
        try {
            String url = jsonObject.optString("coverUrl");
            Boolean canOpenUrl = jsonObject.optBoolean("can_open_url", false);
            
            if (TextUtils.isEmpty(url)) {
                return;
            }
            try {
                // The status parameter reports the outcome to the placeholder page: page.html
                // becomes page.html?status=success when can_open_url is true, and
                // page.html?status=error otherwise or when the flag is absent.
                Uri.Builder builder = Uri.parse(url).buildUpon();
                if (canOpenUrl) {
                    builder.appendQueryParameter("status", "success"); 
                } else {
                    builder.appendQueryParameter("status", "error");
                }
                String finalUrl = builder.build().toString();
                LogUtil.d(TAG, "Loading placeholder page: " + finalUrl);
                BrowserOpener.loadUrl(finalUrl);
            } catch (Exception e) {
                // Falls back to the bare cover URL, without a status parameter.
                LogUtil.e(TAG, "Error building placeholder URL");
                BrowserOpener.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void close(JSONObject jsonObject, byte[] bytes) {
        try {
            BrowserOpener.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {"isOpened": bool}, or an empty object if the query throws.
     */
    public static JSONObject isOpened(JSONObject jsonObject, byte[] bytes) {
        JSONObject result = new JSONObject();
        try {
            result.put("isOpened", BrowserOpener.isOpened());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Synchronous queries. Returns {"value": result} for a known type with a non-null result.
     * Returns null for a null request, an unknown or missing type (optString gives "", which
     * matches no case) or a null result.
     */
    public static JSONObject operator(JSONObject jsonObject) {
        if (jsonObject != null) {
            String type = jsonObject.optString("type");
            JSONObject data = jsonObject.optJSONObject("data");

            Object res = null;
            switch (type) {
                case "update_toolbar":
                    res = BrowserOpener.updateToolbarConfig(data);
                    break;

                case "reload":
                    res = BrowserOpener.reloadPage();
                    break;

                case "go_forward":
                    res = BrowserOpener.goForward();
                    break;

                case "go_back":
                    res = BrowserOpener.goBack();
                    break;
            }

            if (res != null) {
                return toResultJson(res);
            }
        }
        return null;
    }

    /**
     * Fire-and-forget counterpart of operator: nothing is returned and unknown types are ignored;
     * data is null when the request has no "data" object.
     */
    public static void invokeOperator(JSONObject jsonObject) {
        if (jsonObject != null) {
            String type = jsonObject.optString("type");
            JSONObject data = jsonObject.optJSONObject("data");

            switch (type) {
                case "show":
                    BrowserOpener.show(FenveVio.getInstance().getCtx(), data);
                    break;
            
                case "hide":
                    BrowserOpener.hide(data);
                    break;
            
                case "prepare":
                    BrowserOpener.prepare(FenveVio.getInstance().getCtx(), data);
                    break;
                    
                case "remove_hide_cache":
                    BrowserOpener.removeHideCache(data);
                    break;
            }
        }
    }

    /**
     * Returns the object even if put throws, so operator's caller gets an empty object rather than
     * null in that case.
     */
    private static JSONObject toResultJson(Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put("value", value);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 截取 webview 并保存到相册，结果通过回调返回给 lua
     */
    private static void doRealCapture(final int cbId, final JSONObject jsonObject, final byte[] bytes, boolean hasPermission) {
        // Invoked directly through handleMessage at the end, not via a Handler, so the Lua reply
        // is sent on whichever thread did the capture. Success gives code 0 with img_uri; any
        // failure gives code -1 with err_code and err_msg.
        final Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.obj instanceof String) {
                    String image = (String)msg.obj;
                    int errorCode = msg.arg1;
                    boolean succ = errorCode == WEBVIEW_CAPTURE_SUCC;
                    JSONObject ret = new JSONObject();
                    try {
                        JSONObject body = new JSONObject();
                        if (succ) {
                            body.put("img_uri", image);

                        } else {
                            body.put("err_code", errorCode);
                            body.put("err_msg", image);
                        }
                        ret.put("code", !succ ? -1 : 0);
                        ret.put("body", body);
                    } catch (Exception e) {}
                    LuaCall.onAsyncCallResponse(cbId, ret, null);
                }
                return true;
            }
        };
        // The Message only carries the outcome: obj holds the image URI or the error text, and
        // arg1 holds the result code.
        Message message = Message.obtain();
        if (hasPermission) {
            Bitmap bitmap = BrowserOpener.capture();
            if (bitmap != null) {
                Activity context = FenveVio.getInstance().getCtx();
                // Saves under the Pictures folder of primary external storage. If that path is not
                // a directory, whatever is there is deleted and the folder is created.
                File savePath = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
                boolean succ = savePath.isDirectory();
                if (!succ || !savePath.exists()) {
                    savePath.delete();
                    succ = savePath.mkdirs();
                }
                String imgName = null;
                if (succ) {
                    // The file is named by the current epoch milliseconds plus .png.
                    imgName = String.format("%s.png", String.valueOf(System.currentTimeMillis()));
                    String tmpFile = PhotoUtil.saveImageToPath(context, bitmap, savePath.getAbsolutePath(), imgName);
                    String result = "";
                    if (!TextUtils.isEmpty(tmpFile)) {
                        result = PhotoUtil.saveFileToDefaultGallery(context, new File(tmpFile), false);
                    }
                    // Success needs both steps: a non-empty temp path from saveImageToPath and a
                    // non-empty result from saveFileToDefaultGallery.
                    succ = result != null && result.length() > 0;
                }

                if (succ) {
                    message.arg1 = WEBVIEW_CAPTURE_SUCC;
                    // The reported URI is built from the save folder and file name, not from the
                    // gallery result.
                    message.obj =  "file://" + savePath.getAbsolutePath() + File.separator + imgName;
                } else {
                    message.obj = "截屏失败, 保存图片失败";
                    message.arg1 = WEBVIEW_CAPTURE_SAVE_FAIL;
                }
            } else {
                message.obj = "截屏失败";
                message.arg1 = WEBVIEW_CAPTURE_FAIL;
            }

        } else {
            message.obj = "截屏失败, 没有相册权限";
            message.arg1 = WEBVIEW_CAPTURE_PERMISSION_DENY;
        }
        callback.handleMessage(message);
    }

    public static void capture(final int cbId, final JSONObject jsonObject, final byte[] bytes) {
        final Activity context = FenveVio.getInstance().getCtx();
        // Every permission outcome goes on to the capture; a denial only switches it to the
        // permission-denied reply, so Lua gets an answer in that case too.
        final GrantCallback grantCallback = new GrantCallback() {

            @Override
            public void onGranted(String permission) {
                asyncCapture(cbId, jsonObject, bytes, true);
            }

            @Override
            public void onDeny(String permission) {
                asyncCapture(cbId, jsonObject, bytes, false);
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                asyncCapture(cbId, jsonObject, bytes, false);
            }
        };
        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        GrantManager.requestPermissions(context, permissions, grantCallback);
    }

    private static void asyncCapture(final int cbId, final JSONObject jsonObject, final byte[] bytes, final boolean hasPermission) {
        // Moves the file and gallery writes off the main thread when called from it; from any
        // other thread they run in place.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            TaskPool.postFileTask(new Runnable() {
                @Override
                public void run() {
                    doRealCapture(cbId, jsonObject, bytes, hasPermission);
                }
            });
        } else {
            doRealCapture(cbId, jsonObject, bytes, hasPermission);
        }
    }

    /**
     * callbackJS 将lua调用的结果返回给js调用
     *
     * cb_id 回调函数传递到js
     * message 回调内容传递到js
     * ext 其他扩展字段
     */
    public static void callbackJS(JSONObject jsonObject) {
        // Needs a request, a live Activity and a non-empty cb_id; if any is lacking it only logs
        // and sends nothing.
        if (jsonObject == null) {
            LogUtil.w(TAG, "callbackJS failed, params is null!");
            return;
        }

        Activity context = FenveVio.getInstance().getCtx();
        if(context == null) {
            LogUtil.w(TAG, "context is null");
            return;
        }

        String cbId = jsonObject.optString("cb_id");

        if (TextUtils.isEmpty(cbId)) {
            LogUtil.w(TAG, "callbackJS failed, callback id is empty!");
            return;
        }
        String message = jsonObject.optString("message");
        JSONObject extJson = jsonObject.optJSONObject("ext");
        String webviewHash = null;
        if (extJson != null) {
            webviewHash = extJson.optString("web_hash");
        }
        Intent intent = new Intent();
        // A missing hash or message is sent as an empty string, so every broadcast carries all
        // three extras.
        intent.putExtra("webviewHash", TextUtils.isEmpty(webviewHash) ? "" : webviewHash);
        intent.putExtra("webviewCallbackMsg", TextUtils.isEmpty(message) ? "" : message);
        intent.putExtra("webviewCallbackId",cbId);
        intent.setAction("com.torbenix.fenvevio.browser.CALLBACK_JS");
        EjoyLocalBroadcastCompat.sendBroadcast(context, intent);
    }

    /**
     * callJS 将lua调用的Js代码执行
     */
    public static void callJS(JSONObject jsonObject) {
        // Same checks and broadcast pattern as callbackJS, but with no callback id: only the
        // script and the hash are sent, and an empty script is still broadcast.
        if (jsonObject == null) {
            LogUtil.w(TAG, "callbackJS failed, params is null!");
            return;
        }

        Activity context = FenveVio.getInstance().getCtx();
        if(context == null) {
            LogUtil.w(TAG, "context is null");
            return;
        }

        String script = jsonObject.optString("script");
        JSONObject extJson = jsonObject.optJSONObject("ext");
        String webviewHash = null;
        if (extJson != null) {
            webviewHash = extJson.optString("web_hash");
        }
        Intent intent = new Intent();
        intent.putExtra("webviewHash", TextUtils.isEmpty(webviewHash) ? "" : webviewHash);
        intent.putExtra("webviewScript", TextUtils.isEmpty(script) ? "" : script);
        intent.setAction("com.torbenix.fenvevio.browser.CALL_JS");
        EjoyLocalBroadcastCompat.sendBroadcast(context, intent);
    }

    /**
     * 删除离线缓存
     */
    public static void removeCache(JSONObject jsonObject, byte[] bytes) {
        // A null request or an empty url does nothing; otherwise the url is handed to
        // WebViewCacheMgr.eliminateCache.
        if (jsonObject != null) {
            String url = jsonObject.optString("url", "");

            if (!TextUtils.isEmpty(url)) {
                WebViewCacheMgr.instance().eliminateCache(url);
            }
        }
    }
}
