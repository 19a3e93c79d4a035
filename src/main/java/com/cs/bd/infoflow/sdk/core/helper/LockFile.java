/*
 * Uses the directory filesDir/configs/cl_infoflow in two ways. tryLock takes a non-blocking
 * exclusive lock on "infoflow.lock" that only one process can hold. getProperties loads
 * "config.cfg" from the same directory. The lock lives in the single instance, so repeated calls
 * in the holding process keep returning true.
 */
package com.cs.bd.infoflow.sdk.core.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Properties;

/**
 * The SDK's file under filesDir/configs/cl_infoflow: a lock only one process may hold, and the
 * debug config (config.cfg, written by InfoFlowDebugActivity).
 */
public class LockFile {
    private static LockFile sInstance;
    private final File mDir;
    private FileLock mLock;

    private LockFile(Context context) {
        mDir = new File(context.getFilesDir(), "configs/cl_infoflow");
    }

    public static synchronized LockFile getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LockFile(context);
        }
        return sInstance;
    }

    /** Non-blocking; true when this process holds the lock. */
    public synchronized boolean tryLock() {
        // A still-valid lock from an earlier call is reused. Without this check, a second tryLock
        // in the same process would fail on its own overlapping lock.
        if (mLock != null && mLock.isValid()) {
            return true;
        }
        try {
            mDir.mkdirs();
            // FileChannel.tryLock returns null instead of waiting when another process holds the
            // lock.
            mLock = new RandomAccessFile(new File(mDir, "infoflow.lock"), "rw").getChannel().tryLock();
        } catch (Exception e) {
            mLock = null;
        }
        return mLock != null;
    }

    /** The debug config; empty when there is none. */
    public Properties getProperties() {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(mDir, "config.cfg"))) {
            // The file is read on every call. A missing or unreadable file leaves the Properties
            // empty instead of throwing.
            properties.load(in);
        } catch (Exception ignored) {
        }
        return properties;
    }
}
