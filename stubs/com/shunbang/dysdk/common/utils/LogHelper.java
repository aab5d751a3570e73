// Stand-in for the operator's SDK (not served by any registry): its logger.
package com.shunbang.dysdk.common.utils;

import android.util.Log;

public class LogHelper {
    public static boolean debug = false;

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }
}
