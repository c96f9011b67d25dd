package io.valralor.android.dev.offline;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import io.valralor.android.dev.App;
import io.valralor.android.dev.utils.Strings;

/**
 * Files kept under the app's files dir: files/<folder>/<name>.
 */
public class OfflineWorker {
    private static final String TAG = "OfflineWorker";

    public static String readStringFromCache(String folder, String name) {
        File file = new File(new File(App.getContext().getFilesDir(), folder), name);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "can't read " + file);
            return null;
        }
    }

    public static void saveStringToCache(String folder, String name, String data) {
        saveToCache(folder, name, new java.io.ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
    }

    public static void saveToCache(String folder, String name, InputStream in) {
        File dir = new File(App.getContext().getFilesDir(), folder);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "can't write " + folder + "/" + name);
        }
    }

    public static void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * A file name for a remote URL.
     */
    public static String stringToHash(String s) {
        return Strings.getMd5Hash(String.valueOf(s));
    }
}
