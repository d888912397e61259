package com.ralvivia.frejaeid.relyingpartysslcerttool.services;

import com.ralvivia.frejaeid.relyingpartysslcerttool.InputForm;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

/**
 * Test CAs made with BouncyCastle, and keystores made the tool's way: form, CSR, a CA signs it,
 * the response is processed.
 */
final class Pki {

    static final String PASSWORD = "secret12";
    private static long serial = 1;

    final KeyPair keys = rsa();
    final X509Certificate certificate;

    /** A self-signed CA. */
    Pki(String name) throws Exception {
        certificate = issue(new X500Name(name), keys.getPublic(), new X500Name(name), keys.getPrivate(), true, null);
    }

    /** An intermediate CA signed by the issuer. */
    Pki(String name, Pki issuer) throws Exception {
        certificate = issuer.issue(new X500Name(name), keys.getPublic(), true, null);
    }

    static KeyPair rsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    X509Certificate issue(X500Name subject, PublicKey key, boolean ca, String dnsName) throws Exception {
        return issue(subject, key, X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()), keys.getPrivate(), ca, dnsName);
    }

    private static X509Certificate issue(X500Name subject, PublicKey key, X500Name issuer, PrivateKey issuerKey, boolean ca,
            String dnsName) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(serial++),
                new Date(now - 60_000), new Date(now + 86_400_000), subject, key);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (dnsName != null) {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, dnsName)));
        }
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    /** Signs a CSR file the tool wrote, as the CA of the response would. */
    X509Certificate sign(File csrFile) throws Exception {
        JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(readCsr(csrFile));
        return issue(csr.getSubject(), csr.getPublicKey(), false, null);
    }

    static PKCS10CertificationRequest readCsr(File csrFile) throws Exception {
        try (PEMParser parser = new PEMParser(new FileReader(csrFile))) {
            return (PKCS10CertificationRequest) parser.readObject();
        }
    }

    static File writePem(File file, Object... objects) throws Exception {
        try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(file))) {
            for (Object object : objects) {
                writer.writeObject(object);
            }
        }
        return file;
    }

    static File writeKey(File file, PrivateKey key) throws Exception {
        Files.writeString(file.toPath(), "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(key.getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
        return file;
    }

    static InputForm form(File directory, String organisationName, String commonName, String organisationalUnit) {
        return new InputForm("SE", organisationName, "556677-8888", organisationalUnit, commonName,
                new File(directory, organisationName + "_CSR").getPath(), directory.getPath(), organisationName + "_keystore",
                PASSWORD, PASSWORD, 2048);
    }

    /** Makes the key and CSR, then processes the signed response, for the organisation: the keystore holds the key, the issued certificate and this CA. */
    File toolKeystore(File directory, String organisationName) throws Exception {
        InputForm form = form(directory, organisationName, "", "");
        CryptoService cryptoService = new CryptoService();
        cryptoService.runCryptoGenerator(form);
        File certificateFile = writePem(new File(directory, organisationName + ".cer"), sign(new File(form.getFileName() + ".csr")));
        File chainFile = writePem(new File(directory, organisationName + "_chain.pem"), certificate);
        File keystore = new File(directory, form.getKeystoreFileName() + CryptoService.DEFAULT_KEYSTORE_EXTENSION);
        cryptoService.generateKeystore(certificateFile.getPath(), keystore.getPath(), PASSWORD, PASSWORD, chainFile.getPath());
        return keystore;
    }
}
