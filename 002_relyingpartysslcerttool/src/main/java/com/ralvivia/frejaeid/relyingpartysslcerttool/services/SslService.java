/*
 * Checks that a PKCS12 keystore can open a TLS connection to the Freja eID service. It loads the
 * keystore and finds the self-signed root in the client key's chain. It writes that root as a PEM
 * file in the working directory and builds an authentication client from the keystore and that
 * file. It then sends one authentication request to the test or production environment. Keystore,
 * I/O and service failures are turned into SslServiceException, and the temporary PEM file is
 * deleted whatever the outcome.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.services;

import com.ralvivia.frejaeid.client.beans.authentication.init.InitiateAuthenticationRequest;
import com.ralvivia.frejaeid.client.beans.general.SslSettings;
import com.ralvivia.frejaeid.client.client.api.AuthenticationClientApi;
import com.ralvivia.frejaeid.client.client.impl.AuthenticationClient;
import com.ralvivia.frejaeid.client.enums.FrejaEidErrorCode;
import com.ralvivia.frejaeid.client.enums.FrejaEnvironment;
import com.ralvivia.frejaeid.client.exceptions.FrejaEidClientInternalException;
import com.ralvivia.frejaeid.client.exceptions.FrejaEidException;
import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.SslServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.bouncycastle.util.io.pem.PemWriter;

public class SslService {

    private static final String KEYSTORE_TYPE = "PKCS12";
    /**
     * A relative name, so the PEM file is created in, read from and deleted from the process
     * working directory.
     */
    private static final String CERTIFICATE_TEMP_NAME = "TestConnectionCertificate.cer";
    private static final String EMAIL_TEST = "rp-tool@check.example";
    /**
     * The keystore must hold its client key under exactly this alias, or the check fails before
     * any network call.
     */
    private static final String CHAIN_ALIAS = "freja_eid_client_ssl_key";

    private final boolean isTestServer;

    public SslService(boolean isTestServer) {
        this.isTestServer = isTestServer;
    }

    public void testConnection(String keyStoreFileName, String keyStorePassword) throws SslServiceException {
        try {
            final KeyStore keystore = KeyStore.getInstance(KEYSTORE_TYPE);

            try (FileInputStream keystoreInputStream = new FileInputStream(keyStoreFileName)) {
                keystore.load(keystoreInputStream, keyStorePassword.toCharArray());
            }

            Certificate[] certificateChain = keystore.getCertificateChain(CHAIN_ALIAS);
            if (certificateChain == null) {
                throw new KeyStoreException("No key entry " + CHAIN_ALIAS + " found");
            }

            X509Certificate rootCertificate = null;

            // The loop walks from the end of the chain because the root is normally the last
            // element. It stops at the first certificate whose issuer equals its subject, that is,
            // a self-signed certificate.
            for (int i = certificateChain.length - 1; i >= 0; i--) {

                final X509Certificate tempCertificate = (X509Certificate) certificateChain[i];

                if (tempCertificate.getIssuerX500Principal()
                        .equals(tempCertificate.getSubjectX500Principal())) {
                    rootCertificate = tempCertificate;
                    break;
                }
            }

            if (rootCertificate == null) {
                throw new KeyStoreException("No root certificate found");
            }

            // The root is written to disk because SslSettings below takes a certificate file name
            // rather than a certificate object.
            createTemporaryCertificate(rootCertificate);

            // The same keystore and password are used for the client key, and the temporary PEM
            // file is used as the server trust certificate.
            final SslSettings settings = SslSettings.create(keyStoreFileName, keyStorePassword, CERTIFICATE_TEMP_NAME);

            final FrejaEnvironment environment = isTestServer ? FrejaEnvironment.TEST : FrejaEnvironment.PRODUCTION;

            final AuthenticationClientApi frejaEidApi = AuthenticationClient
                    .create(settings, environment)
                    .build();

            // The request uses a fixed placeholder e-mail. Only the TLS handshake and the
            // service's answer matter here, not a real user.
            final InitiateAuthenticationRequest request = InitiateAuthenticationRequest.createDefaultWithEmail(EMAIL_TEST);

            // If no exception is thrown, the connection counts as working and the method returns
            // normally.
            frejaEidApi.initiate(request);

        } catch (CertificateException | KeyStoreException | FileNotFoundException | NoSuchAlgorithmException ex) {
            // FileNotFoundException is caught here before the IOException branch, so a missing
            // keystore file gets this message and not the permission message.
            throw new SslServiceException("Can't read your keystore. " + ex.getMessage(), ex);
        } catch (FrejaEidException | FrejaEidClientInternalException ex) {
            // An unknown relying party answer still proves that the SSL connection works
            if (ex instanceof FrejaEidException) {
                FrejaEidException frejaEidException = (FrejaEidException) ex;
                if (frejaEidException.getErrorCode() != FrejaEidErrorCode.UNKNOWN_RELYING_PARTY.getCode()) {
                    throw new SslServiceException(ex.getMessage(), ex);
                }
            } else {
                throw new SslServiceException("SSL Service - ERROR.\n" + ex.getMessage(), ex);
            }
        } catch (IOException ex) {
            // Any other I/O failure, including a wrong keystore password reported by
            // KeyStore.load, ends up in this branch.
            throw new SslServiceException("Can't read your keystore. Don't have read/write permission.", ex);
        } finally {
            final File file = new File(CERTIFICATE_TEMP_NAME);
            // This runs even when the file was never written. In that case delete simply returns
            // false, and its result is ignored.
            file.delete();
        }
    }

    private void createTemporaryCertificate(final X509Certificate certificate) throws IOException {
        final StringWriter stringWriter = new StringWriter();

        // The PEM text is built in memory first and then written as UTF-8 bytes. Both streams are
        // closed on exit, even on failure.
        try (final PemWriter writer = new PemWriter(stringWriter);
                FileOutputStream fos = new FileOutputStream(CERTIFICATE_TEMP_NAME)) {
            writer.writeObject(new JcaMiscPEMGenerator(certificate));
            writer.flush();
            fos.write(stringWriter.toString()
                    .getBytes(StandardCharsets.UTF_8));
            fos.flush();
        }
    }
}
