// Stand-in for the fungame ad SDK (com.fungame.advertisingsdk): the per-app store of ad data awaiting display.
package com.fungame.advertisingsdk.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class a_2 {
    /** Module id that prefixes the data keys. */
    public static String a = "";
    private static a_2 instance;
    /** Ad data by key. */
    public final HashMap<String, ArrayList<a_3>> d = new HashMap<>();

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** One ad's data. */
    public static class a_3 {
        public final String id;

        public a_3(String id) {
            this.id = id;
        }
    }
}
