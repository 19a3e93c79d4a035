/*
 * Each handler reads the base URL when start() runs, so a later EnvHelper.setParams affects only
 * requests started after it. The request runs on the shared executor and reads the whole body as
 * UTF-8, but only for HTTP 200. It then posts exactly one callback to the main thread: onFinish
 * with the body, or onException with the failure code.
 */
package com.cs.bd.infoflow.sdk.impl;

import android.content.Context;

import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.infoflow.sdk.core.wrapper.IAbHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an AB config by its bid from the AB address given in SdkParams, off the main thread;
 * the answer is handed to the callback on the main thread.
 */
public class AbHelper implements IAbHelper {

    @Override
    public IAbHandler newHandler(Context context, final String bid, final IAbCallback callback) {
        return new IAbHandler() {
            @Override
            public void start() {
                // Needs an EnvHelper registered in Wrappers. Without one, Wrappers.get throws on
                // the thread that called start().
                final String base = Wrappers.get(EnvHelper.class).getParams().abUrl;
                CustomThreadExecutorProxy.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String body = null;
                        // Failure codes passed to onException: -1 when no AB address is set, -2
                        // when connecting or reading throws, and otherwise the HTTP status of any
                        // non-200 answer, such as 404.
                        int code = -1;
                        if (base != null) {
                            try {
                                HttpURLConnection conn = (HttpURLConnection) new URL(base + "?bid=" + bid).openConnection();
                                code = conn.getResponseCode();
                                if (code == 200) {
                                    try (InputStream in = conn.getInputStream()) {
                                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                                        byte[] buf = new byte[4096];
                                        // Copies the body in 4 KB chunks until the stream reports
                                        // its end.
                                        for (int n; (n = in.read(buf)) > 0; ) {
                                            out.write(buf, 0, n);
                                        }
                                        body = out.toString("UTF-8");
                                    }
                                }
                                // Skipped when an exception is thrown. In that case code becomes
                                // -2, even if a status had already been read.
                                conn.disconnect();
                            } catch (Exception e) {
                                code = -2;
                            }
                        }
                        final String result = body;
                        final int failCode = code;
                        CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A 200 answer with an empty body still counts as success and
                                // delivers an empty string.
                                if (result != null) {
                                    callback.onFinish(bid, result);
                                } else {
                                    callback.onException(bid, failCode);
                                }
                            }
                        });
                    }
                });
            }
        };
    }
}
