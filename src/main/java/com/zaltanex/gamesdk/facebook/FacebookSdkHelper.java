/*
 * Wraps Facebook login tasks. It fetches a user's id and name with a token, maps Facebook friend
 * ids to SDK openIds through the backend and caches them in OpenIDSPref, and builds friend lists
 * from that cache. It also checks login state and registers a permission-request callback.
 * saveFriendsOpenIds fills the cache that getFriendsOpenId reads, so friends not yet mapped are
 * left out until it has run.
 */
package com.zaltanex.gamesdk.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.base.http.f.a_2;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.e_2;
import com.facebook.g;
import com.facebook.i;
import com.facebook.login.f_2;
import com.facebook.q;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.common.bean.ZaltanexUser;
import com.zaltanex.gamesdk.common.pref.OpenIDSPref;
import com.zaltanex.gamesdk.facebook.callback.FacebookPermissionRequestCallback;
import com.zaltanex.gamesdk.http.HttpUtil;
import com.zaltanex.gamesdk.operation.openid.OpenId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookSdkHelper {

    /**
     * 授权成功后，通过 accessToken 获取到用户信息
     */
    @WorkerThread
    static JSONObject getUserInfo(AccessToken accessToken) {
        GraphRequest request = GraphRequest.a(accessToken);
        Bundle parameters = new Bundle();
        // Only id and name are asked for; a null response gives null.
        parameters.putString("fields", "id,name");
        request.d = parameters;
        q response = GraphRequest.a(request);
        if (response != null) {
            return response.a;
        }
        return null;
    }

    /**
     * 将所有的fb好友的Openid 进行获取，然后保存
     */
    @WorkerThread
    static void saveFriendsOpenIds(JSONArray ids) throws Exception {
        List<String> idList = new ArrayList<>();
        String id = "";
        StringBuilder fidstring = new StringBuilder(id);
        int len = ids.length();
        if (len == 0) {
            return;
        }
        for (int i = 0; i < len; i++) {
            try {
                JSONObject object = (JSONObject) ids.get(i);
                id = object.getString("id");
                String openId = OpenIDSPref.get(id);
                // Only ids without a cached openId are queued, so cached friends cost no request.
                if (TextUtils.isEmpty(openId)) {
                    fidstring.append(id).append(",");
                    idList.add(id);
                }else {
                    PrintLog.d("facebook", id + " --> " + openId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // If every friend was already cached, no request is made.
        if (TextUtils.isEmpty(fidstring)) {
            return;
        }
        // Drops the trailing comma, e.g. uncached ids 11 and 22 build "11,22," and are sent as
        // "11,22".
        id = fidstring.substring(0, fidstring.length() - 1);
        PrintLog.d("facebook", "好友ids:" + id);
        a_2 response = HttpUtil.getFriendsOpenid(id);
        // A null response returns quietly with nothing cached.
        if (response != null) {
            // When response.a() is false the call fails with FacebookGetFriendsException carrying
            // response.b.
            if (!response.a()) {
                String error = response.b;
                PrintLog.e("facebook", error);
                throw new FacebookGetFriendsException(error);
            }
            JSONObject jsonObject = new JSONObject(response.d);
            for (String item : idList) {
                // The body, response.d, is read as an object keyed by Facebook id; a missing key
                // throws JSONException out of this method, and only entries with exists true are
                // cached.
                JSONObject openObject = jsonObject.getJSONObject(item);
                if (openObject.optBoolean("exists")) {
                    OpenIDSPref.put(item, openObject.optString("openid"));
                }
            }
        }
    }

    static List<ZaltanexUser> getFriendsOpenId(JSONArray ids) throws Exception {
        List<ZaltanexUser> users = new ArrayList<>();
        int length = ids.length();
        if (length == 0) {
            return users;
        }
        for (int i = 0; i < length; i++) {
            try {
                JSONObject obj = (JSONObject) ids.get(i);
                String id = obj.getString("id");
                String openId = OpenIDSPref.get(id);
                String name = obj.getString("name");
                // The picture URL is built from the Facebook id alone.
                String img = String.format("http://graph.facebook.com/%s/picture", id);
                ZaltanexUser zaltanexUser = new ZaltanexUser(openId, name, img, id);
                // Friends with no cached openId are dropped, and malformed entries are logged and
                // skipped.
                if (!TextUtils.isEmpty(openId)) {
                    users.add(zaltanexUser);
                }
            } catch (JSONException e) {
                PrintLog.e("facebook", "getFriendsOpenId error : " + e.getMessage());
            }

        }
        return users;
    }

    static boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.a();
        // False when the token is null or its d() is true, and also false unless
        // OpenId.getOpenId() is non-null.
        return !(accessToken == null || accessToken.d()) && OpenId.getOpenId() != null;
    }

    static void registerPermissionsRequestCallback(e_2 fgCallback, final FacebookPermissionRequestCallback callback) {
        // Cancel and error both end in onFailure, so the caller cannot tell them apart; a null
        // callback is allowed.
        f_2.a().a(fgCallback, new g<com.facebook.login.g>() {
            @Override
            public final void onSuccess(com.facebook.login.g loginResult) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public final void onCancel() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public final void onError(i error) {
                PrintLog.d("facebook", "permission request : " + error);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
