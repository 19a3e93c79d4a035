/*
 * Thin view over a JSONObject. The getters read fields with defaults on every call, and
 * setRecommended writes into the same object, so toString returns the JSON including that change.
 * The secondary flag lives only in the bean, not in the JSON. from wraps the given object without
 * copying it, so later changes on either side are shared.
 */
package com.cs.bd.infoflow.sdk.core.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One feed item (news article or video), read from and written back to JSON.
 */
public class InfoBean {
    public static final int TYPE_NEWS = 1;
    public static final int TYPE_VIDEO = 2;

    private final JSONObject mJson;
    private boolean mSecondary;

    private InfoBean(JSONObject json) {
        mJson = json;
    }

    public static InfoBean parse(String json) throws JSONException {
        return new InfoBean(new JSONObject(json));
    }

    public static InfoBean from(JSONObject json) {
        return new InfoBean(json);
    }

    public String getId() {
        // A missing string field gives null, which lets callers test for absence instead of
        // comparing with a default text.
        return mJson.optString("id", null);
    }

    public int getType() {
        // A missing or non-numeric type counts as news, so isNews is true for items without a
        // type.
        return mJson.optInt("type", TYPE_NEWS);
    }

    public boolean isNews() {
        return getType() == TYPE_NEWS;
    }

    public boolean isVideo() {
        return getType() == TYPE_VIDEO;
    }

    public String getTitle() {
        return mJson.optString("title", null);
    }

    public String getSource() {
        return mJson.optString("source", null);
    }

    public String getCoverUrl() {
        return mJson.optString("cover", null);
    }

    public String getContentUrl() {
        return mJson.optString("url", null);
    }

    public String getVideoUrl() {
        return mJson.optString("video", null);
    }

    /** Seconds. */
    public long getDuration() {
        // A missing duration reads as 0.
        return mJson.optLong("duration", 0);
    }

    /** Items of a related list loaded by a detail page are recommended ones. */
    public boolean isRecommended() {
        return mJson.optBoolean("recommended", false);
    }

    public void setRecommended(boolean recommended) {
        try {
            // Overwrites any "recommended" value the server sent, so isRecommended then returns
            // what was set here.
            mJson.put("recommended", recommended);
        } catch (JSONException ignored) {
        }
    }

    /** Main-feed items are primary; related items loaded by a detail page are secondary. */
    public boolean isPrimary() {
        // A new bean is primary; it becomes secondary only after setSecondary(true), which
        // InfoLoader calls for related loads.
        return !mSecondary;
    }

    public boolean isSecondary() {
        return mSecondary;
    }

    public void setSecondary(boolean secondary) {
        mSecondary = secondary;
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
