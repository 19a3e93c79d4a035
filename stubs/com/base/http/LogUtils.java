// Stand-in for the maker's http SDK (com.base.http): its log, to android.util.Log.
package com.base.http;

public class LogUtils {
    public static void d(String msg) {
        android.util.Log.d("BaseHttp", msg);
    }
}
