/*
 * Static helpers for checking an email address and for saving a pass file from a stream to
 * external storage.
 */
package com.android.cashww.icard.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

/**
 * Small static helpers of the data layer.
 */
public class Genutils {

    /**
     * The local part allows letters, digits and ._%+-, followed by an @, a domain of letters,
     * digits, dots and hyphens, a dot, and at least two letters; a domain with no dot fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean checkEmail(String email) {
        // Null is rejected, and surrounding spaces are trimmed before matching.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * Saves the pass file read from in under <external storage>/iCard/, where the coupon screens
     * keep their passes, and returns the saved file's Uri. The stream is closed.
     */
    public static Uri getPkPassUri(InputStream in) throws Exception {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "iCard");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new Exception("Cannot create " + dir);
            }
            // A unique name of the form pass…pkpass on each call, so a save never overwrites an
            // earlier pass.
            File file = File.createTempFile("pass", ".pkpass", dir);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in chunks of 8192 bytes until read returns -1 at the end of the stream.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            finally {
                out.close();
            }
            return Uri.fromFile(file);
        }
        finally {
            // The input is closed even when the directory or file cannot be made or the copy
            // fails.
            in.close();
        }
    }
}
