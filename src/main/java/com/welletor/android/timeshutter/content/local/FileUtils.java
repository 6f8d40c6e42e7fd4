/*
 * Static helpers for local storage: choosing a cache directory, checking free space under the
 * LocalPathManager root path, copying streams, writing bitmaps to files, and creating or deleting
 * files and directory trees. Both space checks go through hasAvailableSpace, which picks a StatFs
 * route by API level. Failures in getCacheDirectory and saveBitmap are not thrown to the caller,
 * so getCacheDirectory can still return null.
 */
package com.welletor.android.timeshutter.content.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Prefers the external cache when external storage is mounted and falls back to the internal
     * cache. The second null check is needed because getExternalCacheDir can return null even when
     * storage is mounted. If both directories are null, null is returned.
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        if (isExternalStorageMounted()) {
            appCacheDir = context.getExternalCacheDir();
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            com.c.a.d.a(new Exception("No external cache dir."));
        }
        return appCacheDir;
    }

    /**
     * Space is in bytes and is measured on the file system holding the LocalPathManager root path.
     */
    public static boolean hasFreeSpace(long space) {
        return hasAvailableSpace(LocalPathManager.getInstance().getRootPath(), space);
    }

    /**
     * The threshold 20971520 is 20 × 1024 × 1024 bytes.
     */
    public static boolean hasEnoughSpace() {
        // 20 MB
        return hasAvailableSpace(LocalPathManager.getInstance().getRootPath(), 20971520L);
    }

    /**
     * Check the space available under path
     *
     * @param destination path on the file system
     * @param size        required free space
     * @return true if at least the required space is available on the file system
     */
    private static boolean hasAvailableSpace(String destination, long size) {
        boolean result;
        // StatFs.getAvailableBytes exists only from API 18 (JELLY_BEAN_MR2), so older devices go
        // through AvailableSpaceStatFs instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            result = new AvailableSpaceStatFs(destination).getAvailableBytes() >= size;
        } else {
            result = new StatFs(destination).getAvailableBytes() >= size;
        }
        return result;
    }

    /**
     * Writes only the bytes actually read on each pass until read returns -1. For example, a
     * 5000-byte input is written as 2048, 2048 and 904 bytes. Neither stream is closed here, so
     * the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[2048];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    public static void saveBitmap(String savePath, Bitmap bitmap, Bitmap.CompressFormat format) {
        File targetFilePath = new File(savePath);
        FileOutputStream out;
        try {
            out = new FileOutputStream(targetFilePath);
            // The quality value 80 affects JPEG output only, because PNG is lossless and ignores
            // it.
            bitmap.compress(format, 80, out);
            out.close();
        } catch (IOException e) {
            com.c.a.d.a(e);
        }
    }

    /**
     * Returns true if something already exists at the path or if mkdirs created it, including any
     * missing parents. Returns false only when creation fails.
     */
    public static boolean ensureDirectory(String dirPath) {
        File dir = new File(dirPath);
        boolean exist = true;
        if (!dir.exists()) {
            exist = dir.mkdirs();
        }
        return exist;
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteRecursively(String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            deleteTree(dir);
        }
    }

    /**
     * Works depth-first, deleting children before their directory, because File.delete fails on a
     * non-empty directory.
     */
    private static void deleteTree(File item) {
        if (item.isDirectory()) {
            for (File child : item.listFiles()) {
                deleteTree(child);
            }
        }
        item.delete();
    }
}
