// Stand-in for Millennial Media's SDK, which is not rebuilt here: it keeps the reported goal.
package com.millennialmedia.android;

import android.content.Context;

import java.util.HashMap;

public class MMBrandedSDK {
    public static String conversionGoalId = null;

    /**
     * This only records goalId, while the real call reports the conversion.
     */
    public static void reportConversionWithGoalId(Context context, String goalId) {
        conversionGoalId = goalId;
    }

    public static void setInfo(HashMap<String, Object> info) {
    }
}
