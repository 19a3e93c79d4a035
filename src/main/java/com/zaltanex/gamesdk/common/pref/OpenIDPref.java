/*
 * Stores, reads and deletes the player's openId under one fixed key through the shared Pref
 * provider store.
 */
package com.zaltanex.gamesdk.common.pref;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class OpenIDPref extends Pref {

    private static String OPENID_KEY = "OPENID_KEY";

    public static String saveOpenId(@NonNull String openId) {
        put(OPENID_KEY, openId);
        return openId;
    }

    public static String getOpenId() {
        String openId = get(OPENID_KEY);
        // Null and empty both come back as "", so callers never see null.
        return !TextUtils.isEmpty(openId) ? openId : "";
    }

    public static void removeOpenId() {
        remove(OPENID_KEY);
    }

}
