package com.ralvadex.logoguessing.quiz;

import com.android.volley.o;

/**
 * Holds the app's one Volley request queue.
 */
public class NetworkManager {

    private static final NetworkManager instance = new NetworkManager();

    private o requestQueue;

    public static NetworkManager getInstance() {
        return instance;
    }

    /**
     * Creates the queue; later calls keep the first one.
     */
    public synchronized void init() {
        if (requestQueue == null) {
            requestQueue = new o(GameApplication.getAppContext());
        }
    }

    /**
     * Also usable before init(): the queue is then created here.
     */
    public o getRequestQueue() {
        init();
        return requestQueue;
    }
}
