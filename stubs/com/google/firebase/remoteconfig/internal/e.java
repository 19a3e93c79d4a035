// Stand-in for Firebase Remote Config internals: an in-memory cache of one config set.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class e {
    private volatile f_2 config;

    public Task<f_2> b() {
        return Tasks.forResult(config);
    }

    public void a(f_2 config) {
        this.config = config;
    }

    f_2 get() {
        return config;
    }
}
