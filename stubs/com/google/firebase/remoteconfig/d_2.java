// Stand-in for Firebase Remote Config: the step after a successful fetch.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class d_2 {
    public static SuccessContinuation<Void, Void> a() {
        return new SuccessContinuation<Void, Void>() {
            @Override
            public Task<Void> then(Void result) {
                return Tasks.forResult(null);
            }
        };
    }
}
