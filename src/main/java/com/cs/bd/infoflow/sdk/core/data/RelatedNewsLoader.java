/*
 * Builds a related-mode InfoLoader whose id is "related/" plus the item id, so requests go to
 * base/related/<id>/page.json and the results are never cached.
 */
package com.cs.bd.infoflow.sdk.core.data;

import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;

/** The items related to one item: "feed address/related/ID/PAGE.json". */
public final class RelatedNewsLoader {
    public static InfoLoader of(InfoBean source) {
        return new InfoLoader("related/" + source.getId(), true);
    }
}
