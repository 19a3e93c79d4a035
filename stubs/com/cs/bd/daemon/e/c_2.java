// Stand-in for the maker's keep-alive daemon SDK (com.cs.bd.daemon): its log switch.
package com.cs.bd.daemon.e;

public class c_2 {
    public static boolean a;

    public static void b() {
        android.util.Log.d("Daemon", "init");
    }
}
