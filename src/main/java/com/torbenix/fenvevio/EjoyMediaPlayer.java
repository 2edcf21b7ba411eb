/*
 * Plays one recording at a time from the record folder through a single static MediaPlayer,
 * guarded by a four-state machine. onStart and onStop are synchronized on the class, so they never
 * run at the same time as each other. Start succeeds only from STOPPED and creates the player,
 * prepares the file and plays it. It answers {succ, message}. Stop answers {was_playing}. When
 * playback ends, the completion listener locks the same class monitor, releases the player if it
 * is still the current one, and sends a MEDIA_PLAY event with the start call's cbid.
 */
package com.torbenix.fenvevio;

import android.media.MediaPlayer;
import android.util.Log;

import com.torbenix.fenvevio.utils.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EjoyMediaPlayer {
    /**
     * onStart accepts only STOPPED. Every other state makes it reply with a failure message.
     */
    private enum PlayerState {
        STARTING,
        PLAYING,
        STOPPING,
        STOPPED
    }

    private static final String TAG = "EjoyMediaPlayer";
    /**
     * At most one player exists at a time. After any release it is null, so the next start builds
     * a fresh one.
     */
    private static MediaPlayer player = null;
    private static PlayerState playerState = PlayerState.STOPPED;
    private static File playFile = null;

    /**
     * Sends {succ, message} to the Lua callback for cbid. A failed start sends the exception's
     * localized message, which may be null.
     */
    private static void LuaCallback(int cbid, boolean succ, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("succ", succ);
            json.put("message", message);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create callback", e);
        }
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }

    /**
     * Moves the state through STOPPING and back to STOPPED, and clears player and playFile. This
     * lets onStart accept a new request afterwards. Calling it when player is null does nothing.
     */
    private static void releasePlayer() {
        if (player == null) {
            LogUtil.d(TAG, "releasePlayer skip, player is null");
            return;
        }

        // 修改状态为停止
        playerState = PlayerState.STOPPING;
        if (player.isPlaying()) {
            player.stop();
        }
        player.reset();
        player.release();

        // 修改状态为初始状态
        playerState = PlayerState.STOPPED;
        player = null;
        playFile = null;
    }

    private static void startPlaying(final int cbid, final JSONObject params) {
        // 修改状态为开始
        playerState = PlayerState.STARTING;

        boolean succ = false;
        String message = "";

        // Normally null here, because every stop and every failure path clears player.
        if (player == null) {
            player = new MediaPlayer();
        }

        // 获得播放文件名
        String format = params.optString("format", EJoyMedia.defaultFormat);
        // For example, filename "voice" with no format gives "voice.amr" inside the record folder.
        // With neither key set, the name is "noname.amr".
        String filename = params.optString("filename", EJoyMedia.defaultFilename) + "." + format;
        // Used for both the left and right channels. It defaults to 1.0 when absent.
        Double volume = params.optDouble("volume", 1.0);

        playFile = new File(EJoyMedia.getRecordDir(), filename);

        // 开始播放
        try {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The identity check keeps a late completion from an older player from
                    // releasing a newer one that a later start has put in place.
                    synchronized (EjoyMediaPlayer.class) {
                        if (player == mediaPlayer) {
                            releasePlayer();
                        }
                    }
                    // Sent outside the lock, after the release. It reuses the start call's cbid
                    // with an empty JSON body.
                    FenveVio.getInstance().onLuaCallback("MEDIA_PLAY", cbid, new JSONObject(), null);
                }
            });
            player.setDataSource(playFile.getAbsolutePath());
            // prepare() blocks until the file is ready. This is acceptable because StartPlayTask
            // calls onStart off the main thread.
            player.prepare();
            player.setVolume(volume.floatValue(), volume.floatValue());
            player.start();

            succ = true;
            // 修改状态为播放中
            playerState = PlayerState.PLAYING;
        } catch (Exception e) {
            // Releasing on any failure returns the state to STOPPED. Without this, the state would
            // stay at STARTING and block every later start.
            releasePlayer();
            Log.e(TAG, "Failed to start MediaPlayer", e);
            message = e.getLocalizedMessage();
        }

        // Lua回调
        LuaCallback(cbid, succ, message);
    }

    /**
     * Locking on the class keeps starts, stops and completion handling from interleaving on the
     * shared player and state.
     */
    protected synchronized static void onStart(final int cbid, final JSONObject params) {
        switch (playerState) {
            case PLAYING:
                LuaCallback(cbid, false, "media player is already playing");
                break;
            case STARTING:
                LuaCallback(cbid, false, "media player is starting");
                break;
            case STOPPING:
                LuaCallback(cbid, false, "media player is stopping");
                break;
            case STOPPED:
                // 开始播放
                startPlaying(cbid, params);
                break;
        }
    }

    /**
     * was_playing is true only if the player was still playing at this moment. The finally block
     * resets the state and fields even if stop, reset or release throws.
     */
    private static void stopPlaying(final int cbid) {
        boolean isPlaying = false;
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    isPlaying = true;
                    // 修改状态为停止
                    playerState = PlayerState.STOPPING;
                    player.stop();
                }
                player.reset();
                player.release();
            } catch (Exception e) {
                Log.e(TAG, "Failed to stop MediaPlayer", e);
            } finally {
                // 修改状态为初始状态
                playerState = PlayerState.STOPPED;
                player = null;
                playFile = null;
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("was_playing", isPlaying);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create callback", e);
        }
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }

    /**
     * Stopping while STOPPED or STOPPING leaves the player untouched and replies was_playing
     * false. Stopping after playback has ended on its own lands here too, because completion
     * already set the state to STOPPED.
     */
    protected synchronized static void onStop(final int cbid) {
        switch (playerState) {
            case PLAYING:
            case STARTING:
                // 修改状态为停止
                playerState = PlayerState.STOPPING;
                stopPlaying(cbid);
                // 修改状态为初始状态
                playerState = PlayerState.STOPPED;
                break;
            case STOPPED:
            case STOPPING:
                JSONObject json = new JSONObject();
                try {
                    json.put("was_playing", false);
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to create callback", e);
                }
                LuaCall.onAsyncCallResponse(cbid, json, null);
                break;
        }
    }
}
