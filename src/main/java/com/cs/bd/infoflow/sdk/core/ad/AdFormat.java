/*
 * Chooses the ad ids. A test id set through a setter wins when it is positive; otherwise the fixed
 * default is used. The test fields are volatile, so a value set on one thread is seen by later
 * reads on other threads. LAYOUT stacks the headline, label and button parts in that order.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import com.cs.bd.infoflow.sdk.core.ad.view.AdCellBanner;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellCard;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellFooter;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellGroup;
import com.cs.bd.infoflow.sdk.core.ad.view.AdCellType;

/** The ad ids the SDK asks for (test ids from the debug config win) and the default row layout. */
public final class AdFormat {
    public static final AdCellType LAYOUT = new AdCellGroup(AdCellBanner.INSTANCE, AdCellCard.INSTANCE, AdCellFooter.INSTANCE);
    private static final int PUSH_AD_ID = 1001;
    private static final int INNER_AD_ID = 1002;
    private static volatile int sPushTestAdId = -1;
    private static volatile int sInnerTestAdId = -1;

    public static void setPushTestAdId(int id) {
        sPushTestAdId = id;
    }

    public static void setInnerTestAdId(int id) {
        sInnerTestAdId = id;
    }

    /** The ad id of the interstitial shown when leaving a detail page. */
    public static int getPushAdId() {
        // Any value of zero or below, including the initial -1, falls back to the default, so
        // setPushTestAdId(0) gives 1001.
        return sPushTestAdId > 0 ? sPushTestAdId : PUSH_AD_ID;
    }

    /** The ad id of the native ads inside the feed and detail lists. */
    public static int getInnerAdId() {
        return sInnerTestAdId > 0 ? sInnerTestAdId : INNER_AD_ID;
    }
}
