/*
 * Lets the Lua side record voice, play recordings back and delete cached recordings, each as an
 * async call answered through LuaCall.onAsyncCallResponse under the caller's cbid. Recording first
 * goes through a RECORD_AUDIO permission check, and the grant, deny and never-ask outcomes are
 * mapped to the states 1, 0 and -1. Only a granted permission leads to a background
 * StartRecordTask. StartRecordTask picks the stream recorder or the media recorder from the
 * stream_mode flag and stores that choice in the shared static isStreamRecordMode. StopRecordTask
 * reads that flag later, so a stop reaches the recorder that was started. Playback calls are
 * handed to EjoyMediaPlayer on background tasks. Recordings live in a "records" folder under the
 * app cache directory.
 */
package com.torbenix.fenvevio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.torbenix.fenvevio.androidcompact.EjoyActivityCompat;
import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音录制与播放功能
 */
public class EJoyMedia {
    private static final String TAG = "EJoyMedia";
    /**
     * 默认使用的录音格式：AMR
     */
    protected static final String defaultFormat = "amr";
    /**
     * 默认使用的文件名：当业务没有传对应的参数时，默认文件名为：noname
     */
    protected static final String defaultFilename = "noname";
    /**
     * Shared between the start and stop paths. StartRecordTask sets it on every start, and
     * stopRecord can also force it to true. Only StartRecordTask ever sets it back to false, so
     * one stream recording leaves stop routed to the stream recorder until the next non-stream
     * start.
     */
    private static boolean isStreamRecordMode = false;

    /**
     * 获取存放临时文件的地址
     */
    protected static File getRecordDir() {
        // Resolves the folder as <cacheDir>/records and creates it on first use, so later
        // listFiles calls and recorder writes find a real directory. Every call returns the same
        // path.
        Context ctx = FenveVio.getInstance().getCtx();
        File dir = new File(ctx.getCacheDir(), "records");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Handles a missing permission. When show_permission_request is absent or true, the user is
     * asked again: a grant starts recording, and either kind of deny reports failure. When it is
     * false, failure is reported at once. Each failure sends {succ:false,
     * code:"PERMISSION_DENIED", message:"permission denied!"} for cbid.
     */
    private static void onAudioPermissionDeny(Activity activity, final int cbid, final JSONObject params) {
        boolean showPermissionRequest = params.optBoolean("show_permission_request", true);
        if (showPermissionRequest) {
            GrantManager.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, new GrantCallback() {
                @Override
                public void onGranted(String permission) {
                    (new StartRecordTask(cbid, params)).execute();
                }

                @Override
                public void onDeny(String permission) {
                    // Same failure payload as the never-ask branch and the no-request branch
                    // below.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("succ", false);
                        json.put("code", "PERMISSION_DENIED");
                        json.put("message", "permission denied!");
                    } catch (JSONException e) {
                        Log.e(TAG, "Failed to create callback", e);
                    }
                    LuaCall.onAsyncCallResponse(cbid, json, null);
                }

                @Override
                public void onDenyNeverAsk(String permission) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("succ", false);
                        json.put("code", "PERMISSION_DENIED");
                        json.put("message", "permission denied!");
                    } catch (JSONException e) {
                        Log.e(TAG, "Failed to create callback", e);
                    }
                    LuaCall.onAsyncCallResponse(cbid, json, null);
                }
            });
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("succ", false);
                json.put("code", "PERMISSION_DENIED");
                json.put("message", "permission denied!");
            } catch (JSONException e) {
                Log.e(TAG, "Failed to create callback", e);
            }
            LuaCall.onAsyncCallResponse(cbid, json, null);
        }
    }

    /**
     * Case 0 (denied) has no break and falls into case -1 (never ask again), so both go to the
     * deny handling. Any other value matches no case, and then no response is sent for cbid.
     */
    private static void checkAudioPermission(int permissionState, Activity activity, final int cbid, final JSONObject params) {
        switch (permissionState) {
            // 已申请该权限，并拒绝
            case 0:

                // 已选中不再提示
            case -1:
                onAudioPermissionDeny(activity, cbid, params);
                break;
            // 已授权
            case 1:
                (new StartRecordTask(cbid, params)).execute();
                break;
        }
    }

    /**
     * 开始录音，异步调用
     *
     * @param cbid 异步回调标识
     * @param msg  调用参数
     */
    public static void startRecord(Activity activity, final int cbid, final JSONObject msg, byte[] buffer) {
        // The permission result arrives through the callback rather than as a return value, so
        // recording starts, or failure is reported, from inside these handlers.
        GrantManager.checkPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                EJoyMedia.checkAudioPermission(1, activity, cbid, msg);
            }

            @Override
            public void onDeny(String permission) {
                EJoyMedia.checkAudioPermission(0, activity, cbid, msg);
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                EJoyMedia.checkAudioPermission(-1, activity, cbid, msg);
            }
        });
    }

    /**
     * 停止录音，异步调用
     * 没有录音权限时结果格式：{was_recording = false, filesize = 0}
     *
     * @param cbid 异步回调标识
     * @param msg  调用参数
     */
    public static void stopRecord(Activity activity, final int cbid, final JSONObject msg, byte[] buffer) {
        JSONObject json = new JSONObject();
        // Without the record permission, no recorder can be running, so stop replies
        // {was_recording:false, filesize:0} at once and touches neither recorder.
        int result = EjoyActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (result == PackageManager.PERMISSION_DENIED) {
            try {
                json.put("was_recording", false);
                json.put("filesize", 0);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to create callback", e);
            }
            LuaCall.onAsyncCallResponse(cbid, json, null);
            return;
        }

        // stream_mode true forces the stream recorder's stop even if the recording was started in
        // the other mode. When it is false or absent, the mode chosen at start is kept.
        if (msg != null && msg.optBoolean("stream_mode", false)) {
            isStreamRecordMode = true;
        }
        (new StopRecordTask(cbid)).execute();
    }

    /**
     * 开始播放，异步调用
     * 结果格式：{succ=true, message = ""}
     *
     * @param cbid 异步回调标识
     * @param msg  调用参数
     */
    public static void startPlay(final int cbid, final JSONObject msg, byte[] buffer) {
        (new StartPlayTask(cbid, msg)).execute();
    }

    /**
     * 停止播放，异步调用
     * 结果格式：{was_playing=true}
     *
     * @param cbid 异步回调标识
     * @param msg  调用参数
     */
    public static void stopPlay(final int cbid, final JSONObject msg, byte[] buffer) {
        (new StopPlayTask(cbid)).execute();
    }

    /**
     * 删除缓存的录音文件，文件名为"*"时删除全部
     * 结果格式：{deleted_count=1}
     *
     * @param cbid 异步回调标识
     * @param msg  调用参数
     */
    public static void delete(final int cbid, final JSONObject msg, byte[] buffer) {
        // Adding "." turns the name into a prefix that stops at the extension. For example,
        // filename "a" becomes "a.", which matches "a.amr" but not "ab.amr". The name "*" becomes
        // "*.", which the loop treats as a match for every file. A missing filename becomes
        // "noname.".
        final String filename = msg.optString("filename", defaultFilename) + ".";
        int deleteCount = 0;
        // listFiles returns null if the folder cannot be read, and deleted_count then stays 0.
        File[] files = getRecordDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (filename.equals("*.") || f.getName().startsWith(filename)) {
                    f.delete();
                    ++deleteCount;
                }
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("deleted_count", deleteCount);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create callback", e);
        }
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }


    /**
     * Only cbid is passed on. The stream recorder answers that callback itself.
     */
    public static void fetchAudioStream(final int cbid, final JSONObject value, final byte[] buffer) {
        EjoyStreamAudioRecorder.fetchData(cbid);
    }

    /**
     * Answered synchronously, not through a callback. It returns {"path": absolute record folder},
     * or an empty object if resolving the folder throws.
     */
    public static JSONObject get_record_dir() {
        JSONObject json = new JSONObject();
        try {
            File tmpDir = EJoyMedia.getRecordDir();
            String tmpPath = tmpDir.getAbsolutePath();
            json.put("path", tmpPath);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create callback", e);
        }
        return json;
    }


    /**
     * Runs the recorder start on an AsyncTask background thread. The mode flag is written before
     * the recorder starts, so a stop that comes later picks the same recorder. The recorder
     * replies to cbid itself.
     */
    private static class StartRecordTask extends AsyncTask<Void, Void, Void> {
        // 用来同步处理Lua回调
        int cbid;
        // 录制参数
        JSONObject params;

        StartRecordTask(int cbid, JSONObject params) {
            this.cbid = cbid;
            this.params = params;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            boolean isStreamMode = params.optBoolean("stream_mode", false);
            if (isStreamMode) {
                isStreamRecordMode = true;
                EjoyStreamAudioRecorder.onStart(cbid, this.params);
            } else {
                isStreamRecordMode = false;
                EjoyMediaRecorder.onStart(cbid, this.params);
            }
            return null;
        }
    }

    /**
     * Reads isStreamRecordMode when the task runs, not when stopRecord was called.
     */
    private static class StopRecordTask extends AsyncTask<Void, Void, Void> {
        // 用来同步处理Lua回调
        int cbid;

        StopRecordTask(int cbid) {
            this.cbid = cbid;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isStreamRecordMode) {
                EjoyStreamAudioRecorder.onStop(cbid);
            } else {
                EjoyMediaRecorder.onStop(cbid);
            }
            return null;
        }
    }

    /**
     * Forwards to the synchronized EjoyMediaPlayer.onStart, which answers cbid with {succ,
     * message}. Because prepare() runs there, the work stays off the caller's thread.
     */
    private static class StartPlayTask extends AsyncTask<Void, Void, Void> {
        // 用来同步处理Lua回调
        int cbid;
        // 播放参数
        JSONObject params;
        String message;
        boolean succ;

        StartPlayTask(int cbid, JSONObject params) {
            this.cbid = cbid;
            this.params = params;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            EjoyMediaPlayer.onStart(cbid, this.params);
            return null;
        }
    }

    /**
     * EjoyMediaPlayer.onStop answers cbid with {was_playing}.
     */
    private static class StopPlayTask extends AsyncTask<Void, Void, Void> {
        // 用来同步处理Lua回调
        int cbid;

        StopPlayTask(int cbid) {
            this.cbid = cbid;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            EjoyMediaPlayer.onStop(cbid);
            return null;
        }
    }
}
