/*
 * Writes Logcat messages only after setEnable(true), always under the single TAG, with the
 * caller's tag folded into the text by build. Messages of LINE_LIMITED characters or more are
 * split into consecutive chunks, each logged as its own entry. The Throwable overloads pass tr
 * with every chunk and then also call e(Throwable), which prints the stack trace once more to
 * standard error. The enable flag is the only shared state and is read on every call.
 */
package com.cs.bd.function.sdk.core.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

    /**
     * 只负责统一的TAG, 不负责是否打印LOG的逻辑
     */
    public static final String TAG = "【FunctionSdk】";
    /**
     * Volatile so a toggle made on one thread is seen by logging calls on other threads; logging
     * starts disabled.
     */
    private static volatile boolean mEnable = false;
    /**
     * Chunk size in characters for splitting long messages.
     */
    private static final int LINE_LIMITED = 3072;

    public static void setEnable(boolean isEnable) {
        mEnable = isEnable;
    }

    /**
     * The single gate checked by every logging method before any string is built, so disabled
     * logging costs almost nothing.
     */
    public static boolean isShowLog() {
        return mEnable;
    }

    /**
     * The caller tag becomes a "[tag]: " prefix only when it is non-empty; the message parts
     * follow. The Throwable overloads pass one Object, which arrives here as a one-element array.
     */
    private static String build(String tag, Object... msg) {
        TextBuilder textBuilder = new TextBuilder();
        textBuilder.setEmptyAsNullEnable(true);
        if (!TextUtils.isEmpty(tag)) {
            textBuilder.append("[").append(tag).append("]: ");
        }
        textBuilder.append(msg);
        return textBuilder.toString();
    }

    public static void v(String tag, Object... msg) {
        if (isShowLog()) {
            String fullMsg = build(tag, msg);
            int length = fullMsg.length();
            // 长消息按 LINE_LIMITED 分段
            if (length >= LINE_LIMITED) {
                // Ceiling division: length 7000 gives 7000/3072 = 2 with remainder 856, so 3
                // chunks covering [0,3072), [3072,6144) and [6144,7000). Length exactly 3072 gives
                // 1 chunk holding the whole string.
                int count = length / LINE_LIMITED + (length % LINE_LIMITED > 0 ? 1 : 0);

                for (int i = 0; i < count; i++) {
                    int start = i * LINE_LIMITED;
                    int end = start + LINE_LIMITED;
                    // Middle chunks take a full LINE_LIMITED slice; the last one takes the rest,
                    // so substring never runs past the end.
                    if (end < length) {
                        Log.v(TAG, fullMsg.substring(start, end));
                    } else {
                        Log.v(TAG, fullMsg.substring(start));
                    }
                }
            } else {
                Log.v(TAG, fullMsg);
            }
        }
    }

    /**
     * Each chunk is logged together with tr, so a split message repeats the stack trace once per
     * chunk.
     */
    public static void v(String tag, Object msg, Throwable tr) {
        if (isShowLog()) {
            String fullMsg = build(tag, msg);
            int length = fullMsg.length();
            if (length >= LINE_LIMITED) {
                int count = length / LINE_LIMITED + (length % LINE_LIMITED > 0 ? 1 : 0);

                for (int i = 0; i < count; i++) {
                    int start = i * LINE_LIMITED;
                    int end = start + LINE_LIMITED;
                    if (end < length) {
                        Log.v(TAG, fullMsg.substring(start, end), tr);
                    } else {
                        Log.v(TAG, fullMsg.substring(start), tr);
                    }
                }
            } else {
                Log.v(TAG, fullMsg, tr);
            }
            // Prints the same stack trace again to standard error.
            e(tr);
        }
    }

    public static void i(String tag, Object... msg) {
        if (isShowLog()) {
            String fullMsg = build(tag, msg);
            int length = fullMsg.length();
            if (length >= LINE_LIMITED) {
                // Same chunking as in v: count is length divided by LINE_LIMITED, rounded up.
                int count = length / LINE_LIMITED + (length % LINE_LIMITED > 0 ? 1 : 0);

                for (int i = 0; i < count; i++) {
                    int start = i * LINE_LIMITED;
                    int end = start + LINE_LIMITED;
                    if (end < length) {
                        Log.i(TAG, fullMsg.substring(start, end));
                    } else {
                        Log.i(TAG, fullMsg.substring(start));
                    }
                }
            } else {
                Log.i(TAG, fullMsg);
            }
        }
    }

    public static void i(String tag, Object msg, Throwable tr) {
        if (isShowLog()) {
            String fullMsg = build(tag, msg);
            int length = fullMsg.length();
            if (length >= LINE_LIMITED) {
                int count = length / LINE_LIMITED + (length % LINE_LIMITED > 0 ? 1 : 0);

                for (int i = 0; i < count; i++) {
                    int start = i * LINE_LIMITED;
                    int end = start + LINE_LIMITED;
                    if (end < length) {
                        Log.i(TAG, fullMsg.substring(start, end), tr);
                    } else {
                        Log.i(TAG, fullMsg.substring(start), tr);
                    }
                }
            } else {
                Log.i(TAG, fullMsg, tr);
            }
            // Adds a standard-error stack trace on top of the Logcat entries.
            e(tr);
        }
    }

    public static void w(String tag, Object... msg) {
        if (isShowLog()) {
            String fullMsg = build(tag, msg);
            int length = fullMsg.length();
            if (length >= LINE_LIMITED) {
                // Same round-up chunk count as above.
                int count = length / LINE_LIMITED + (length % LINE_LIMITED > 0 ? 1 : 0);

                for (int i = 0; i < count; i++) {
                    int start = i * LINE_LIMITED;
                    int end = start + LINE_LIMITED;
                    if (end < length) {
                        Log.w(TAG, fullMsg.substring(start, end));
                    } else {
                        Log.w(TAG, fullMsg.substring(start));
                    }
                }
            } else {
                Log.w(TAG, fullMsg);
            }
        }
    }

    public static void w(String tag, Object msg, Throwable tr) {
        if (isShowLog()) {
            String fullMsg = build(tag, msg);
            int length = fullMsg.length();
            if (length >= LINE_LIMITED) {
                int count = length / LINE_LIMITED + (length % LINE_LIMITED > 0 ? 1 : 0);

                for (int i = 0; i < count; i++) {
                    int start = i * LINE_LIMITED;
                    int end = start + LINE_LIMITED;
                    if (end < length) {
                        Log.w(TAG, fullMsg.substring(start, end), tr);
                    } else {
                        Log.w(TAG, fullMsg.substring(start), tr);
                    }
                }
            } else {
                Log.w(TAG, fullMsg, tr);
            }
            // Adds a standard-error stack trace on top of the Logcat entries.
            e(tr);
        }
    }

    public static void d(String tag, Object... msg) {
        if (isShowLog()) {
            String fullMsg = build(tag, msg);
            int length = fullMsg.length();
            if (length >= LINE_LIMITED) {
                // Same round-up chunk count as above.
                int count = length / LINE_LIMITED + (length % LINE_LIMITED > 0 ? 1 : 0);

                for (int i = 0; i < count; i++) {
                    int start = i * LINE_LIMITED;
                    int end = start + LINE_LIMITED;
                    if (end < length) {
                        Log.d(TAG, fullMsg.substring(start, end));
                    } else {
                        Log.d(TAG, fullMsg.substring(start));
                    }
                }
            } else {
                Log.d(TAG, fullMsg);
            }
        }
    }

    public static void d(String tag, Object msg, Throwable tr) {
        if (isShowLog()) {
            String fullMsg = build(tag, msg);
            int length = fullMsg.length();
            if (length >= LINE_LIMITED) {
                int count = length / LINE_LIMITED + (length % LINE_LIMITED > 0 ? 1 : 0);

                for (int i = 0; i < count; i++) {
                    int start = i * LINE_LIMITED;
                    int end = start + LINE_LIMITED;
                    if (end < length) {
                        Log.d(TAG, fullMsg.substring(start, end), tr);
                    } else {
                        Log.d(TAG, fullMsg.substring(start), tr);
                    }
                }
            } else {
                Log.d(TAG, fullMsg, tr);
            }
        }
        // Unlike the other Throwable overloads, this call sits outside the enabled check, but
        // e(Throwable) checks isShowLog itself, so nothing is printed while logging is disabled.
        e(tr);
    }

    public static void e(String tag, Object... msg) {
        if (isShowLog()) {
            String fullMsg = build(tag, msg);
            int length = fullMsg.length();
            if (length >= LINE_LIMITED) {
                // Same round-up chunk count as above.
                int count = length / LINE_LIMITED + (length % LINE_LIMITED > 0 ? 1 : 0);

                for (int i = 0; i < count; i++) {
                    int start = i * LINE_LIMITED;
                    int end = start + LINE_LIMITED;
                    if (end < length) {
                        Log.e(TAG, fullMsg.substring(start, end));
                    } else {
                        Log.e(TAG, fullMsg.substring(start));
                    }
                }
            } else {
                Log.e(TAG, fullMsg);
            }
        }
    }

    public static void e(String tag, Object msg, Throwable tr) {
        if (isShowLog()) {
            String fullMsg = build(tag, msg);
            int length = fullMsg.length();
            if (length >= LINE_LIMITED) {
                int count = length / LINE_LIMITED + (length % LINE_LIMITED > 0 ? 1 : 0);

                for (int i = 0; i < count; i++) {
                    int start = i * LINE_LIMITED;
                    int end = start + LINE_LIMITED;
                    if (end < length) {
                        Log.e(TAG, fullMsg.substring(start, end), tr);
                    } else {
                        Log.e(TAG, fullMsg.substring(start), tr);
                    }
                }
            } else {
                Log.e(TAG, fullMsg, tr);
            }
            // Even at error level the stack trace is also printed to standard error after the
            // Logcat entries.
            e(tr);
        }
    }

    public static void e(Throwable tr) {
        // A null throwable is ignored, so the Throwable overloads accept null for tr.
        if (isShowLog() && tr != null) {
            tr.printStackTrace();
        }
    }
}
