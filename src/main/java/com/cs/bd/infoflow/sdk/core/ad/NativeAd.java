/*
 * List-row ad that AdLoader creates with a context for building views. prepareView tries the cell
 * types in the given order, keeps the first non-null view as getView, and wires its click to
 * AdBase.onClicked. onClicked notifies the listeners, including the forwarder that AdLoader
 * attaches. getView stays null until prepareView succeeds. setRefreshEnabled only stores a flag.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;
import android.view.View;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellType;

/** An ad shown as a list row: prepareView builds its view from the first cell type that fits. */
public class NativeAd extends AdBase {
    public static final int TYPE_NATIVE = 1;
    private final Context mContext;
    private View mView;
    private boolean mRefreshEnabled;

    NativeAd(Context context, AdSdkApi.Ad ad) {
        super(ad);
        mContext = context;
    }

    /** The kind of ad the SDK gave. */
    public int getAdType() {
        // Always TYPE_NATIVE, so AdTypeNative always goes on to build its layout.
        return TYPE_NATIVE;
    }

    public String getTitle() {
        return mAd.title;
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public boolean isRefreshEnabled() {
        return mRefreshEnabled;
    }

    public boolean prepareView(AdCellType... types) {
        for (AdCellType type : types) {
            View view = type.build(mContext, this);
            if (view != null) {
                mView = view;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClicked();
                    }
                });
                return true;
            }
        }
        return false;
    }

    public View getView() {
        return mView;
    }
}
