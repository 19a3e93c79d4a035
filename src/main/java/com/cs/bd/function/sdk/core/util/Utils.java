/*
 * Static Android helpers that find the external storage root among mounted volumes, check storage
 * permissions, test whether a package is installed or the device is charging, and Base64-encode
 * text. The storage root is worked out once per process and cached in a static field; the other
 * methods keep no state and read system services from the given Context.
 */
package com.cs.bd.function.sdk.core.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    private static final Charset CHARSET = Charset.defaultCharset();

    /**
     * Calls the hidden StorageManager methods getVolumePaths and getVolumeState by reflection and
     * keeps only volumes whose state equals MEDIA_MOUNTED; a reflection failure is printed and
     * whatever was collected so far, possibly nothing, is returned.
     */
    private static List<String> getAllSDPaths(Context context) {
        List<String> sDPathList = new ArrayList<String>();
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Method getVolumePathsMethod;
        try {
            getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            getVolumePathsMethod.setAccessible(true);
            String[] paths = (String[]) getVolumePathsMethod.invoke(manager);
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                if (((String) manager.getClass().getMethod("getVolumeState", String.class).invoke(manager, paths[i])).equals(Environment.MEDIA_MOUNTED)) {
                    sDPathList.add(path);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sDPathList;
    }

    private static String sExternalStorageDir;

    /**
     * The cache field is not synchronized, so two first callers may each compute and store the
     * path.
     */
    public static String getExternalStorageDir(Context context) {
        if (sExternalStorageDir == null) {
            String path;
            try {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                path = "/sdcard";
            }
            // 所有已挂载的存储路径
            List<String> sDPathList = getAllSDPaths(context);
            // Keeps the primary storage path when it is among the mounted volumes, else takes the
            // first mounted one; e.g. primary /sdcard with mounted [/storage/emulated/0] yields
            // /storage/emulated/0, and an empty list keeps the primary path even if it is not
            // mounted.
            int index = sDPathList.indexOf(path);
            if (index < 0 && sDPathList.size() > 0) {
                path = sDPathList.get(0);
            }
            sExternalStorageDir = path;
        }
        return sExternalStorageDir;
    }

    public static boolean hasStoragePermission(Context context) {
        boolean hasWirteStoragePermissions = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean hasStoragePermission;
        // READ_EXTERNAL_STORAGE only exists from API 16 (JELLY_BEAN), so older releases check the
        // write permission alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            boolean hasReadStoragePermissions = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            hasStoragePermission = hasWirteStoragePermissions && hasReadStoragePermissions;
        } else {
            hasStoragePermission = hasWirteStoragePermissions;
        }
        return hasStoragePermission;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // An unknown package throws NameNotFoundException, leaving packageInfo null and the
            // result false.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtils.i(TAG, packageName + " installed:" + packageInfo);
        return packageInfo != null;
    }

    public static boolean isCharging(Context context) {
        // With a null receiver nothing is registered; the call only returns the last sticky
        // battery broadcast, or null.
        Intent intent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        Integer status = null;
        if (intent != null) {
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }

        // A missing status extra gives -1 and counts as not charging, while a full battery counts
        // as charging.
        boolean isCharging = status != null &&
                (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL);
        LogUtils.d("Utils", "isCharging: " + isCharging);
        return isCharging;
    }

    public static String encode(String str) {
        // Base64.DEFAULT inserts line breaks in long output, which decode() accepts; both
        // directions use the device's default charset, so a round trip on one device restores the
        // text.
        return Base64.encodeToString(str.getBytes(CHARSET), Base64.DEFAULT);
    }

    public static String decode(String str) {
        byte[] base64DecodeBytes = Base64.decode(str, Base64.DEFAULT);
        return new String(base64DecodeBytes, CHARSET);
    }

    public static final String TAG = "Utils";
}
