/*
 * Puts an SSLContext behind the Apache HTTP SSLSocketFactory type, so both socket-creating methods
 * use that context's socket factory rather than the parent's. One constructor builds a TLS context
 * from a given KeyStore's trust managers; the other takes a ready-made context.
 */
package com.sytetix.lib.utility;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory {
    /**
     * This initializer runs right after the super call in either constructor, so a TLS context
     * always exists; the SSLContext constructor then replaces it.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public CustomSSLSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // A null or empty truststore initializes the factory with null, which makes JSSE fall back
        // to the platform's default trust store.
        tmf.init(truststore != null && truststore.size() > 0 ? truststore : null);
        TrustManager[] tms = tmf.getTrustManagers();

        sslContext.init(null, tms, null);
    }

    public CustomSSLSocketFactory(SSLContext context)
            throws KeyManagementException, NoSuchAlgorithmException,
            KeyStoreException, UnrecoverableKeyException {
        super((KeyStore) null);
        sslContext = context;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException, UnknownHostException {
        return sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

}
