package com.beldetra.remind.libaray.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data entries from the manifest.
 */
public class AndroidManifestUtil {

    /**
     * Returns the integer value of the entry, or 0 when it is missing.
     */
    public static int getMetaValueInteger(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // getInt also gives 0 for a key that is missing or not an integer, so 0 cannot be told
        // apart from missing.
        return metaData == null ? 0 : metaData.getInt(key);
    }

    /**
     * Returns the text value of the entry, or null when it is missing or not text.
     */
    public static String getMetaValueString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? null : metaData.getString(key);
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data entries.
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup is treated like having no meta-data.
            return null;
        }
    }
}
