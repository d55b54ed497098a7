/*
 * Static path and file helpers built on java.io.File and the app's storage directories. Paths are
 * plain strings split at the last '/', with parentOf and nameOf splitting the same way. The
 * storage helpers check whether external storage is mounted and return null, or fall back to
 * internal files, when it is not. Most methods declare IOException, but only move throws it
 * itself; deleteQuietly and filesPathOrNull are the variants that catch it.
 */
package com.tencent.tp.a;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileHelper {
    // Parent directory of a path, or the path itself when it has no '/'.
    public static String parentOf(String path) {
        int lastIndexOf = path.lastIndexOf("/");
        // "/a/b/c.dat" gives "/a/b", and a trailing slash is simply cut off: "/a/b/" gives "/a/b".
        return lastIndexOf > -1 ? path.substring(0, lastIndexOf) : path;
    }

    // Absolute path of a file inside the app's files directory.
    public static String filesPath(Context context, String name) throws IOException {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    // The app's files directory, found through a "tmp" entry in it.
    public static String filesDir(Context context) {
        // filesPath joins "tmp" onto the files directory and parentOf strips it again, so the
        // result is the files directory. No tmp entry is created; only the path is built.
        String filesDirPathSafe = filesPathOrNull(context, "tmp");
        return filesDirPathSafe != null ? parentOf(filesDirPathSafe) : null;
    }

    // Parent of the app's external files directory, or null without external storage.
    public static String externalFilesParent(Context context) throws IOException {
        if (!externalMounted(context))
            return null;
        String path = context.getExternalFilesDir(null).getPath();
        // Cuts the last segment, so a path ending in "a/b/files" yields "a/b".
        return path.substring(0, path.lastIndexOf('/'));
    }

    // Whether external storage is mounted.
    public static boolean externalMounted(Context context) {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // Last segment of a path.
    public static String nameOf(String path) {
        int lastIndexOf = path.lastIndexOf("/");
        // "/a/b/c.dat" gives "c.dat"; a path without any slash is returned whole.
        return lastIndexOf > -1 ? path.substring(lastIndexOf + 1, path.length()) : path;
    }

    public static boolean exists(String path) throws IOException {
        return new File(path).exists();
    }

    // Whether the file exists and has exactly the given size.
    public static boolean hasSize(String path, int size) throws IOException {
        // A size below 1 always answers false, so a zero-length file never matches even when it
        // exists.
        if (size < 1) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.length() == size;
    }

    // Creates the parent directory of a path.
    public static void makeParentDirs(String path) throws IOException {
        // Creates only the directories; the file itself is left for the caller to write, as the
        // test does.
        makeDirs(parentOf(path));
    }

    private static void makeDirs(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static void delete(String path) throws IOException {
        File file = new File(path);
        if (file.exists()) file.delete();
    }

    public static void deleteQuietly(String path) {
        try {
            delete(path);
        } catch (IOException e) {
        }
    }

    // Moves a file, replacing any existing target.
    public static void move(String path, String newPath) throws IOException {
        File file = new File(path);
        File file2 = new File(newPath);
        if (file2.exists()) {
            file2.delete();
        }
        // If the rename fails after the target was deleted, the old target is already gone, and
        // the IOException names both paths.
        if (!file.renameTo(file2)) {
            throw new IOException("move failed: " + path + " -> " + newPath);
        }
    }

    // Names of the entries in a directory.
    public static String[] list(String path) throws IOException {
        File file = new File(path);

        ArrayList<String> arrayList = new ArrayList<>();
        File[] listFiles = file.listFiles();
        // listFiles returns null for a missing path or a plain file, which yields an empty array
        // here instead of an error.
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                arrayList.add(listFiles[i].getName());
            }
        }
        // Names come in the order listFiles returns them, which is not sorted.
        return arrayList.toArray(new String[arrayList.size()]);
    }

    // Size of a file, or 0 when it does not exist.
    public static long sizeOf(String path) throws IOException {
        File file = new File(path);
        // A missing file and an empty file both report 0, so sizeOf alone cannot tell them apart.
        return file.exists() ? file.length() : 0;
    }

    public static String filesPathOrNull(Context context, String name) {
        String result = null;
        try {
            // The IOException is swallowed and null is returned instead; filesDir relies on this
            // to return null as well.
            result = filesPath(context, name);
        } catch (IOException e) {
        }
        return result;
    }

    // Root of external storage, or null when it is not mounted.
    public static String externalRoot(Context context) throws IOException {
        if (!externalMounted(context)) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    // Path on external storage, falling back to the app's files directory.
    public static String externalPath(Context context, String name) throws IOException {
        if (!externalMounted(context)) {
            // When unmounted, the path falls back to internal storage through filesPath, so this
            // method returns a path in both branches.
            return filesPath(context, name);
        }
        return Environment.getExternalStorageDirectory().getPath() + "/" + name;
    }
}
