package com.alvobex.stubs;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * TLS for the stand-ins that answer at the https addresses the code names (push-china.example,
 * push-global.example, stream.example, api.broker.example): a self-signed certificate made here
 * with keytool (src/test/resources/standin.p12). The test JVM maps those names to loopback
 * addresses (src/test/resources/hosts, -Djdk.net.hosts.file) and trusts the certificate
 * (standin-trust.p12, -Djavax.net.ssl.trustStore), both set in the pom's surefire argLine.
 */
public final class StandInTls {
    private static final char[] PASSWORD = "standin".toCharArray();

    /** A server-side context holding the stand-ins' certificate and key. */
    public static SSLContext serverContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandInTls.class.getResourceAsStream("/standin.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
