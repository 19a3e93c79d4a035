/*
 * Fetches one page at a time over HTTP on a background executor, parses the JSON array into
 * InfoBean objects and reports on the main thread through LoadCallback. The id selects the request
 * path, the cache file and the preference keys, so loaders with the same id share one cache. Only
 * a successful, non-empty page 0 of a non-related loader is written to disk, together with its
 * save time. readCache and loadCache read that file back, and isCacheFailureValid compares the
 * save time with the 30-minute limit. Related loaders mark every parsed item as recommended and
 * secondary.
 */
package com.cs.bd.infoflow.sdk.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.util.ResultCallback;
import com.cs.bd.infoflow.sdk.impl.EnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Loads pages of items (a JSON array of InfoBean) from "feed address/ID/PAGE.json" (SdkParams.feedUrl);
 * page 0, when it has items, is kept as the cache, which stays valid for 30 minutes.
 */
public class InfoLoader {
    private static final long CACHE_VALID = TimeUnit.MINUTES.toMillis(30);
    private final String mId;
    private final boolean mRelated;

    public InfoLoader(String id, boolean related) {
        mId = id;
        mRelated = related;
    }

    public String getId() {
        return mId;
    }

    private File cacheFile(Context context) {
        // Slashes in the id become underscores, so a related id such as "related/42" maps to the
        // single file name cl_infoflow_cache_related_42.json in the app's files directory.
        return new File(context.getFilesDir(), "cl_infoflow_cache_" + mId.replace('/', '_') + ".json");
    }

    private SharedPreferences prefs(Context context) {
        // One preferences file holds the keys of every loader, each suffixed by the loader's id.
        return context.getSharedPreferences("cl_infoflow_loader", Context.MODE_PRIVATE);
    }

    public boolean hasCache(Context context) {
        return cacheFile(context).exists();
    }

    /** True while the cache is younger than 30 minutes: no refresh is needed yet. */
    public boolean isCacheFailureValid(Context context) {
        // Needs both the file and a saved time. A missing time reads as 0, which makes the age
        // huge and the result false. Saved at t, a check at t+29 min gives true and a check at
        // t+30 min gives false, because the comparison is strict.
        return hasCache(context) && System.currentTimeMillis() - prefs(context).getLong("time_" + mId, 0) < CACHE_VALID;
    }

    public void consumeCache(Context context) {
        // Records the current time under consumed_ plus the id; the cache file and its save time
        // are left as they are.
        prefs(context).edit().putLong("consumed_" + mId, System.currentTimeMillis()).apply();
    }

    public void loadCache(final Context context, final ResultCallback callback) {
        // Reads on the executor and calls back on the main thread. The callback gets an empty list
        // when the cache is missing or unreadable.
        CustomThreadExecutorProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<InfoBean> list = readCache(context);
                CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        callback.onResult(list);
                    }
                });
            }
        });
    }

    /** The cached items, read on the calling thread; empty when there is no cache. */
    public List<InfoBean> readCache(Context context) {
        try (InputStream in = new FileInputStream(cacheFile(context))) {
            // Any failure, whether a missing file or bad JSON, yields an empty list instead of an
            // exception.
            return parse(read(in));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void load(final Context context, final int page, final LoadCallback<InfoBean> callback) {
        EnvHelper env = Wrappers.getSafe(EnvHelper.class);
        // The base address is read on the calling thread from the setup params, before the work
        // moves to the executor.
        final String base = env == null ? null : env.getParams().feedUrl;
        CustomThreadExecutorProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<InfoBean> list = new ArrayList<>();
                boolean success = false;
                boolean isPage = false;
                try {
                    // The URL is base/id/page.json. For example, page 2 of the VIDEO page requests
                    // base/video/2.json.
                    HttpURLConnection conn = (HttpURLConnection) new URL(base + "/" + mId + "/" + page + ".json").openConnection();
                    // If this throws, success has not been set yet, so the callback gets an empty
                    // list with success and isPage both false.
                    int code = conn.getResponseCode();
                    success = true; // the server answered; only a 200 answer is a page (past the end: an empty one)
                    // Any code other than 200 leaves an empty list with success true and isPage
                    // false.
                    if (code == 200) {
                        String body;
                        try (InputStream in = conn.getInputStream()) {
                            body = read(in);
                        }
                        list = parse(body);
                        isPage = true;
                        // Only the first page of a main feed that has items is cached, so an empty
                        // answer never replaces a good cache. The raw body is stored and parsed
                        // again when read.
                        if (page == 0 && !mRelated && !list.isEmpty()) {
                            try (FileOutputStream out = new FileOutputStream(cacheFile(context))) {
                                out.write(body.getBytes("UTF-8"));
                            }
                            // The time is saved only after the file write succeeds. If the write
                            // throws, list and isPage are already set, so the callback still
                            // receives the page but the cache time stays old.
                            prefs(context).edit().putLong("time_" + mId, System.currentTimeMillis()).apply();
                        }
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // no answer (success false) or no page in it (isPage false)
                }
                // Copied into final locals so the main-thread runnable can use them.
                final List<InfoBean> result = list;
                final boolean ok = success;
                final boolean gotPage = isPage;
                CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(result, ok, gotPage);
                    }
                });
            }
        });
    }

    private List<InfoBean> parse(String body) throws Exception {
        JSONArray array = new JSONArray(body);
        List<InfoBean> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws on an element that is not an object. That fails the whole page:
            // list keeps its empty start value, and load reports success true with isPage false.
            InfoBean bean = InfoBean.from(array.getJSONObject(i));
            // mSecondary is not stored in the JSON, so it is lost if a bean is rebuilt from its
            // toString; recommended survives.
            if (mRelated) {
                bean.setRecommended(true);
                bean.setSecondary(true);
            }
            list.add(bean);
        }
        return list;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns 0 or -1. The collected bytes are then decoded as UTF-8 in one
        // go, so a multi-byte character split across two buffers still decodes correctly.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
