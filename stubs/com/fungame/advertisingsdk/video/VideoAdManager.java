// Stand-in for the fungame ad SDK (com.fungame.advertisingsdk): the rewarded video; it "loads" and "plays" as a state change with its callback.
package com.fungame.advertisingsdk.video;

import android.os.Handler;
import android.os.Looper;

public class VideoAdManager {
    public interface Listener {
        void onVideoEnd(boolean rewarded);
    }

    private static final VideoAdManager INSTANCE = new VideoAdManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    public int played;

    public static VideoAdManager getInstance() {
        return INSTANCE;
    }

    public boolean isVideoLoaded() {
        return loaded;
    }

    public void load() {
        loaded = true;
    }

    /** Plays the loaded video; it ends (rewarded) on the next turn of the main loop. */
    public boolean show(final Listener listener) {
        if (!loaded) {
            return false;
        }
        loaded = false;
        played++;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoEnd(true);
            }
        });
        return true;
    }
}
