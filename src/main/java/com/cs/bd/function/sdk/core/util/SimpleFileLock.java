/*
 * Gives one shared object per path string that holds an exclusive lock on a file through a
 * FileChannel, and also reads and overwrites that file's text. get() hands out cached instances
 * from a static map, so callers in one process share the lock state instead of each asking for an
 * overlapping lock on the same file. prepare() creates the file and opens the channel lazily, and
 * lock(), tryLock() and write() all go through it. close() releases everything and drops the
 * instance from the map, after which lock, tryLock, testLock and write on that object throw
 * IllegalStateException.
 */
package com.cs.bd.function.sdk.core.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

public class SimpleFileLock implements Closeable {

    private static final String MODE = "rw";

    /**
     * Keyed by the exact path string; only get(File) turns a File into its absolute path first,
     * and close() removes the entry so the next get() builds a fresh instance.
     */
    private static final Map<String, SimpleFileLock> INSTANCES = new HashMap<>();

    private final File mFile;
    private final String mPath;

    /**
     * The file handle and channel are opened in prepare() and kept until close(); the lock is
     * taken and released on this same channel.
     */
    private volatile RandomAccessFile mRandomFile;
    private volatile FileChannel mChannel;
    private volatile FileLock mFileLock;

    /**
     * Set first thing in close() and never reset.
     */
    private volatile boolean closed;

    public static synchronized SimpleFileLock get(File file) {
        return get(file.getAbsolutePath());
    }

    /**
     * Synchronized on the class, the same monitor close() takes when removing its entry, so
     * lookup, insert and removal on the map do not interleave.
     */
    public static synchronized SimpleFileLock get(String path) {
        SimpleFileLock simpleFileLock = INSTANCES.get(path);
        if (simpleFileLock == null) {
            simpleFileLock = new SimpleFileLock(path);
            INSTANCES.put(path, simpleFileLock);
        }
        return simpleFileLock;
    }

    private SimpleFileLock(String path) {
        mPath = path;
        mFile = new File(mPath);
    }

    private synchronized void prepare() throws IOException {
        ensureNotClosed();
        ensureFileExists();
        // The file stays open across lock and release; it is opened again only when close() or an
        // interrupted lock closed the channel.
        if (mChannel == null || !mChannel.isOpen()) {
            mRandomFile = new RandomAccessFile(mFile, MODE);
            mChannel = mRandomFile.getChannel();
        }
    }

    /**
     * 获取锁，获取锁后，其他进程，包括自己不可以再次获取
     *
     * @return 是否成功获取锁，不抛出异常
     */
    public synchronized boolean lock() {
        ensureNotClosed();
        boolean locking = isLocking();
        if (!locking) {
            try {
                prepare();
                // Blocks until no other process holds a lock on the file; any failure, including
                // the channel being closed by an interrupt, ends in release() and a false result.
                mFileLock = mChannel.lock();
                locking = isLocking();
            } catch (Throwable e) {
                e.printStackTrace();
                release();
            }
        }
        return locking;
    }

    /**
     * 获取锁，获取锁后，其他进程，包括自己不可以再次获取
     *
     * @return 是否成功获取锁，不抛出异常
     */
    public synchronized boolean tryLock() {
        ensureNotClosed();
        boolean locking = isLocking();
        if (!locking) {
            try {
                prepare();
                // Returns null instead of waiting when another program holds the lock; that null
                // is turned into an exception below, so the catch path clears state and false is
                // returned.
                mFileLock = mChannel.tryLock();
                locking = isLocking();
                if (!locking) {
                    throw new IOException("Unable to lock");
                }
            } catch (Throwable e) {
                e.printStackTrace();
                release();
            }
        }
        return locking;
    }

    /**
     * 尝试试锁定此文件，检查文件是否可以被锁后立刻释放锁
     *
     * @return 是否获取锁成功，然后立刻释放
     */
    public synchronized boolean testLock() {
        ensureNotClosed();
        // Needed because tryLock() returns true without locking anything when this object already
        // holds the lock, and the release() below would then drop a lock the caller still counts
        // on.
        ensureNotLocking();

        final boolean can;
        if (tryLock()) {
            release();
            can = true;
        } else {
            can = false;
        }
        return can;
    }

    /**
     * 释放锁。释放后，其他进程，包括自己可以再次获取
     */
    public synchronized void release() {
        if (mFileLock != null) {
            close(mFileLock);
            mFileLock = null;
        }
    }

    /**
     * Unsynchronized; it copies the volatile field once so the null check and isValid() see the
     * same lock object.
     */
    public boolean isLocking() {
        FileLock fileLock = mFileLock;
        return fileLock != null && fileLock.isValid();
    }

    private void ensureNotLocking() {
        if (isLocking()) {
            throw new IllegalStateException();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    private void ensureNotClosed() {
        if (isClosed()) {
            throw new IllegalStateException();
        }
    }

    @Override
    public synchronized void close() throws IOException {
        closed = true;
        release();
        if (mChannel != null) {
            close(mChannel);
            mChannel = null;
        }
        if (mRandomFile != null) {
            close(mRandomFile);
            mRandomFile = null;
        }
        synchronized (SimpleFileLock.class) {
            INSTANCES.remove(mPath);
        }
    }

    /**
     * FileLock is not a Closeable, so it needs its own branch that calls release(); errors from
     * either kind are printed and swallowed.
     */
    private static void close(Object obj) {
        if (obj instanceof Closeable) {
            Closeable closeable = (Closeable) obj;
            try {
                closeable.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else if (obj instanceof FileLock) {
            FileLock fileLock = (FileLock) obj;
            try {
                fileLock.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void ensureFileExists() throws IOException {
        File dir = mFile.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            // mkdirs() also returns false when another thread or process created the directory
            // first, so the check is repeated before failing; createNewFile() below is handled the
            // same way.
            if (!dir.mkdirs() && !dir.isDirectory()) {
                throw new FileNotFoundException("Could not create parent dir:" + dir);
            }
        }
        if (!mFile.isFile()) {
            if (!mFile.createNewFile() && !mFile.isFile()) {
                throw new IOException("Could not create file:" + mPath);
            }
        }
    }

    public boolean isFileExists() {
        return mFile.isFile();
    }

    /**
     * Failures are logged and become an empty string, so callers cannot tell an unreadable file
     * from an empty one.
     */
    public String readSafe() {
        String data;
        try {
            data = read();
        } catch (Throwable e) {
            LogUtils.e(TAG, "读取锁文件失败", e);
            data = "";
        }
        return data;
    }

    public String read() throws IOException {
        String str;
        // Reads through a separate stream rather than the locked channel and needs no prepare(); a
        // missing or zero-length file gives an empty string.
        if (!mFile.isFile() || mFile.length() == 0) {
            str = "";
        } else {
            BufferedReader br = null;
            InputStreamReader isr = null;
            FileInputStream fis = null;
            try {
                String line;
                StringBuilder sb = new StringBuilder();
                fis = new FileInputStream(mFile);
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr);

                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                // Drops the newline added after the last line: lines a and b build "a\nb\n" and
                // return "a\nb", while a buffer of just one "\n" (a single empty line) is kept as
                // is.
                if (sb.length() > "\n".length()) {
                    sb.deleteCharAt(sb.length() - "\n".length());
                }
                str = sb.toString();
            } finally {
                close(br);
                close(isr);
                close(fis);
            }
        }
        return str;
    }

    public void writeSafe(String content) {
        try {
            write(content);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public synchronized void write(String content) throws IOException {
        prepare();
        ensureNotClosed();
        // setLength() cuts off older, longer content: writing "hi" over "hello" leaves a two-byte
        // file; bytes use the platform default charset.
        mRandomFile.seek(0);
        byte[] bytes = content.getBytes();
        mRandomFile.setLength(bytes.length);
        mRandomFile.write(bytes);
    }

    public static final String TAG = "SimpleFileLock";

}
