/*
 * Supplies TLS sockets from an SSLContext that is initialised with one X509TrustManager. That
 * trust manager comes from a truststore stream and password, from a Context through
 * TrustManagerUtil, or from the caller directly. Every createSocket overload ends in one of two
 * methods that create the socket, run configureSocket on it, and record it with a copy of its
 * enabled suites. getInstance keeps one shared factory, built lazily under a lock and rebuilt
 * while its SSLContext is missing.
 */
package com.huawei.secure.android.common.ssl;

import android.content.Context;

import com.huawei.secure.android.common.ssl.util.ArrayUtil;
import com.huawei.secure.android.common.ssl.util.ContextUtil;
import com.huawei.secure.android.common.ssl.util.SslLogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * Tls socket factory
 *
 */
public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Neither verifier is applied anywhere in this class; they are only exposed as constants.
     */
    @Deprecated
    public static final X509HostnameVerifier BROWSER_COMPAT_HOSTNAME_VERIFIER = new BrowserCompatHostnameVerifier();

    @Deprecated
    public static final X509HostnameVerifier STRICT_HOSTNAME_VERIFIER = new StrictHostnameVerifier();

    private static final String TAG = TlsSocketFactory.class.getSimpleName();
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully published instance.
     */
    private static volatile TlsSocketFactory instance = null;
    private           SSLContext     sslContext   = null;
    /**
     * Every SSL socket created overwrites this field, so it and supportedCipherSuites describe
     * only the most recent socket.
     */
    private           SSLSocket      sslSocket    = null;

    /**
     * When these are non-empty they replace the defaults in configureSocket, and allowedProtocols
     * takes precedence over allowedCipherSuites.
     */
    private String[] enabledProtocols;
    private String[] allowedProtocols;
    private String[] allowedCipherSuites;

    private Context context;
    private X509TrustManager trustManager;

    /**
     * Stays null until the first SSL socket is made, which is why getSupportedCipherSuites falls
     * back to an empty array.
     */
    private String[] supportedCipherSuites;

    /**
     *
     * Tls socket factory
     *
     * @param inputStream trustStore file inputStream
     * @param passWord trustStore password
     * @throws IOException              Signals that an I/O exception has
     *                                  occurred.
     * @throws NoSuchAlgorithmException No such algorithm exception
     * @throws CertificateException     Certificate exception
     * @throws KeyStoreException        Key store exception
     * @throws KeyManagementException   Key management exception
     */
    public TlsSocketFactory(final InputStream inputStream, final String passWord) throws IOException, NoSuchAlgorithmException, CertificateException,
            KeyStoreException, KeyManagementException, IllegalArgumentException {
        sslContext = SSLUtil.createSSLContext();

        // Any failure loading the truststore propagates, so no factory exists without its trust
        // manager.
        trustManager = new KeyStoreTrustManager(inputStream, passWord);
        // Init must happen before createSocket calls getSocketFactory. The null key managers mean
        // no client certificate is offered, and the null SecureRandom selects the default one.
        sslContext.init(null, new X509TrustManager[] {trustManager}, null);
    }

    /**
     * Gets instance .
     *
     * @param context the context
     * @return the instance
     * @throws IOException              the io exception
     * @throws NoSuchAlgorithmException the no such algorithm exception
     * @throws CertificateException     the certificate exception
     * @throws KeyStoreException        the key store exception
     * @throws IllegalAccessException   the illegal access exception
     * @throws KeyManagementException   the key management exception
     */
    public static TlsSocketFactory getInstance(final Context context)
            throws IOException, NoSuchAlgorithmException, CertificateException,
            KeyStoreException, IllegalAccessException, KeyManagementException, IllegalArgumentException {
        long systime = System.currentTimeMillis();
        // Runs on every call, before the instance check, so the shared context is updated even
        // when the singleton already exists.
        ContextUtil.setContext(context);
        // Double-checked locking: the unlocked test skips the monitor once a built instance
        // exists, and the repeat test under the lock stops concurrent callers from each building
        // one.
        if (TlsSocketFactory.instance == null || TlsSocketFactory.instance.sslContext == null) {
            synchronized (TlsSocketFactory.class) {
                if (TlsSocketFactory.instance == null || TlsSocketFactory.instance.sslContext == null) {
                    // The first valid context passed wins; an instance built with a null context
                    // has no sslContext and is rebuilt on a later call.
                    TlsSocketFactory.instance = new TlsSocketFactory(context);
                }
            }

        }
        // Supplies a context to an existing instance that has none. A null argument leaves the
        // instance untouched, which also keeps setContext from dereferencing null.
        if (TlsSocketFactory.instance.context == null && context != null) {
            TlsSocketFactory.instance.setContext(context);
        }
        new StringBuilder("getInstance: cost : ").append((System.currentTimeMillis() - systime))
                .append(" ms");

        return instance;
    }

    private void setContext(final Context context) {
        // Stores the application-wide context, not the component that was passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        SslLogUtil.log(TAG);
        // Connects through the initialised context's factory, and the socket is configured before
        // it is returned.
        Socket socket = sslContext.getSocketFactory().createSocket(host, port);

        if (socket instanceof SSLSocket) {
            configureSocket(socket);
            sslSocket = (SSLSocket) socket;
            supportedCipherSuites = sslSocket.getEnabledCipherSuites().clone();
        }

        return socket;
    }

    /**
     * Gets context.
     *
     * @return the context
     */
    public Context getContext() {
        return this.context;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        if (this.supportedCipherSuites != null) {
            // Returns the stored array itself, not a copy.
            return this.supportedCipherSuites;
        } else {
            return new String[0];
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Always empty, whatever configureSocket enables.
        return new String[0];
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port) throws IOException {
        // Goes through the host-address string, so every InetAddress overload reaches the same
        // configured path.
        return this.createSocket(address.getHostAddress(), port);
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort)
            throws IOException, UnknownHostException {
        // localAddress and localPort are ignored, and the socket is made as in the two-argument
        // form.
        return this.createSocket(host, port);
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort)
            throws IOException {
        return this.createSocket(address.getHostAddress(), port);
    }

    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose)
            throws IOException {
        SslLogUtil.log(TAG);
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        Socket socket_ = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);

        if (socket_ instanceof SSLSocket) {
            configureSocket(socket_);
            sslSocket = (SSLSocket) socket_;
            supportedCipherSuites = sslSocket.getEnabledCipherSuites().clone();
        }

        return socket_;
    }

    /**
     * Which branches run depends on which of the three arrays are non-empty, and a default is
     * applied for any part left unset. With all three arrays empty, default protocols and then
     * default cipher suites are applied. With only enabledProtocols set, those protocols are
     * applied and then the default cipher suites. The casts rely on both callers checking
     * instanceof SSLSocket first.
     */
    private void configureSocket(final Socket socket) {
        boolean customerProtocol = false;
        boolean customerCipher = false;
        if (!ArrayUtil.isEmpty(enabledProtocols)) {
            SslLogUtil.log(TAG);
            SSLUtil.setEnabledProtocols((SSLSocket) socket, enabledProtocols);
            customerProtocol = true;
        }
        if (!ArrayUtil.isEmpty(allowedProtocols) || !ArrayUtil.isEmpty(allowedCipherSuites)) {
            SslLogUtil.log(TAG);
            // Default protocols go on first. Then setAllowedProtocols is applied, or
            // setAllowedCipherSuites when allowedProtocols is empty.
            SSLUtil.applyDefaultProtocols((SSLSocket) socket);
            if (!ArrayUtil.isEmpty(allowedProtocols)) {
                SSLUtil.setAllowedProtocols((SSLSocket) socket, allowedProtocols);
            } else {
                SSLUtil.setAllowedCipherSuites((SSLSocket) socket, allowedCipherSuites);
            }
            customerCipher = true;
        }

        if (!customerProtocol) {
            SslLogUtil.log(TAG);
            SSLUtil.applyDefaultProtocols((SSLSocket) socket);

        }
        if (!customerCipher) {
            SslLogUtil.log(TAG);
            SSLUtil.applyDefaultCipherSuites((SSLSocket) socket);
        }
    }

    private TlsSocketFactory(final Context context)
            throws NoSuchAlgorithmException, CertificateException,
            KeyStoreException, IOException, KeyManagementException {
        // With no context the factory has no SSLContext, which getInstance treats as unbuilt and
        // replaces on its next call.
        if (context == null) {
            SslLogUtil.log(TAG);
            return;
        }
        setContext(context);
        sslContext = SSLUtil.createSSLContext();

        // createTrustManager receives the caller's context, and setContext has already stored its
        // application context.
        trustManager = TrustManagerUtil.createTrustManager(context);
        sslContext.init(null, new X509TrustManager[] {trustManager}, null);
    }

    /**
     * Uses the caller's trust manager as given. This factory is separate from the getInstance
     * singleton, and its context stays null.
     */
    public TlsSocketFactory(X509TrustManager trustManager) throws NoSuchAlgorithmException, KeyManagementException, IllegalArgumentException
    {
        this.sslContext = SSLUtil.createSSLContext();
        this.trustManager = trustManager;
        sslContext.init(null, new X509TrustManager[] {this.trustManager}, null);
    }
}
