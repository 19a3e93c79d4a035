// Stand-in for Volley's obfuscated JsonObjectRequest (a GET), handing on to com.android.volley:volley; HOSTS maps the time servers the code names to the stand-in server.
package com.android.volley.toolbox;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.p;
import com.android.volley.u;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class m {
    /** Host -> base URL the request goes to instead. */
    public static final Map<String, String> HOSTS = new HashMap<>();

    static {
        HOSTS.put("time.quizapp.example", "http://127.0.0.1:18080");
        HOSTS.put("time-server.example", "http://127.0.0.1:18080");
    }

    public final JsonObjectRequest request;

    public m(String url, final p.b_2<JSONObject> listener, final p.a_2 errorListener, byte unused) {
        request = new JsonObjectRequest(map(url), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.a(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.a(new u(error));
            }
        });
    }

    static String map(String url) {
        Uri uri = Uri.parse(url);
        String base = HOSTS.get(uri.getHost());
        return base == null ? url : base + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
    }
}
