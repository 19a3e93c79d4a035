/*
 * A subclass supplies execute, and callers call restart on each event. Only the last call in a
 * burst runs, 300 ms later, on the main looper. The target is held weakly, so a collected target
 * is skipped.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

/** Runs execute(target) on the main thread once calls to restart() have been quiet for a moment. */
public abstract class DebounceTask implements Runnable {
    private static final long QUIET_MS = 300L;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final WeakReference<Object> mTarget;

    protected DebounceTask(Object target) {
        mTarget = new WeakReference<>(target);
    }

    protected abstract void execute(@NonNull Object target);

    public final void restart() {
        // Removing any pending post before reposting is what restarts the quiet window; without it
        // every call would run.
        HANDLER.removeCallbacks(this);
        HANDLER.postDelayed(this, QUIET_MS);
    }

    @Override
    public final void run() {
        Object target = mTarget.get();
        if (target != null) {
            execute(target);
        }
    }
}
