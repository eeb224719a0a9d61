/*
 * Saves, reads and deletes UTF-8 text files in the app's private files folder, and prunes old
 * files by name and age. I/O failures come back as false or null instead of exceptions.
 */
package com.belrelia.dtefmobile.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Text files in the app's internal files folder.
 */
public class FileUtils {

    public static boolean save(Context context, String name, String data, boolean append) {
        // MODE_APPEND adds to the end of an existing file, while MODE_PRIVATE replaces its
        // contents.
        try (FileOutputStream out = context.openFileOutput(name, append ? Context.MODE_APPEND : Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Null when the file does not exist or cannot be read.
     */
    public static String read(Context context, String name) {
        try (FileInputStream in = context.openFileInput(name)) {
            // available() is treated as the whole file size and read in one call. An empty file
            // gives an empty string, and Math.max turns a -1 count into a length of zero.
            byte[] data = new byte[in.available()];
            int n = in.read(data);
            return new String(data, 0, Math.max(n, 0), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean delete(Context context, String name) {
        return context.deleteFile(name);
    }

    /**
     * Deletes the files named prefix*.extension last written more than the given number of days
     * ago.
     */
    public static void deleteAll(Context context, String prefix, String extension, int days) {
        File[] files = context.getFilesDir().listFiles();
        if (files == null) {
            return;
        }
        // The 24L makes the arithmetic long. For example, 30 days is 2,592,000,000 ms, which is
        // past the int limit of 2,147,483,647. With days = 0, every matching file older than now
        // is deleted.
        long limit = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        for (File file : files) {
            if (file.getName().startsWith(prefix) && file.getName().endsWith("." + extension)
                    && file.lastModified() < limit) {
                file.delete();
            }
        }
    }
}
