/*
 * Tracks the phone's ringer mode and tells registered listeners when it changes, through one
 * shared BroadcastReceiver obtained from getInstance. startListen and stopListen register and
 * unregister that receiver with the app context from FenveVio, and listenEnable stops a second
 * registration while one is active. stopListenOnDestroy and startListenOnCreate act as a pause and
 * resume pair: a pause taken while listening sets a flag, and only that flag lets the resume
 * register again. The listener map and the flags are changed under the class lock, which onReceive
 * also takes.
 */
package com.torbenix.fenvevio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.torbenix.fenvevio.FenveVio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioMuteManager extends BroadcastReceiver {

    private static AudioMuteManager _gAudioMuteReceiver;

    public static AudioMuteManager getInstance() {
        // Creates the shared instance lazily, rechecking under the class lock so that concurrent
        // first calls create only one.
        if (null == _gAudioMuteReceiver) {
            synchronized (AudioMuteManager.class) {
                if (null == _gAudioMuteReceiver) {
                    _gAudioMuteReceiver = new AudioMuteManager();
                }
            }
        }
        return _gAudioMuteReceiver;
    }

    public static final String RINGER_MODE_CHANGED_ACTION = "android.media.RINGER_MODE_CHANGED";

    private boolean listenEnable;

    private HashMap<String, AudioMuteChangeListener> listenersMap;

    /**
     * Holds the last ringer mode reported to listeners; Integer.MAX_VALUE matches no real mode, so
     * the first broadcast after listening starts always notifies.
     */
    private int lastRingerMode;

    /**
     * Set only when stopListenOnDestroy actually unregistered the receiver, and it tells
     * startListenOnCreate to resume.
     */
    private boolean stopListenOnDestroyFlag;

    public JSONObject getMuteInfo() {
        JSONObject jo = new JSONObject();
        // Reads the current mode directly, so it works whether or not listening is on; isMute
        // counts any mode other than normal, such as silent or vibrate, as muted.
        AudioManager audioManager = (AudioManager) FenveVio.getInstance().getCtx().getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        try {
            jo.put("ringerMode", ringerMode);
            jo.put("isMute", isMute(ringerMode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public AudioMuteManager() {
        listenersMap = new HashMap<>();
        lastRingerMode = Integer.MAX_VALUE;
        listenEnable = false;
        stopListenOnDestroyFlag = false;
    }


    public void addAudioMuteChangeListener(String taskId, AudioMuteChangeListener audioMuteChangeListener) {
        synchronized (AudioMuteManager.class) {
            // The map is keyed by taskId, so adding under an existing id replaces that listener
            // and each id holds at most one.
            if (listenersMap.get(taskId) != null) {
                listenersMap.remove(taskId);
            }
            listenersMap.put(taskId, audioMuteChangeListener);
        }
    }

    public void removeAudioMuteChangeListener(String taskId) {
        synchronized (AudioMuteManager.class) {
            if (listenersMap.get(taskId) != null) {
                listenersMap.remove(taskId);
            }
        }
    }

    public void startListen() {
        synchronized (AudioMuteManager.class) {
            if (!listenEnable) {
                listenEnable = true;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(RINGER_MODE_CHANGED_ACTION);
                // Registers the instance from getInstance, and onReceive then uses that instance's
                // listener map and last mode.
                FenveVio.getInstance().getCtx().registerReceiver(getInstance(), intentFilter);
                stopListenOnDestroyFlag = false;
            }
        }
    }

    public void startListenOnCreate() {
        synchronized (AudioMuteManager.class) {
            // Nothing happens unless the last pause came from stopListenOnDestroy. The flag is
            // cleared once it proceeds, so a second call does nothing.
            if (stopListenOnDestroyFlag) {
                stopListenOnDestroyFlag = false;
                if (!listenEnable) {
                    listenEnable = true;
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(RINGER_MODE_CHANGED_ACTION);
                    FenveVio.getInstance().getCtx().registerReceiver(getInstance(), intentFilter);
                }
            }
        }
    }

    public void stopListen() {
        synchronized (AudioMuteManager.class) {
            if (listenEnable) {
                listenEnable = false;
                // Resetting the sentinel makes the next start report the current mode even if it
                // has not changed since.
                lastRingerMode = Integer.MAX_VALUE;
                FenveVio.getInstance().getCtx().unregisterReceiver(getInstance());
            }
            // Clearing the flag here means an explicit stop also cancels any pending resume by
            // startListenOnCreate.
            stopListenOnDestroyFlag = false;
        }
    }

    public void stopListenOnDestroy() {
        synchronized (AudioMuteManager.class) {
            if (listenEnable) {
                listenEnable = false;
                lastRingerMode = Integer.MAX_VALUE;
                FenveVio.getInstance().getCtx().unregisterReceiver(getInstance());
                stopListenOnDestroyFlag = true;
            }
        }
    }

    public boolean isListenOpen() {
        return listenEnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (AudioMuteManager.class) {
            if (RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int ringerMode = audioManager.getRingerMode();
                // Only a mode different from the last one reported notifies listeners, so repeated
                // broadcasts with the same mode are dropped.
                if (lastRingerMode != ringerMode) {
                    lastRingerMode = ringerMode;
                    // Iterates a copy so that a listener which adds or removes listeners during
                    // its callback does not change the map mid-loop; the class lock is reentrant,
                    // so such calls from this thread do not block.
                    Collection<AudioMuteChangeListener> listeners = new ArrayList<>(listenersMap.values());
                    for (AudioMuteChangeListener audioMuteChangeListener : listeners) {
                        audioMuteChangeListener.onAudioMuteChanged(ringerMode);
                    }
                }
            }
        }
    }

    public boolean isMute(int ringerMode) {
        return ringerMode != AudioManager.RINGER_MODE_NORMAL;
    }


    public static abstract class AudioMuteChangeListener {
        public abstract void onAudioMuteChanged(int ringModel);
    }
}
