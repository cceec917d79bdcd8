/* Stand-in for the hybrid-app runtime's resource helper: reads the app's manifest meta-data. */
package io.dcloud.common.adapter.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidResources {
    private static Context context;

    /** The runtime sets this at start; HostPage does it here. */
    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static String getMetaValue(String name) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(name);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return null;
        }
    }
}
