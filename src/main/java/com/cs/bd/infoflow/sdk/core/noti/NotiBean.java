/*
 * Carries one feed notification from scheduling to posting: NotiSettings.refresh builds it from a
 * cached item, toString turns it into JSON, and fromJson rebuilds it when the notification fires.
 */
package com.cs.bd.infoflow.sdk.core.noti;

import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;

import org.json.JSONException;
import org.json.JSONObject;

/** One feed notification: its id, its type (the item's type) and the item; toString gives the JSON fromJson reads. */
public class NotiBean {
    private final String mId;
    private final int mType;
    private final InfoBean mInfo;

    public NotiBean(String id, int type, InfoBean info) {
        mId = id;
        mType = type;
        mInfo = info;
    }

    public static NotiBean fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        JSONObject info = o.optJSONObject("info");
        // Missing keys fall back to defaults: id to null, type to 0 and info to null.
        // handleNotiBean skips a bean without info.
        return new NotiBean(o.optString("id", null), o.optInt("type"), info == null ? null : InfoBean.from(info));
    }

    public String getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public InfoBean getInfo() {
        return mInfo;
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            o.put("id", mId).put("type", mType);
            if (mInfo != null) {
                // The item's own toString is parsed back into an object. If that parse throws a
                // JSONException, the catch leaves "info" out, and the rebuilt bean then has null
                // info.
                o.put("info", new JSONObject(mInfo.toString()));
            }
        } catch (JSONException ignored) {
        }
        return o.toString();
    }
}
