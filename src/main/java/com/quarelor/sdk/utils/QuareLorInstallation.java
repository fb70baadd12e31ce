/*
 * Gives each app install a stable identifier. The first call to id writes a random UUID into a
 * file in the app's private files directory, and each call then reads that file back and caches
 * its text in a static field. File access goes through the shared lock object, and id itself is
 * synchronized on the class, so concurrent first calls create the file only once.
 */
package com.quarelor.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class QuareLorInstallation {

    public static final Object lock = new Object();
    private static String installationId;

    private QuareLorInstallation() {
    }

    private static String readFile(File file) throws IOException {
        synchronized (lock) {
            RandomAccessFile f = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            // Decodes with the platform default charset; the UUID text is plain ASCII, so the
            // round trip keeps it intact.
            return new String(bytes);
        }
    }

    private static void writeFile(File file) throws IOException {
        synchronized (lock) {
            FileOutputStream out = new FileOutputStream(file);
            try {
                String id = UUID.randomUUID().toString();
                out.write(id.getBytes());
            } finally {
                out.close();
            }
        }
    }

    public synchronized static String id(Context context) {
        if (installationId != null)
            return installationId;
        File installation = new File(context.getFilesDir(), "_THREE_BITTER_INSTALLATION");
        try {
            if (!installation.exists())
                writeFile(installation);
            // Any read or write failure is swallowed and leaves installationId null, so the call
            // returns null and the next call tries the file again.
            installationId = readFile(installation);
        } catch (Exception e) {
        }
        return installationId;
    }

}
