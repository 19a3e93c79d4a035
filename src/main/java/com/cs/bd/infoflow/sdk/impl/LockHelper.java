/*
 * Implements ILockHelper by reading a single property from the LockFile's properties. The
 * statistic values set through setNeedStatistic are kept alongside it.
 */
package com.cs.bd.infoflow.sdk.impl;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.helper.LockFile;
import com.cs.bd.infoflow.sdk.core.wrapper.ILockHelper;

public class LockHelper implements ILockHelper {
    private final Context mContext;
    private String mCid;
    private String mExtra;
    private int mFlag;

    public LockHelper(Context context) {
        mContext = context;
    }

    public void setNeedStatistic(String cid, String extra, int flag) {
        mCid = cid;
        mExtra = extra;
        mFlag = flag;
    }

    /** Disabled only when the debug config says cl_infoflow_enable:false. */
    @Override
    public boolean checkCanShow(LockFile lockFile) {
        // Any other value allows showing, and so does a missing property. The match is
        // case-sensitive, so "False" still allows it.
        return !"false".equals(lockFile.getProperties().getProperty("cl_infoflow_enable"));
    }
}
