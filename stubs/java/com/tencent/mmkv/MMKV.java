// Stand-in for Tencent MMKV (com.tencent.mmkv.MMKV). The served AAR keeps its store in a native
// library that cannot load on the JVM, so this one keeps each store as a properties file under
// <files dir>/mmkv/, rewritten on every change. Only the members the app calls.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {

    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static File rootDir;
    private static MMKV defaultInstance;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** No native library to load here, so the loader is not called. */
    public static synchronized String initialize(Context context, LibLoader loader) {
        rootDir = new File(context.getFilesDir(), "mmkv");
        rootDir.mkdirs();
        defaultInstance = null;
        return rootDir.getAbsolutePath();
    }

    /** Null until initialize has run, as with the real library. */
    public static synchronized MMKV defaultMMKV() {
        // Gives null before initialize in this stub, unlike MMKV, which throws an
        // IllegalStateException then.
        if (rootDir == null) {
            return null;
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(new File(rootDir, "mmkv.default"));
        }
        return defaultInstance;
    }

    public MMKV putString(String key, String value) {
        return put(key, value);
    }

    public String getString(String key, String defValue) {
        synchronized (values) {
            return values.getProperty(key, defValue);
        }
    }

    public MMKV putInt(String key, int value) {
        return put(key, Integer.toString(value));
    }

    public int getInt(String key, int defValue) {
        String value = getString(key, null);
        try {
            return value == null ? defValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public MMKV putLong(String key, long value) {
        return put(key, Long.toString(value));
    }

    public long getLong(String key, long defValue) {
        String value = getString(key, null);
        try {
            return value == null ? defValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public MMKV putBoolean(String key, boolean value) {
        return put(key, Boolean.toString(value));
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, null);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public void removeValueForKey(String key) {
        put(key, null);
    }

    private MMKV put(String key, String value) {
        synchronized (values) {
            if (value == null) {
                values.remove(key);
            } else {
                values.setProperty(key, value);
            }
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                values.store(out, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return this;
    }
}
