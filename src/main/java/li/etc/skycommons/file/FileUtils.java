/*
 * Static file helpers for deleting, renaming, sizing, reading and writing files, gunzipping byte
 * arrays and probing content Uris. Most methods catch their own exceptions, print the stack trace
 * and report failure as false or null, so callers must check return values; closeQuietly is the
 * shared cleanup for the stream-based ones.
 */
package li.etc.skycommons.file;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class FileUtils {

    /**
     * Creates an empty .nomedia marker in dir so media scanners skip that folder; an existing
     * marker is kept and creation errors are only logged.
     */
    public static void createNoMediaFile(@NonNull final File dir) {
        final File noMediaFile = new File(dir, ".nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False covers both an absent file and a failed delete, so it alone doesn't say which.
     */
    public static boolean deleteFile(@NonNull File file) {
        try {
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e0) {
            e0.printStackTrace();
        }
        return false;
    }

    /**
     * Children are deleted before their directory, since File.delete only removes empty
     * directories; the first failing child stops the walk with false, keeping earlier deletions. A
     * null or missing path gives false.
     */
    public static boolean deleteRecursively(@Nullable File files) {
        if (files == null || !files.exists()) {
            return false;
        }
        boolean result = false;
        try {
            if (files.isDirectory()) {
                String[] children = files.list();
                if (children != null) {
                    for (String child : children) {
                        result = deleteRecursively(new File(files, child));
                        if (!result) return false;
                    }
                }
            }
            result = files.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean renameFile(@NonNull File file, @NonNull File targetFile) {
        boolean result = false;
        try {
            result = file.renameTo(targetFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Used in finally blocks so a failing close never replaces the method's own result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;

        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    // Return bytes..
    public static long getDirectorySize(File dir) {
        // Sums file lengths recursively, adding for each subdirectory its own entry length plus
        // its contents; a null path or a non-directory gives 0.
        if (dir == null) return 0;
        if (!dir.isDirectory()) return 0;

        long dirSize = 0;
        File[] files = dir.listFiles();

        if (files == null) return dirSize;

        for (File file : files) {
            if (file.isFile()) {
                dirSize += file.length();
            } else if (file.isDirectory()) {
                dirSize += file.length();
                dirSize += getDirectorySize(file);
            }
        }
        return dirSize;
    }

    /**
     * Decompresses a whole gzip array in memory in 8 KB reads; null or empty input, malformed data
     * or a read error all return null.
     */
    private static byte[] gunzip(byte[] raw) {
        if (raw == null || raw.length == 0) return null;

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        ByteArrayInputStream bai = new ByteArrayInputStream(raw);
        try {
            GZIPInputStream gzi = new GZIPInputStream(bai);

            byte[] buf = new byte[8192];
            int read;
            while ((read = gzi.read(buf)) >= 0) {
                bao.write(buf, 0, read);
            }

            byte[] result = bao.toByteArray();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bai);
            closeQuietly(bao);
        }
        return null;
    }

    public static String gunzipToString(byte[] raw) {
        byte[] raw2 = gunzip(raw);
        if (raw2 == null) {
            return null;
        }
        return new String(raw2);
    }

    // Write string to file
    public static boolean writeStringToFile(String data, File targetFile) {
        // Null or empty data returns false without touching the file; otherwise the file is
        // overwritten in the default charset.
        if (TextUtils.isEmpty(data)) return false;

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(targetFile);
            os.write(data.getBytes());
            os.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(os);
        }
        return false;
    }

    // Read file to string
    public static String readFileToString(File targetFile) {
        // Only an absent file gives null. Lines are joined without their separators and trimmed,
        // so "a\nb\n" reads back as "ab"; after a read error the text gathered so far is returned.
        if (!targetFile.exists()) return null;

        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(targetFile));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString().trim();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return builder.toString().trim();
    }

    /**
     * 检查Uri可用性
     *
     * @param resolver ContentResolver
     * @param uri      Target Uri
     * @return True for available, false for not
     */
    public static boolean isUriReadable(@NonNull ContentResolver resolver, @NonNull Uri uri) {
        // Tests readability by actually opening the Uri; a null descriptor or any exception counts
        // as unreadable, and a failed close doesn't change the true result.
        AssetFileDescriptor fd;
        try {
            fd = resolver.openAssetFileDescriptor(uri, "r");
            if (fd == null) return false;
        } catch (Exception e) {
            return false;
        }
        try {
            fd.close();
        } catch (Exception ignored) {
        }
        return true;
    }
}
