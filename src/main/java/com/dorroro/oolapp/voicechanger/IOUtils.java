/*
 * Reads a whole asset into memory in 4096-byte chunks and decodes it as UTF-8, logging and
 * returning null if opening or reading fails.
 */
package com.dorroro.oolapp.voicechanger;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /** The whole asset as UTF-8 text, or null when it cannot be read. */
    public static String readStringFromAssets(Context context, String name) {
        // It starts as null so that finally closes only a stream that actually opened.
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding only after every chunk is gathered keeps multi-byte characters that span
            // two reads intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.w("IOUtils", "cannot read asset " + name, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
