package com.ralvivia.frejaeid.relyingpartysslcerttool.services;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivia.frejaeid.client.server.RelyingPartyApiServer;
import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.SslServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyStore;
import java.util.Collections;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The connection test against the API server stand-in. The servers' certificates come from the
 * same CA as the keystores; the second server trusts only another CA.
 */
public class SslServiceTest {

    private static final String TEST_URL = "frejaeid.test.url";
    private static final String PRODUCTION_URL = "frejaeid.production.url";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Pki ca;
    private static Pki otherCa;
    private static RelyingPartyApiServer server;
    private static RelyingPartyApiServer serverTrustingOtherCa;

    @BeforeClass
    public static void startServers() throws Exception {
        ca = new Pki("CN=Test CA");
        otherCa = new Pki("CN=Other CA");
        KeyPair serverKeys = Pki.rsa();
        File key = Pki.writeKey(folder.newFile("server.key"), serverKeys.getPrivate());
        File certificate = Pki.writePem(folder.newFile("server.pem"),
                ca.issue(new X500Name("CN=localhost"), serverKeys.getPublic(), false, "localhost"));
        File caFile = Pki.writePem(folder.newFile("ca.pem"), ca.certificate);
        File otherCaFile = Pki.writePem(folder.newFile("other-ca.pem"), otherCa.certificate);
        server = RelyingPartyApiServer.start(0, key.toPath(), certificate.toPath(), caFile.toPath(),
                Collections.singletonList("C=SE, O=Known, OID.2.5.4.97=556677-8888"));
        serverTrustingOtherCa = RelyingPartyApiServer.start(0, key.toPath(), certificate.toPath(), otherCaFile.toPath(),
                Collections.emptyList());
    }

    @AfterClass
    public static void stopServers() {
        server.stop();
        serverTrustingOtherCa.stop();
        System.clearProperty(TEST_URL);
        System.clearProperty(PRODUCTION_URL);
    }

    /** The environment chosen for the session decides which server the test reaches. */
    @Test
    public void chosenEnvironmentDecidesTheServer() throws Exception {
        File keystore = ca.toolKeystore(folder.newFolder(), "Known");
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(TEST_URL, url(server.getPort()));
        System.setProperty(PRODUCTION_URL, url(closedPort));
        new SslService(true).testConnection(keystore.getPath(), Pki.PASSWORD);
        assertFails(new SslService(false), keystore, Pki.PASSWORD, "localhost:" + closedPort);
    }

    /** As TestConnectionWindow runs it, with a keystore the tool made for a known relying party. */
    @Test
    public void connectsWithProcessedKeystore() throws Exception {
        System.setProperty(TEST_URL, url(server.getPort()));
        new SslService(true).testConnection(ca.toolKeystore(folder.newFolder(), "Known").getPath(), Pki.PASSWORD);
    }

    @Test
    public void unknownRelyingPartyCountsAsSuccess() throws Exception {
        System.setProperty(TEST_URL, url(server.getPort()));
        new SslService(true).testConnection(ca.toolKeystore(folder.newFolder(), "Unknown").getPath(), Pki.PASSWORD);
    }

    @Test
    public void failsOnUntrustedServerOrKeystore() throws Exception {
        SslService sslService = new SslService(true);
        File keystore = ca.toolKeystore(folder.newFolder(), "Known");
        System.setProperty(TEST_URL, url(server.getPort()));
        // The keystore's root is the other CA, which did not sign the server's certificate.
        assertFails(sslService, otherCa.toolKeystore(folder.newFolder(), "Known"), Pki.PASSWORD, "PKIX path building failed");
        // Before the response is processed, the keystore's only root is its own self-signed certificate.
        File unprocessed = folder.newFolder();
        new CryptoService().runCryptoGenerator(Pki.form(unprocessed, "Known", "", ""));
        assertFails(sslService, new File(unprocessed, "Known_keystore.pfx"), Pki.PASSWORD, "PKIX path building failed");
        assertFails(sslService, keystore, "wrong", "Can't read your keystore.");
        // The same key pair under another alias than the tool's
        KeyStore otherAlias = KeyStore.getInstance(CryptoService.KEYSTORE_TYPE);
        char[] password = Pki.PASSWORD.toCharArray();
        try (FileInputStream in = new FileInputStream(keystore)) {
            otherAlias.load(in, password);
        }
        otherAlias.setKeyEntry("other", otherAlias.getKey(CryptoService.KEY_ALIAS, password), password,
                otherAlias.getCertificateChain(CryptoService.KEY_ALIAS));
        otherAlias.deleteEntry(CryptoService.KEY_ALIAS);
        File otherAliasFile = folder.newFile("other-alias.pfx");
        try (FileOutputStream out = new FileOutputStream(otherAliasFile)) {
            otherAlias.store(out, password);
        }
        assertFails(sslService, otherAliasFile, Pki.PASSWORD, "Can't read your keystore.");

        System.setProperty(TEST_URL, url(serverTrustingOtherCa.getPort()));
        assertFails(sslService, keystore, Pki.PASSWORD, "SSL Service - ERROR.");
    }

    private static String url(int port) {
        return "https://localhost:" + port;
    }

    private static void assertFails(SslService sslService, File keystore, String password, String messagePart) {
        try {
            sslService.testConnection(keystore.getPath(), password);
            fail("Connection test passed with " + keystore);
        } catch (SslServiceException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith("Can't connect to the server. Reason:\n")
                    && ex.getMessage().contains(messagePart));
        }
    }
}
