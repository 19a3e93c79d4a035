/*
 * Resolves names to ids with getIdentifier in the given context's package and logs an error for
 * every name that has none. getString and getDrawableId share that lookup.
 */
package com.cs.bd.subscribe.util;

import android.content.Context;
import android.content.res.Resources;

import com.cs.bd.commerce.util.LogUtils;

/**
 * Looks up resources by name in the context's package.
 */
public class ResourcesProvider {
    public final Resources resources;
    public final String packageName;

    public ResourcesProvider(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    /** The string of that name, or null when there is none. */
    public String getString(String name) {
        int id = getId(name, "string");
        // getIdentifier returns 0 for an unknown name, which is how a missing resource is told
        // apart.
        return id == 0 ? null : resources.getString(id);
    }

    /** The drawable id of that name, or 0 when there is none. */
    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    private int getId(String name, String type) {
        int id = resources.getIdentifier(name, type, packageName);
        if (id == 0) {
            LogUtils.e("ResourcesProvider", type + ":" + name + " is not found");
        }
        return id;
    }
}
