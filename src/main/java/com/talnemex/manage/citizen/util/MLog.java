/*
 * Sends error messages to the Android log under one fixed tag; a null message logs as "null".
 */
package com.talnemex.manage.citizen.util;

import android.util.Log;

public class MLog {
    private static final String TAG = "citizen";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
