/*
 * Reports free space on external storage and decides whether that storage is usable. It also
 * creates a chain of directories one level at a time and then creates a file inside them.
 */
package com.dravario.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class ExternalStorageUtils {

    public static final String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "luckyclub" + File.separator + "Cache";

    private static ExternalStorageUtils instance = null;

    public static int getAvailableSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double availableBlocks = stat.getAvailableBlocks();
        long bytesPerBlock = stat.getBlockSize();
        // The block count is a double so the product cannot overflow int; e.g. 10000 blocks of
        // 4096 bytes is 40,960,000 bytes, which divides by 1048576 to 39.06 and truncates to 39.
        return (int) (availableBlocks * bytesPerBlock / 1048576);
    }

    public static boolean isSdCardAvailable() {
        // Needs the media mounted and at least 5 MB free.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && getAvailableSpaceMb() >= 5;
    }

    /**
     * 逐级创建目录
     */
    public static File createDirectories(String path) {
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            // For "a/b" this creates "a/" and then "a/b/", skipping levels that exist; it returns
            // the File for the last level, or the original File if the whole path already existed.
            String[] children = path.split(File.separator);
            StringBuilder sb = new StringBuilder();
            for (String child : children) {
                sb.append(child).append(File.separator);
                dirFile = new File(sb.toString());
                if (!dirFile.exists()) {
                    dirFile.mkdir();
                }
            }
        }
        return dirFile;
    }

    /**
     * 创建文件
     */
    public static File createFile(String filePath, String fileName) throws Exception {
        // 创建目录
        createDirectories(filePath);
        File file = new File(filePath + File.separator + fileName);
        // 创建文件
        if (!file.exists() && !file.createNewFile()) {
            throw new Exception("create file failed");
        }
        return file;
    }
}
