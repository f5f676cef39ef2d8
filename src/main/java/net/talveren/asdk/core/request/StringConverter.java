/*
 * Reads the whole stream into memory in 4 KB chunks, closes it, and decodes all the bytes as UTF-8
 * at once, so a multi-byte character split across two chunks still decodes correctly.
 */
package net.talveren.asdk.core.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a response body into a String.
 */
public class StringConverter {

    public String convert(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int read;
        while ((read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
