// Stand-in for Volley's obfuscated Response (listener types), handing on to com.android.volley:volley.
package com.android.volley;

public class p {
    /** Error listener. */
    public interface a_2 {
        void a(u error);
    }

    /** Response listener. */
    public interface b_2<T> {
        void a(T response);
    }
}
