package com.huawei.secure.android.common.crypto;

import android.os.Build;

import com.huawei.secure.android.common.crypto.kdf.KeyDerivationUtil;

/**
 * Derives key material from three hex-encoded parts and a random salt.
 *
 */
public final class BaseKeyUtil {
    private static final String TAG = "BaseKeyUtil";

    /**
     * derive key
     *
     * @param abPart first hex-encoded part
     * @param bbPart second hex-encoded part
     * @param cbPart third hex-encoded part
     * @param rand  rand key array
     * @param supportPbkdf2 selects the derivation variant; below API level 26 the true variant yields an empty array
     * @return return derive key byte[]
     */
    public static byte[] deriveKey(final String abPart, final String bbPart, final String cbPart,
                                   final byte[] rand, final boolean supportPbkdf2) {
        byte[] a = HexUtil.hexStringToBytes(abPart);
        byte[] b = HexUtil.hexStringToBytes(bbPart);
        byte[] c = HexUtil.hexStringToBytes(cbPart);

        int lenA = a.length;
        int lenB = b.length;
        int lenC = c.length;

        // The shortest of the three decoded parts sets the key length, so longer parts are
        // silently truncated.
        int len = lenA < lenB ? lenA : lenB;
        len = len <= lenC ? len : lenC;
        // Uses non-short-circuit | so both checks always run; either the key or the salt under 16
        // bytes (128 bits) is rejected.
        if ((len < 16) | (rand.length < 16)) {
            throw new IllegalArgumentException("key length must be more than 128bit.");
        }
        char[] key = new char[len];

        for (int i = 0; i < len; i++) {
            // Each key char is the XOR of the three parts at the same index; the sign-extended
            // byte becomes a char, so negative bytes map to values near 0xFFFF.
            key[i] = (char) (a[i] ^ b[i] ^ c[i]);
        }

        if (supportPbkdf2) {
            LogUtil.formatMessage(TAG);
            byte[] empty = new byte[0];
            // Below API level 26 the true variant never derives and returns a zero-length array,
            // which callers must check for.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                LogUtil.formatMessage(KeyDerivationUtil.TAG);
                return empty;
            }
            // The final argument only selects the variant inside KeyDerivationUtil; 128 is passed
            // in both branches.
            return KeyDerivationUtil.derive(key, rand, 128, true);
        } else {
            LogUtil.formatMessage(TAG);
            return KeyDerivationUtil.derive(key, rand, 128, false);
        }
    }

}
