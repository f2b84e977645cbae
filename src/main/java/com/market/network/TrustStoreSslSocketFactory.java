/*
 * Apache HttpClient SSL socket factory that builds its sockets from its own TLS SSLContext, whose
 * trust managers come from the given trust store. The constructor must finish initialising
 * sslContext before either createSocket override runs, since both take their socket factory from
 * it.
 */
package com.market.network;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class TrustStoreSslSocketFactory extends SSLSocketFactory {
    /**
     * Created with the object but unusable until init runs in the constructor. getInstance can
     * throw NoSuchAlgorithmException, which the constructor declares.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustStoreSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        // validate server certificates against the given trust store (system default when null)
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);
        // No key managers are given, so no client certificate is offered. A null SecureRandom lets
        // the provider choose its default.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket, such as one tunnelled through a proxy. With
        // autoClose true, closing the TLS socket also closes the underlying one.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Returns an unconnected TLS socket, which the HttpClient connection code connects later.
        return sslContext.getSocketFactory().createSocket();
    }
}
