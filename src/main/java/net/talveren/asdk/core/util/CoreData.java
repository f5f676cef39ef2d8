/*
 * Holds process-wide string settings in a static HashMap that GreePlatform.initialize fills; an
 * unknown key returns null, and a repeated key keeps the last value.
 */
package net.talveren.asdk.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform settings, read from the configuration XML.
 */
public class CoreData {
    private static final Map<String, String> sData = new HashMap<String, String>();

    public static String get(String key) {
        return sData.get(key);
    }

    public static void put(String key, String value) {
        sData.put(key, value);
    }
}
