/*
 * Thin wrappers over android.util.Log; printStackTrace logs at error level with the throwable's
 * toString as the message and its stack trace attached.
 */
package net.talveren.asdk.core;

import android.util.Log;

public class GLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void printStackTrace(String tag, Throwable e) {
        Log.e(tag, e.toString(), e);
    }
}
