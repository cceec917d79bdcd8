/* Stand-in for the hybrid-app runtime's logger. */
package io.dcloud.common.adapter.util;

import android.util.Log;

public class Logger {
    public static void e(String message) {
        Log.e("Logger", message);
    }
}
