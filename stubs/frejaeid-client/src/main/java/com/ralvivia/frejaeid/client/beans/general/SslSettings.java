package com.ralvivia.frejaeid.client.beans.general;

import com.ralvivia.frejaeid.client.exceptions.FrejaEidClientInternalException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the relying-party client library: the TLS context of the client, with the client
 * key of a PKCS12 keystore (the key password is the keystore password) and one trusted server
 * certificate read from a PEM or DER file.
 */
public class SslSettings {

    private static final String KEYSTORE_TYPE = "PKCS12";

    private final SSLContext sslContext;

    private SslSettings(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public static SslSettings create(String keystorePath, String keystorePassword, String serverCertificatePath)
            throws FrejaEidClientInternalException {
        try (InputStream keystoreStream = new FileInputStream(keystorePath);
                InputStream certificateStream = new FileInputStream(serverCertificatePath)) {
            final KeyStore keystore = KeyStore.getInstance(KEYSTORE_TYPE);
            keystore.load(keystoreStream, keystorePassword.toCharArray());
            final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keystore, keystorePassword.toCharArray());

            final KeyStore truststore = KeyStore.getInstance(KEYSTORE_TYPE);
            truststore.load(null, null);
            truststore.setCertificateEntry("server", CertificateFactory.getInstance("X.509")
                    .generateCertificate(certificateStream));
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(truststore);

            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
            return new SslSettings(context);
        } catch (IOException | GeneralSecurityException ex) {
            throw new FrejaEidClientInternalException("Can't load the SSL settings. " + ex.getMessage(), ex);
        }
    }

    public SSLContext getSslContext() {
        return sslContext;
    }
}
