// Stand-in for the Unity engine's player view: a plain FrameLayout that keeps the messages sent to Unity, in order.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to Unity, in order, as "gameObject.method:message". */
    public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());
    /** The last lifecycle call Unity received ("start", "resume", "pause", "stop", "quit"). */
    public String state = "created";
    public final List<InputEvent> events = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(40, 60, 120));
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String m = gameObject + "." + method + ":" + message;
        MESSAGES.add(m);
        Log.d("UnityPlayer", m);
    }

    public void start() { state = "start"; }
    public void resume() { state = "resume"; }
    public void pause() { state = "pause"; }
    public void stop() { state = "stop"; }
    public void quit() { state = "quit"; }
    public void lowMemory() { Log.d("UnityPlayer", "lowMemory"); }
    public void configurationChanged(Configuration c) { }
    public void windowFocusChanged(boolean hasFocus) { }

    public boolean injectEvent(InputEvent event) {
        events.add(event);
        return true;
    }
}
