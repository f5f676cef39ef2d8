/*
 * Maps a method index to its HTTP verb; an index outside 0 to 3 throws
 * ArrayIndexOutOfBoundsException.
 */
package net.talveren.asdk.core.request.helper;

public class MethodHelper {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    /** 0: GET, 1: POST, 2: PUT, 3: DELETE */
    public static String parseInt(int method) {
        return METHODS[method];
    }
}
