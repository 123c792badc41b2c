/*
 * Reads an integer system property by reflectively calling SystemProperties.getInt with default 0,
 * so missing keys and reflection failures both return 0.
 */
package li.etc.skycommons.os;

import java.lang.reflect.Method;

public final class SystemProps {

    public static int getIntProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method mGet = c.getMethod("getInt", String.class, int.class);
            Object response = mGet.invoke(c, key, 0);
            if (response != null) {
                return (Integer) response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
