package com.huawei.secure.android.common.crypto;

import android.os.Build;

/**
 * 秘钥生成类
 *
 */
public final class RootKeyUtil {
    private static final String TAG = "RootKeyUtil";

    private byte[] rootKey = null;

    /**
     * Get root key byte [ ].
     *
     * @return the byte [ ]
     */
    public byte[] getRootKey() {
        // Throws NullPointerException if called before generateRootKey; returns a copy so callers
        // cannot change the stored key.
        return rootKey.clone();
    }

    /**
     * Generate root key
     *
     * @param partOne a
     * @param mixedPart b
     * @param partThree c
     * @param rand       随机数
     */
    public void generateRootKey(final String partOne, final String mixedPart,
                                final String partThree, final byte[] rand) {
        // Selects the false variant below API level 26 and the true one from 26 on, so this path
        // never gets the empty array BaseKeyUtil returns for true on older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LogUtil.formatMessage(TAG);
            rootKey = BaseKeyUtil.deriveKey(partOne, mixedPart, partThree, rand, false);
        } else {
            LogUtil.formatMessage(TAG);
            rootKey = BaseKeyUtil.deriveKey(partOne, mixedPart, partThree, rand, true);
        }
    }

}
