/*
 * A static helper that lets Java callers test a possibly null collection in one call, without a
 * separate null check.
 */
package li.etc.skycommons.util;

import androidx.annotation.Nullable;

import java.util.Collection;

public final class CollectionUtils {

    /**
     * True for null or no elements.
     */
    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
