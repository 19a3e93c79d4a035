// Stand-in for the fungame ad SDK (com.fungame.advertisingsdk): one position's loader and its loaded ads.
package com.fungame.advertisingsdk.adsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    public final Request c = new Request();
    public final Loader d = new Loader();
    public final Handler i = new Handler(Looper.getMainLooper());
    public final List<Object> e = new ArrayList<>();
    public boolean released;

    public void b() {
        released = true;
    }

    public static class Request {
        public Object c = new Object();
    }

    public static class Loader {
        public Object cancelled;

        public void c(Object request) {
            cancelled = request;
        }
    }
}
