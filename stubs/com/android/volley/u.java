// Stand-in for Volley's obfuscated VolleyError.
package com.android.volley;

public class u extends Exception {
    public u(Throwable cause) {
        super(cause);
    }
}
