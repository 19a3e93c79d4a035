/*
 * Saves and loads one JSON object per title and openId as a Facebook Graph object of type
 * fungamesdk:<title>, and caches that object's id in Pref under the key title + openId. Both
 * public methods first require a valid openId and a login. They then resolve the id through
 * getOrCreateFacebookDataId, which tries the cache, then a Graph lookup, then creation, but
 * creates only when given a bundle. Saving posts the object to the found id and reading gets it.
 * The network calls run synchronously, hence the worker-thread marks.
 */
package com.zaltanex.gamesdk.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.q;
import com.facebook.r;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.common.pref.Pref;
import com.zaltanex.gamesdk.operation.openid.OpenId;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookDataHelper {

    private static final String TAG = "FacebookDataId";

    private static final String PATH = "me/objects/fungamesdk:%s";
    private static final String OBJECT_PARAM = "object";

    private static final String FACEBOOK_DATA_CREATE_SUCCESS = "facebook_data_create_success";

    @WorkerThread
    public static boolean saveDataToFacebook(String title, String openId, JSONObject param) {
        // Without a valid openId and an active login it returns early; only then does the request
        // go on.
        if (!OpenId.checkOpenId(openId) || !FacebookSdkHelper.isLoggedIn()) {
            return false;
        }
        Bundle bundle = new Bundle();
        JSONObject dataParam = new JSONObject();
        try {
            // openid is written into the caller's param object itself, which is then nested under
            // "data" beside "title".
            param.put("openid", openId);
            dataParam.put("title", title);
            dataParam.put("data", param);
            PrintLog.d(TAG, "data : " + dataParam.toString());
        } catch (JSONException e) {
        }
        bundle.putString(OBJECT_PARAM, dataParam.toString());
        //获取或创建数据id
        String dataId = getOrCreateFacebookDataId(title, openId, bundle);
        // The sentinel means creation already posted this same bundle, so no second post is sent.
        if (FACEBOOK_DATA_CREATE_SUCCESS.equals(dataId)) {
            return true;
        }
        q response = GraphRequest.a(new GraphRequest(AccessToken.a(), dataId, bundle, r.POST));
        // Success needs a non-null response whose b field is null.
        return response != null && response.b == null;
    }

    @WorkerThread
    public static String getDataFromFacebook(String title, String openId) {
        if (!OpenId.checkOpenId(openId) || !FacebookSdkHelper.isLoggedIn()) {
            return "";
        }
        // A null bundle keeps a read from creating anything, so an unknown object gives "".
        String dataId = getOrCreateFacebookDataId(title, openId, null);
        if (TextUtils.isEmpty(dataId)) {
            return "";
        }
        GraphRequest graphRequest = new GraphRequest(AccessToken.a(), dataId, null, r.GET);
        // A failed request has no body and reads as an empty string.
        JSONObject data = GraphRequest.a(graphRequest).a;
        return data == null ? "" : data.toString();
    }

    /**
     * 获取本地 或者 远端的数据Id，如果都不存在，那就创建。
     */
    @WorkerThread
    static String getOrCreateFacebookDataId(String title, String openId, Bundle param) {
        String dataId = getFacebookDataIdFromCache(title, openId);
        if (!TextUtils.isEmpty(dataId)) {
            return dataId;
        }
        dataId = getFacebookDataIdFromNet(title, openId);
        if (!TextUtils.isEmpty(dataId)) {
            return dataId;
        }
        if (param != null) {
            dataId = createFacebookDataId(title, openId, param);
            if (!TextUtils.isEmpty(dataId)) {
                return dataId;
            }
        }
        return "";
    }

    private static String getFacebookDataIdFromCache(String title, String openId) {
        // The key is title and openId joined with no separator, e.g. "save" and "42" give
        // "save42".
        String dataId = Pref.get(title + openId);
        PrintLog.d(TAG, "getFacebookDataIdFromCache = " + dataId);
        return dataId;
    }

    @WorkerThread
    private static String getFacebookDataIdFromNet(String title, String openId) {
        try {
            // E.g. title "save" gives the path "me/objects/fungamesdk:save".
            String path = String.format(PATH, title);
            GraphRequest graphRequest = new GraphRequest(AccessToken.a(), path, null, r.GET);
            q result = GraphRequest.a(graphRequest);
            PrintLog.e(TAG, "getFacebookDataIdFromNet = " + result);
            // Only the first entry of "data" is used; a missing or empty array ends in an
            // exception caught below, which yields "".
            JSONObject objectData = result.a.optJSONArray("data").optJSONObject(0);
            String id = objectData.getString("id");
            if (!TextUtils.isEmpty(id)) {
                // Caching the id lets later calls skip this lookup.
                Pref.put(title + openId, id);
            }
            PrintLog.d(TAG, "getFacebookDataIdFromNet = " + id);
            return id;
        } catch (Exception e) {
            return "";
        }
    }

    @WorkerThread
    private static String createFacebookDataId(String title, String openId, Bundle param) {
        Bundle bundle = new Bundle();
        try {
            String path = String.format(PATH, title);
            bundle.putString(OBJECT_PARAM, param.toString());
            // The caller's bundle, which holds the object JSON under "object", is what gets
            // posted.
            GraphRequest graphRequest = new GraphRequest(AccessToken.a(), path, param, r.POST);
            q result = GraphRequest.a(graphRequest);
            PrintLog.e(TAG, "createFacebookDataId = " + result);
            // A reply without "id" throws here and the method returns "".
            String id = result.a.getString("id");
            if (!TextUtils.isEmpty(id)) {
                Pref.put(title + openId, id);
            }
            PrintLog.d(TAG, "createFacebookDataId = " + id);
            // The sentinel, not the id, is returned so saveDataToFacebook knows the data went out
            // with the creation.
            return FACEBOOK_DATA_CREATE_SUCCESS;
        } catch (Exception e) {
            return "";
        }
    }
}
