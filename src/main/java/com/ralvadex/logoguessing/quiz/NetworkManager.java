/*
 * Lazily builds one Volley request queue whose HTTP stack passes every URL through a rewriter
 * before it is sent. The rewriter looks up the URL's host in the static HOSTS map. On a hit, it
 * swaps scheme, host and port for the mapped base and keeps the encoded path and query.
 * getRequestQueue calls init itself, so callers need no set-up order.
 */
package com.ralvadex.logoguessing.quiz;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app's one Volley request queue.
 */
public class NetworkManager {

    private static final NetworkManager instance = new NetworkManager();

    /**
     * Host -> base URL that requests naming the host go to instead; empty unless a run points a
     * server the code names at another machine.
     */
    public static final Map<String, String> HOSTS = new HashMap<>();

    private RequestQueue requestQueue;

    public static NetworkManager getInstance() {
        return instance;
    }

    /**
     * Creates the queue; later calls keep the first one.
     */
    public synchronized void init() {
        if (requestQueue == null) {
            // The rewriter reads HOSTS on every request, so entries added after the queue exists
            // still take effect.
            requestQueue = Volley.newRequestQueue(GameApplication.getAppContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    Uri uri = Uri.parse(url);
                    String base = HOSTS.get(uri.getHost());
                    // The encoded path keeps its leading slash. A path "/v1/time" with query "a=1"
                    // becomes base + "/v1/time?a=1", so a base ending in a slash yields a double
                    // slash. Any fragment is not carried over.
                    return base == null ? url : base + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
                }
            }));
        }
    }

    /**
     * Also usable before init(): the queue is then created here.
     */
    public RequestQueue getRequestQueue() {
        init();
        return requestQueue;
    }
}
