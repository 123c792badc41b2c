package com.huawei.secure.android.common.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Load local truststore
 *
 */
public final class KeyStoreTrustManager extends BaseKeyStoreTrustManager {
    /**
     * Instantiates a new Key store trust manager.
     *
     * @param in       the in
     * @param password the password
     * @throws CertificateException     the certificate exception
     * @throws NoSuchAlgorithmException the no such algorithm exception
     * @throws KeyStoreException        the key store exception
     * @throws IOException              the io exception
     * @throws IllegalArgumentException the illegal argument exception
     */
    public KeyStoreTrustManager(
            final InputStream in, final String password)
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException,
            IOException, IllegalArgumentException {
        // Loading and validation of the stream and password happen in the superclass, which is
        // where the declared exceptions come from.
        super(in, password);

    }
}
