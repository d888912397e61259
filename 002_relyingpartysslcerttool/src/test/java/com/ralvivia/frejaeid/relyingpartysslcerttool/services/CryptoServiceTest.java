package com.ralvivia.frejaeid.relyingpartysslcerttool.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivia.frejaeid.relyingpartysslcerttool.InputForm;
import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.CryptoServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.zip.ZipInputStream;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CryptoServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CryptoService cryptoService = new CryptoService();

    /** As CsrGenerationWindow's worker runs it: keystore and CSR, CSR zipped, loose CSR deleted. */
    @Test
    public void generatesKeystoreAndZippedCsr() throws Exception {
        File out = folder.newFolder("out");
        InputForm form = Pki.form(out, "ACME AB", "Signing", "Prod");
        cryptoService.runCryptoGenerator(form);
        new ZipService().zipFile(form.getFileName() + ".csr", form.getLocationOfZip());
        Files.delete(new File(form.getFileName() + ".csr").toPath());

        KeyStore keystore = load(new File(out, "ACME AB_keystore.pfx"));
        Certificate stored = keystore.getCertificate(CryptoService.KEY_ALIAS);
        assertEquals(2048, ((RSAPublicKey) stored.getPublicKey()).getModulus().bitLength());
        assertTrue(keystore.isKeyEntry(CryptoService.KEY_ALIAS));

        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(out, "ACME AB_CSR.csr.zip")))) {
            assertEquals("ACME AB_CSR.csr", zip.getNextEntry().getName());
            PKCS10CertificationRequest csr = (PKCS10CertificationRequest) new PEMParser(new InputStreamReader(zip)).readObject();
            assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo())));
            assertEquals(stored.getPublicKey(), new JcaPKCS10CertificationRequest(csr).getPublicKey());
            assertEquals(new X500Principal("C=SE, O=ACME AB, OID.2.5.4.97=556677-8888, CN=Signing, OU=Prod"),
                    new X500Principal(csr.getSubject().getEncoded()));
        }
    }

    @Test
    public void subjectLeavesOutEmptyOptionalFields() throws Exception {
        InputForm form = Pki.form(folder.getRoot(), "ACME AB", "", "");
        cryptoService.runCryptoGenerator(form);
        X500Name subject = Pki.readCsr(new File(form.getFileName() + ".csr")).getSubject();
        assertEquals(new X500Principal("C=SE, O=ACME AB, OID.2.5.4.97=556677-8888"), new X500Principal(subject.getEncoded()));
    }

    @Test
    public void generationFailsOnBadKeySizeOrSubject() {
        InputForm form = Pki.form(folder.getRoot(), "ACME", "", "");
        InputForm badKeySize = new InputForm("SE", "ACME", "1", "", "", form.getFileName(), form.getLocationOfZip(),
                "small", Pki.PASSWORD, Pki.PASSWORD, 100);
        assertFails(() -> cryptoService.runCryptoGenerator(badKeySize), "Algorithm parameter isn't correct.");
        assertFalse(new File(folder.getRoot(), "small.pfx").exists());
        // The quote passes the input validation, but is no valid name value.
        assertFails(() -> cryptoService.runCryptoGenerator(Pki.form(folder.getRoot(), "ACME \"AB", "", "")), "Internal error.");
    }

    /** As ProcessResponseWindow runs it; the chain file lists the root first. */
    @Test
    public void processesResponseIntoKeystoreWithChain() throws Exception {
        Pki root = new Pki("CN=Root");
        Pki intermediate = new Pki("CN=Intermediate", root);
        InputForm form = Pki.form(folder.getRoot(), "ACME", "", "");
        cryptoService.runCryptoGenerator(form);
        X509Certificate issued = intermediate.sign(new File(form.getFileName() + ".csr"));
        File certificate = Pki.writePem(folder.newFile("client.cer"), issued);
        File chain = Pki.writePem(folder.newFile("chain.pem"), root.certificate, intermediate.certificate);
        File keystoreFile = new File(folder.getRoot(), "ACME_keystore.pfx");

        cryptoService.generateKeystore(certificate.getPath(), keystoreFile.getPath(), Pki.PASSWORD, Pki.PASSWORD, chain.getPath());
        cryptoService.verifyCertificate(certificate.getPath(), chain.getPath());
        cryptoService.verifyGeneratedPrivateKeyAndCertificate(keystoreFile.getPath(), Pki.PASSWORD);

        Certificate[] stored = load(keystoreFile).getCertificateChain(CryptoService.KEY_ALIAS);
        assertArrayEquals(new Certificate[] { issued, intermediate.certificate, root.certificate }, stored);

        // Processed again with a shorter chain, the file holds the new keystore alone (no extra data)
        File withoutRoot = Pki.writePem(folder.newFile("intermediate.pem"), intermediate.certificate);
        cryptoService.generateKeystore(certificate.getPath(), keystoreFile.getPath(), Pki.PASSWORD, Pki.PASSWORD, withoutRoot.getPath());
        ASN1Primitive.fromByteArray(Files.readAllBytes(keystoreFile.toPath()));
        assertArrayEquals(new Certificate[] { issued, intermediate.certificate }, load(keystoreFile).getCertificateChain(CryptoService.KEY_ALIAS));
    }

    @Test
    public void chainVerificationFailsOnMissingOrForgedIssuer() throws Exception {
        Pki ca = new Pki("CN=CA");
        Pki forgedCa = new Pki("CN=CA");
        Pki otherCa = new Pki("CN=Other CA");
        InputForm form = Pki.form(folder.getRoot(), "ACME", "", "");
        cryptoService.runCryptoGenerator(form);
        File certificate = Pki.writePem(folder.newFile("client.cer"), ca.sign(new File(form.getFileName() + ".csr")));
        String message = "Certificates do not chain, invalid certificate or root certificate.";
        assertFails(() -> cryptoService.verifyCertificate(certificate.getPath(),
                Pki.writePem(folder.newFile("other.pem"), otherCa.certificate).getPath()), message);
        assertFails(() -> cryptoService.verifyCertificate(certificate.getPath(),
                Pki.writePem(folder.newFile("forged.pem"), forgedCa.certificate).getPath()), message);
    }

    @Test
    public void processingFailsOnWrongKeyPasswordOrChainFile() throws Exception {
        Pki ca = new Pki("CN=CA");
        InputForm form = Pki.form(folder.getRoot(), "ACME", "", "");
        cryptoService.runCryptoGenerator(form);
        String keystore = new File(folder.getRoot(), "ACME_keystore.pfx").getPath();
        String chain = Pki.writePem(folder.newFile("chain.pem"), ca.certificate).getPath();
        String keyInChain = Pki.writePem(folder.newFile("key.pem"), ca.certificate, ca.keys.getPrivate()).getPath();

        // A certificate issued for another key pair is stored, but the pairing check rejects it.
        InputForm otherForm = Pki.form(folder.newFolder("other"), "Other", "", "");
        cryptoService.runCryptoGenerator(otherForm);
        String otherCertificate = Pki.writePem(folder.newFile("other.cer"), ca.sign(new File(otherForm.getFileName() + ".csr"))).getPath();
        cryptoService.generateKeystore(otherCertificate, keystore, Pki.PASSWORD, Pki.PASSWORD, chain);
        assertFails(() -> cryptoService.verifyGeneratedPrivateKeyAndCertificate(keystore, Pki.PASSWORD),
                "Failed to verify whether private key and certificate are paired.");

        assertFails(() -> cryptoService.generateKeystore(otherCertificate, keystore, "wrong", "wrong", chain), "Can't create keystore.");
        assertFails(() -> cryptoService.generateKeystore(otherCertificate, keystore, Pki.PASSWORD, Pki.PASSWORD, keyInChain), "Internal error.");
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore keystore = KeyStore.getInstance(CryptoService.KEYSTORE_TYPE);
        try (FileInputStream in = new FileInputStream(file)) {
            keystore.load(in, Pki.PASSWORD.toCharArray());
        }
        return keystore;
    }

    interface Call {
        void run() throws Exception;
    }

    static void assertFails(Call call, String messageStart) {
        try {
            call.run();
            fail("Expected a failure starting with " + messageStart);
        } catch (Exception ex) {
            assertTrue(ex.getMessage(), ex instanceof CryptoServiceException && ex.getMessage().startsWith(messageStart));
        }
    }
}
