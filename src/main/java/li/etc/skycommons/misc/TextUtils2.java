/*
 * Null-tolerant String helpers built on android.text.TextUtils and a regex replace.
 */
package li.etc.skycommons.misc;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TextUtils2 {

    /**
     * Equal contents; two nulls are equal.
     */
    public static boolean isEqual(@Nullable CharSequence a, @Nullable CharSequence b) {
        // TextUtils.equals compares characters, so a String and a StringBuilder with the same text
        // are equal.
        return TextUtils.equals(a, b);
    }

    /**
     * The text on one line: each run of line breaks becomes one space; null gives "".
     */
    @NonNull
    public static String toSingleLine(@Nullable String text) {
        if (text == null) return "";
        return text.replaceAll("[\\r\\n]+", " ");
    }
}
