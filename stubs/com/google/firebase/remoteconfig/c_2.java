// Stand-in for Firebase Remote Config: the activate step, which makes a newer fetched set the active one.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.f_2;

import java.util.List;

public class c_2 {
    public static Continuation<List<Task<?>>, Task<Boolean>> a(final a_2 config, final Task<f_2> fetched, final Task<f_2> activated) {
        return new Continuation<List<Task<?>>, Task<Boolean>>() {
            @Override
            public Task<Boolean> then(Task<List<Task<?>>> all) {
                f_2 next = fetched.getResult();
                f_2 current = activated.getResult();
                if (next == null || (current != null && next.b <= current.b)) {
                    return Tasks.forResult(false);
                }
                config.d.a(next);
                return Tasks.forResult(true);
            }
        };
    }
}
