/*
 * Gives the Apache HTTP client TLS sockets whose certificate checks use trust managers built from
 * the given KeyStore. Layered sockets wrap an existing connection through that context and then
 * pass through the superclass's host-name verifier. Unconnected sockets come straight from the
 * same context.
 */
package com.bravara.dvblink_common;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustingSocketFactory extends SSLSocketFactory {
    /**
     * Initialized before the constructor body runs. This is why the constructor must declare
     * getInstance's NoSuchAlgorithmException.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustingSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(truststore);

            // Null key managers mean no client certificate is offered; a null SecureRandom lets
            // the provider choose its own.
            sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // The verifier throws an IOException when the certificate does not match host, so a
            // mismatched socket is never returned.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
    }
}
