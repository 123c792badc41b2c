/*
 * Fills byte arrays with random data, either straight from a platform SecureRandom or, on the
 * BouncyCastle path, from an AES-based CTR DRBG seeded by that SecureRandom. On API level 26 and
 * up the platform source is getInstanceStrong, and below that it is SHA1PRNG. A failure to obtain
 * a generator yields an empty array, not an exception.
 */
package com.huawei.secure.android.common.crypto;

import android.os.Build;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.prng.SP800SecureRandomBuilder;

/**
 * Random byte generation.
 *
 */
public final class RandomUtil {
    /**
     * Starts true and is cleared after the first BouncyCastle failure is logged, so later failures
     * in that branch log nothing.
     */
    private static boolean shouldLogBcError = true;
    private static boolean useBouncyCastle = false;

    /**
     * 生成指定长度的随机数
     *
     * @param llen 随机数长度
     * @return 随机数的字节数组
     */
    public static byte[] generateRandomBytes(final int llen) {
        if (!useBouncyCastle) {
            byte[] rand = new byte[llen];
            try {
                SecureRandom random;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    random = SecureRandom.getInstanceStrong();
                }else {
                    random = SecureRandom.getInstance("SHA1PRNG");
                }

                random.nextBytes(rand);
            } catch (NoSuchAlgorithmException e) {
                // Callers get a zero-length array instead of llen bytes when no algorithm is
                // available, so the length must be checked.
                return new byte[0];
            }
            return rand;
        } else {
            SecureRandom nativeRandom = createBcSecureRandom();
            if (nativeRandom == null) {
                return new byte[0];
            } else {
                byte[] rand = new byte[llen];
                nativeRandom.nextBytes(rand);
                return rand;
            }
        }
    }

    private static SecureRandom createBcSecureRandom() {
        SecureRandom random = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                random = SecureRandom.getInstanceStrong();
            }else {
                random = SecureRandom.getInstance("SHA1PRNG");
            }
            AESEngine engine = new AESEngine();
            // The 32-byte DRBG nonce is drawn from the same platform generator that supplies its
            // entropy.
            byte[] nonce = new byte[32];
            random.nextBytes(nonce);
            SP800SecureRandomBuilder sp800SecureRandomBuilder = new SP800SecureRandomBuilder(random, true)
                    .setEntropyBitsRequired(384);
            // Builds a CTR DRBG over AES with a 256-bit key size and the nonce above, with the
            // DRBG prediction-resistance flag false, and 384 bits of entropy required from the
            // source.
            return sp800SecureRandomBuilder.buildCTR(engine, 256, nonce, false);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.formatMessage("EncryptUtil");
        } catch (Throwable e) {
            // Catching Throwable also covers BouncyCastle classes that are absent at run time. On
            // any failure the method returns whatever the platform generator step produced.
            if (shouldLogBcError) {
                "exception : ".concat(String.valueOf(e.getMessage())).concat(" , you should implementation bcprov-jdk15on library");
                LogUtil.formatMessage("EncryptUtil");
                shouldLogBcError = false;
            }
        }
        // falls back to the plain SecureRandom (or null) when the DRBG could not be built
        return random;
    }
}
