/*
 * Both methods synchronize on the instance. upload appends each record and logs it with the SDK
 * version in front. getRecords returns a copy, so callers can iterate over it while uploads
 * continue.
 */
package com.cs.bd.infoflow.sdk.impl;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The sink of InfoflowStats: keeps each record in order and logs it (the maker's statistics
 * service is not part of this build).
 */
public class StatisticHelper {
    private final String mSdkVersion;
    private final List<String> mRecords = new ArrayList<>();

    public StatisticHelper(String sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    public synchronized void upload(String record) {
        mRecords.add(record);
        Log.i("InfoflowStats", mSdkVersion + "|" + record);
    }

    public synchronized List<String> getRecords() {
        return new ArrayList<>(mRecords);
    }
}
