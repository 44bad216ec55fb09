package org.gallatix.hamstringsoloelite.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardUtils {

    private static final String FOLDER_NAME = "HamsterImages";

    /**
     * Writes the bytes to the app's folder on external storage and returns the file as a
     * "file://" + absolute path URI, or null when the file could not be written.
     */
    public static String saveBitmapOnSDCard(Context context, String fileName, byte[] bytes) {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
        folder.mkdirs();
        File file = new File(folder, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
            return "file://" + file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a whole file. A missing or unreadable file gives null.
     */
    public static byte[] getBytesfromSDCardFile(String path) {
        File file = new File(path);
        if (!file.exists()) return null;
        byte[] bytes = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            in.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
