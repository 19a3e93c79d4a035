// Stand-in for Firebase Remote Config internals: the fetch step, which copies the template when the cached fetch is older than the expiration.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class h {
    public static Continuation<f_2, Task<Void>> a(final g fetcher, final long cacheExpiration) {
        return new Continuation<f_2, Task<Void>>() {
            @Override
            public Task<Void> then(Task<f_2> cached) {
                f_2 old = cached.getResult();
                if (old == null || System.currentTimeMillis() - old.b >= cacheExpiration) {
                    f_2 fetched = new f_2();
                    fetched.a.putAll(fetcher.backend);
                    fetcher.d.a(fetched);
                    fetcher.e.c.edit().putLong("last_fetch_time_in_millis", fetched.b).apply();
                }
                return Tasks.forResult(null);
            }
        };
    }
}
