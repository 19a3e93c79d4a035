/*
 * Keeps string key-value pairs in the ConfigProvider content provider, reached through
 * GameSdkApi.sContext, which must be set before any call. put inserts a one-column row, get
 * queries it back and remove deletes it, each passing the key where a selection would go.
 */
package com.zaltanex.gamesdk.common.pref;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zaltanex.gamesdk.GameSdkApi;

/**
 * 使用 ContentProvider 来存储数据
 */
public abstract class Pref {

    public static void put(@NonNull String key, @NonNull String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        GameSdkApi.sContext.
                getContentResolver().
                insert(ConfigProvider.URI_DATA_STR, values);
    }

    public static String get(@NonNull String key) {
        String value = null;
        Cursor cursor = null;
        try {
            cursor = GameSdkApi.sContext.
                    getContentResolver().query(ConfigProvider.URI_DATA_STR,
                    null, key, null, "");
            if (cursor != null && cursor.moveToFirst()) {
                // If the row has no column named after the key, the index is -1, getString throws,
                // and the catch below leaves value null.
                int columnIndex = cursor.getColumnIndex(key);
                value = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null means no row, no such column or a failed query.
        return value;
    }

    public static void remove(@NonNull String key) {
        GameSdkApi.sContext.
                getContentResolver().
                delete(ConfigProvider.URI_DATA_STR,
                        key,
                        null);
    }
}
