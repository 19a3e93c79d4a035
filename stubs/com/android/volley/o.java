// Stand-in for Volley's obfuscated RequestQueue, handing on to com.android.volley:volley's queue.
package com.android.volley;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.m;

public class o {
    public final RequestQueue queue;

    public o(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /** Enqueues a request. */
    public void a(m request) {
        queue.add(request.request);
    }
}
