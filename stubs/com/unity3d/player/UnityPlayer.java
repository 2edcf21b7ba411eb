package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (the engine is not part of this project). It holds the
 * activity that Unity calls into, and UnitySendMessage prints each message to the game and keeps
 * it (object, method, message) for the start's driver and the tests.
 */
public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public static final List<String[]> messages = new ArrayList<String[]>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    // The engine's lifecycle calls; the stand-in has no game to pause, resume or quit.
    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        synchronized (messages) {
            messages.add(new String[]{obj, method, msg});
        }
        System.out.println("[unity] " + obj + "." + method + " " + msg);
    }
}
