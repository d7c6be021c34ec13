/*
 * Sums file sizes, recursing into directories, deletes cached files, and formats byte counts for
 * display.
 */
package cn.midaria.util;

import java.io.File;
import java.util.Locale;

/**
 * 缓存文件的大小统计和清理
 */
public class FileUtils {

    public static long getFileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0L;
    }

    public static long getDirSize(File dir) {
        long size = 0L;
        // listFiles gives null for a null, missing or non-directory path, so such a path counts as
        // 0.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += child.isDirectory() ? getDirSize(child) : getFileSize(child);
            }
        }
        return size;
    }

    /** 删除文件；目录只清空其中内容，目录本身保留 */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A subdirectory is emptied first so that child.delete can remove it; only the top
                // directory survives.
                deleteFile(child.getPath());
                child.delete();
            }
        } else {
            // Reached for a plain file or a missing path; a failed delete is silent.
            file.delete();
        }
    }

    /** 如 512 => "512B"，1536 => "1.50KB" */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides until the value is below 1024 or the unit is TB: 5242880 gives 5120 KB, then
        // "5.00MB". Larger sizes stay in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the dot as the decimal separator.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
