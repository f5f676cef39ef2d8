/*
 * Resolves resources by name against the host application's package, so the SDK's layouts and ids
 * must be merged into that application. Every call reads GreePlatform's context, which initialize
 * must have set first.
 */
package net.talveren.asdk.core;

import android.content.Context;

import net.talveren.asdk.api.GreePlatform;

/**
 * Looks the SDK's resources up by name in the application's package.
 */
public class RR {

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int integer(String name) {
        // getIdentifier returns 0 for an unknown name, and getInteger(0) then throws
        // Resources.NotFoundException.
        return GreePlatform.getContext().getResources().getInteger(identifier(name, "integer"));
    }

    private static int identifier(String name, String type) {
        Context context = GreePlatform.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
