/*
 * Pulls a video id out of a video link.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.net.Uri;

public final class TextUtil {
    /** The video id of a video address: its "v" parameter, else its last path segment; null gives "". */
    public static String format(String videoUrl) {
        if (videoUrl == null) {
            return "";
        }
        // Text with no slash is taken as the id itself, so "abc" gives "abc".
        if (!videoUrl.contains("/")) {
            return videoUrl;
        }
        Uri uri = Uri.parse(videoUrl);
        String v = uri.isHierarchical() ? uri.getQueryParameter("v") : null;
        // When there is neither a v parameter nor a path segment, String.valueOf turns the null
        // into the text "null".
        return v != null ? v : String.valueOf(uri.getLastPathSegment());
    }
}
