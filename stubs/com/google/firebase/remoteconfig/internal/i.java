// Stand-in for Firebase Remote Config internals: the fetch metadata, kept in prefs.
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;

public class i {
    public final SharedPreferences c;

    public i(SharedPreferences prefs) {
        c = prefs;
    }
}
