/*
 * Stores the application context for later lookups and reads a configuration XML resource into
 * CoreData as string settings. initialize must run before getContext, RR or any CoreData setting
 * is used, because the context stays null and CoreData stays empty until then.
 */
package net.talveren.asdk.api;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.Map;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.util.CoreData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Entry point of the platform SDK.
 */
public class GreePlatform {
    private static final String LOG_TAG = "GreePlatform";

    private static Context sContext = null;

    /**
     * Keeps the application context and loads the settings of the configuration XML,
     * one element a setting, into CoreData.
     */
    public static void initialize(Context context, int configResId, Map<String, Object> options) {
        // Kept before parsing, so the context is set even when the XML turns out to be malformed.
        sContext = context;
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Depth 2 means direct children of the root element only:
                // <config><applicationId>42</applicationId></config> stores applicationId as "42".
                // nextText needs a text-only element; a child element makes it throw, which is
                // logged and skips every remaining setting.
                if (type == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    CoreData.put(parser.getName(), parser.nextText());
                }
            }
        } catch (XmlPullParserException e) {
            GLog.printStackTrace(LOG_TAG, e);
        } catch (IOException e) {
            GLog.printStackTrace(LOG_TAG, e);
        } finally {
            parser.close();
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
