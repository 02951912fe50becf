package com.evrelia.appbaselibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Logging that reaches android.util.Log only while SHOW_LOG is on.
 */
public class Log {

    public static boolean SHOW_LOG = false;

    /**
     * Turns logging on for debuggable builds; the application may override SHOW_LOG afterwards.
     */
    public static void initialize(Context context) {
        SHOW_LOG = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String message) {
        if (SHOW_LOG) android.util.Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        if (SHOW_LOG) android.util.Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (SHOW_LOG) android.util.Log.e(tag, String.valueOf(message));
    }

    /**
     * What a failed request tells about itself when its error is logged.
     */
    public interface OnNetworkErrorLog {
        String getUrl();

        String getJsonRQ();

        String getJsonRS();

        String getRequestMethod();
    }
}
