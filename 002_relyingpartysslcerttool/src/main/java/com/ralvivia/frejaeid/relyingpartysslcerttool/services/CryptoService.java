/*
 * Creates an RSA key pair, saves its private key in a PKCS12 keystore under a self-signed
 * placeholder certificate, and writes a PEM certificate signing request for the same key. Later it
 * can rebuild that keystore with the issued certificate and its chain in place of the placeholder,
 * and check both the chain and the key. runCryptoGenerator drives the first stage: directory, key
 * pair, keystore, then the CSR. generateKeystore, verifyCertificate and
 * verifyGeneratedPrivateKeyAndCertificate work on the files that stage and the issuer produce.
 * KEY_ALIAS is the shared link: every keystore write and read uses that one entry name.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.services;

import com.ralvivia.frejaeid.relyingpartysslcerttool.InputForm;
import com.ralvivia.frejaeid.relyingpartysslcerttool.enums.DistinguishedNameField;
import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.CryptoServiceException;
import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.UserInputValidationServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.MiscPEMGenerator;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObjectGenerator;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Holds no fields of its own, so each call works only from its arguments and the files they name.
 */
public class CryptoService {

    private static final String ALGORITHM_NAME = "RSA";
    /**
     * Signature algorithm name handed to the CSR content signer, so the request is signed with
     * SHA-256 over the new RSA private key.
     */
    private static final String CSR_SIGNER_ALGORITHM = "SHA256WITHRSAENCRYPTION";
    private static final String SELF_SIGNED_SIGNATURE_ALGORITHM = "SHA256WithRSA";
    private static final String DEFAULT_CSR_FILE_NAME_EXTENSION = ".csr";
    private static final String CERTIFICATE_TYPE = "X.509";
    /**
     * Subject and issuer of the placeholder certificate; it is never meant to be trusted, only to
     * carry the public key in the keystore entry.
     */
    private static final String SELF_SIGNED_CERTIFICATE_SUBJECT = "CN=publicKeyStorageOnly";
    /**
     * Separator placed between distinguished name components when the subject string is assembled
     * in runCryptoGenerator.
     */
    private static final String COMMA = ", ";
    private static final String DEFAULT_FILE_NAME_CSR = "Freja_eID_Client_CSR.csr";

    /**
     * Alias under which the private key is written by generateKeystoreWithSelfSignedKey and
     * generateKeystore, and read back by generateKeystore and
     * verifyGeneratedPrivateKeyAndCertificate; renaming it on one side only breaks the lookups on
     * the other.
     */
    public static final String KEY_ALIAS = "freja_eid_client_ssl_key";
    public static final String KEYSTORE_TYPE = "PKCS12";
    public static final String DEFAULT_KEYSTORE_EXTENSION = ".pfx";

    /**
     * Generate RSA key pair.
     *
     * @param keySize Size of the key.
     * @return A pair of public and private key
     * @throws com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.CryptoServiceException
     * Exception generated internally.
     */
    private KeyPair generateRsa(int keySize) throws CryptoServiceException {
        // Any other failure, for example a key size the provider rejects at generation time, is
        // wrapped as an internal error.
        try {
            KeyPairGenerator generator;
            RSAKeyGenParameterSpec kpgSpec;
            generator = KeyPairGenerator.getInstance(ALGORITHM_NAME);
            // F4 is the public exponent 65537; only the modulus length comes from the caller.
            kpgSpec = new RSAKeyGenParameterSpec(keySize, RSAKeyGenParameterSpec.F4);
            generator.initialize(kpgSpec, new SecureRandom());
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException ex) {
            throw new CryptoServiceException("Algorithm RSA doesn't exist.", ex);
        } catch (InvalidAlgorithmParameterException ex) {
            throw new CryptoServiceException("Algorithm parameter isn't correct.", ex);
        } catch (Exception ex) {
            throw new CryptoServiceException("Internal error.", ex);
        }
    }

    /**
     * Make Certificate Signing request file.
     *
     * @param nameOfCsrFile The name of user input CSR file name or the default
     * CSR file name.
     * @param userInputForCsr Fields enter by the user or default fields.
     * @param keyPair A pair of public and private key.
     * @throws com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.CryptoServiceException
     * Exception generated internally.
     * @throws com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.UserInputValidationServiceException
     * Exception generate from invalid user input.
     */
    private void generateCsr(String nameOfCsrFile, String userInputForCsr, KeyPair keyPair)
            throws CryptoServiceException, UserInputValidationServiceException {
        // An empty name selects the fixed default file; otherwise ".csr" is appended, so "client"
        // becomes "client.csr". The name is not joined to the output directory, so a bare name
        // resolves against the process working directory.
        nameOfCsrFile = nameOfCsrFile.isEmpty() ? DEFAULT_FILE_NAME_CSR : nameOfCsrFile + DEFAULT_CSR_FILE_NAME_EXTENSION;
        // The writer opens, and so creates or empties, the file before the subject is parsed, so a
        // failure further down still leaves that file behind.
        try (PemWriter pemWriter = new PemWriter(new FileWriter(nameOfCsrFile))) {
            // A malformed subject string makes X500Principal throw IllegalArgumentException, which
            // reaches the generic catch below and is reported as an internal error, not as invalid
            // user input.
            X500Principal x500Principal = new X500Principal(userInputForCsr);
            // Signing the request with the private key lets the issuer check that the requester
            // holds the key matching the embedded public key.
            ContentSigner contentSigner = new JcaContentSignerBuilder(CSR_SIGNER_ALGORITHM).build(keyPair.getPrivate());
            PKCS10CertificationRequestBuilder csrBuilder = new JcaPKCS10CertificationRequestBuilder(x500Principal, keyPair.getPublic());
            PKCS10CertificationRequest csr = csrBuilder.build(contentSigner);
            PemObjectGenerator pemObject = new MiscPEMGenerator(csr);
            pemWriter.writeObject(pemObject);
        } catch (OperatorCreationException ex) {
            // OperatorCreationException comes from building the content signer and is reported as
            // invalid user input.
            throw new UserInputValidationServiceException("User entered invalid string.", ex);
        } catch (IOException ex) {
            throw new CryptoServiceException("Can't make CSR file.", ex);
        } catch (Exception ex) {
            throw new CryptoServiceException("Internal error.", ex);
        }
    }

    /**
     * Run crypto generator.
     *
     * @param inputForm Fields for creating private key and certificate
     * signing request file.
     * @throws
     * com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.UserInputValidationServiceException
     * Exception generate from invalid user input.
     * @throws com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.CryptoServiceException
     * Exception generated internally.
     */
    public void runCryptoGenerator(InputForm inputForm) throws UserInputValidationServiceException,
            CryptoServiceException {
        File destinationDirectory = new File(inputForm.getLocationOfZip());
        // The boolean result of mkdirs is ignored, so an existing directory is accepted and a
        // failure to create one only surfaces when the keystore file cannot be written.
        destinationDirectory.mkdirs();
        KeyPair keyPair = generateRsa(inputForm.getKeySize());
        // The keystore is written before the CSR, so if CSR creation fails the keystore file for
        // this key pair already exists on disk.
        generateKeystoreWithSelfSignedKey(keyPair, inputForm.getKeystoreFileName(),
                inputForm.getKeystorePassword(), inputForm.getPrivateKeyPassword(), inputForm.getLocationOfZip());
        // Builds the subject in a fixed order: country, organisation name and organisation
        // identifier always, then common name and organisational unit only when not empty. Each
        // component is the field's prefix text followed by the raw value; values are not escaped,
        // so a comma or other distinguished name special character in a value changes how
        // X500Principal splits the string.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(DistinguishedNameField.COUNTRY.getCryptoEnumText()).append(inputForm.getCountry());
        stringBuilder.append(COMMA).append(DistinguishedNameField.ORGANISATION_NAME.getCryptoEnumText())
                .append(inputForm.getOrganisationName());
        stringBuilder.append(COMMA).append(DistinguishedNameField.ORGANISATION_IDENTIFIER.getCryptoEnumText())
                .append(inputForm.getOrganisationIdentifier());
        if (!inputForm.getCommonName().isEmpty()) {
            stringBuilder.append(COMMA).append(DistinguishedNameField.COMMON_NAME.getCryptoEnumText())
                    .append(inputForm.getCommonName());
        }
        if (!inputForm.getOrganisationalUnit().isEmpty()) {
            stringBuilder.append(COMMA).append(DistinguishedNameField.ORGANISATIONAL_UNIT.getCryptoEnumText())
                    .append(inputForm.getOrganisationalUnit());
        }
        generateCsr(inputForm.getFileName(), stringBuilder.toString(), keyPair);
    }

    /**
     * Generate keystore.
     *
     * @param certificateAddress Path of the client certificate.
     * @param keystoreAddress Path of the keystore.
     * @param privateKeyPassword User input passwords.
     * @param keystorePassword User input passwords.
     * @param certificateChainFile Path of certificate chain files.
     * @throws com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.CryptoServiceException
     * Exception generated internally.
     */
    public void generateKeystore(String certificateAddress, String keystoreAddress,
            String privateKeyPassword, String keystorePassword, String certificateChainFile)
            throws CryptoServiceException {
        try {
            // Expects the keystore produced by generateKeystoreWithSelfSignedKey, so the private
            // key is still stored under KEY_ALIAS with the key password.
            KeyStore keystore = KeyStore.getInstance(KEYSTORE_TYPE);
            try (InputStream keystoreInputStream = new FileInputStream(keystoreAddress)) {
                keystore.load(keystoreInputStream,
                        keystorePassword.toCharArray());
            }
            PrivateKey privateKey = (PrivateKey) keystore.getKey(KEY_ALIAS,
                    privateKeyPassword.toCharArray());
            List<Certificate> certs = new ArrayList<>();
            Path certificatePath = Paths.get(certificateAddress);
            // The chain file is read as a sequence of PEM objects, while the client certificate
            // goes through CertificateFactory, which accepts either DER or PEM encoding.
            try (InputStream inputStream = new FileInputStream(certificateChainFile);
                    PEMParser pemParser = new PEMParser(new InputStreamReader(inputStream));
                    InputStream inputStreamCertificate = Files.newInputStream(certificatePath)) {
                CertificateFactory certificateFactory = CertificateFactory.getInstance(CERTIFICATE_TYPE);
                Certificate certificate = certificateFactory.generateCertificate(inputStreamCertificate);
                Object object;
                while ((object = pemParser.readObject()) != null) {
                    if (object instanceof X509CertificateHolder) {
                        X509Certificate x509Cert = new JcaX509CertificateConverter().getCertificate(
                                (X509CertificateHolder) object);
                        certs.add(x509Cert);
                    } else {
                        // Any PEM object in the chain file that is not a certificate aborts the
                        // whole call; the generic catch rewraps this exception, so the caller sees
                        // an "Internal error." wrapper with this exception as its cause.
                        throw new CryptoServiceException("Internal error.");
                    }
                }
                Certificate[] certificateChain = new Certificate[certs.size() + 1];
                certificateChain[0] = certificate;
                for (int i = 0; i < certs.size(); i++) {
                    certificateChain[i + 1] = certs.get(certs.size() - i - 1);
                }
                // Reinitialising to an empty keystore drops the placeholder entry and anything
                // else the file held, so the stored file ends up with exactly one entry.
                keystore.load(null, null);
                keystore.setKeyEntry(KEY_ALIAS, privateKey, privateKeyPassword.toCharArray(), certificateChain);
                // WRITE without CREATE opens the existing keystore file and does not create it, so
                // the file at keystoreAddress must already exist; it is truncated before writing.
                try (OutputStream outputStream = Files.newOutputStream(Paths.get(keystoreAddress),
                        StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
                    keystore.store(outputStream,
                            keystorePassword.toCharArray());
                }
            }
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException ex) {
            // The underlying message is appended so the user sees the concrete cause alongside the
            // permission hint.
            throw new CryptoServiceException("Can't create keystore. Check if you have write permission. "
                    + ex.getMessage(), ex);
        } catch (UnrecoverableKeyException ex) {
            throw new CryptoServiceException("Can't read your keystore.", ex);
        } catch (Exception ex) {
            throw new CryptoServiceException("Internal error.", ex);
        }
    }

    /**
     * Verify private key and certificate are matching pair.
     *
     * @param keystoreAddress Path of the keystore.
     * @param keystorePassword User input passwords.
     * @throws com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.CryptoServiceException
     * Exception generated internally.
     */
    public void verifyGeneratedPrivateKeyAndCertificate(String keystoreAddress, String keystorePassword)
            throws CryptoServiceException {
        try {
            // Checks the pairing by a real encryption round trip, not by comparing key encodings.
            KeyStore keystore = KeyStore.getInstance(KEYSTORE_TYPE);
            try (InputStream keystoreInputStream = new FileInputStream(keystoreAddress)) {
                keystore.load(keystoreInputStream, keystorePassword.toCharArray());
            }
            // The key is read with the keystore password, so this check only succeeds when the
            // private key was stored under that same password.
            PrivateKey privateKey = (PrivateKey) keystore.getKey(KEY_ALIAS, keystorePassword.toCharArray());
            Certificate[] certChain = keystore.getCertificateChain(KEY_ALIAS);
            // A missing alias gives a null chain and a NullPointerException here, which the catch
            // below reports as a verification failure.
            Certificate clientCertificate = certChain[0];
            String plainText = "Test encryption.";
            // OAEP padding encrypts with the certificate's public key; only the matching private
            // key can decrypt the result back to the same bytes.
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            cipher.init(Cipher.ENCRYPT_MODE, clientCertificate.getPublicKey());
            // getBytes and new String both use the platform default charset, so the round trip
            // compares like with like.
            byte[] encryptedData = cipher.doFinal(plainText.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] decryptedData = cipher.doFinal(encryptedData);
            String decryptedText = new String(decryptedData);
            if (!plainText.equals(decryptedText)) {
                // This mismatch exception is itself caught below and wrapped, so the caller sees
                // the generic verification message with this one as its cause.
                throw new CryptoServiceException("Private key and certificate are not paired.");
            }
        } catch (Exception ex) {
            throw new CryptoServiceException("Failed to verify whether private key and certificate are paired.", ex);
        }
    }

    /**
     * Verify certificate.
     *
     * @param certificateFile Client certificate.
     * @param certificateChainFile Certificate chain.
     * @throws com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.CryptoServiceException
     * Exception generated internally.
     */
    public void verifyCertificate(String certificateFile, String certificateChainFile)
            throws CryptoServiceException {
        // Index 0 always holds the client certificate; chain certificates follow in file order,
        // and non-certificate PEM objects are skipped here, unlike in generateKeystore.
        List<X509Certificate> certs = new ArrayList<>();
        Path certificatePath = Paths.get(certificateFile);
        try (InputStream inputStream = new FileInputStream(certificateChainFile);
                PEMParser pemParser = new PEMParser(new InputStreamReader(inputStream));
                InputStream inputStreamCertificate = Files.newInputStream(certificatePath)) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance(CERTIFICATE_TYPE);
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(inputStreamCertificate);
            certs.add(certificate);
            Object object;
            while ((object = pemParser.readObject()) != null) {
                if (object instanceof X509CertificateHolder) {
                    X509Certificate x509Cert = new JcaX509CertificateConverter().getCertificate(
                            (X509CertificateHolder) object);
                    certs.add(x509Cert);
                }
            }
            X509Certificate cert;
            X509Certificate issuer;
            int lastIndex = certs.size() - 1;
            boolean chainFinished = false;
            cert = certs.get(0);
            // Walk from the client certificate up to a self-signed root, restarting the search after each hop
            for (int i = 0; i <= lastIndex; i++) {
                issuer = certs.get(i);
                if (cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
                    cert.verify(issuer.getPublicKey());
                    // Reference equality marks a certificate that names and verifies as its own
                    // issuer, that is, a self-signed root, which ends the walk successfully.
                    if (cert == issuer) {
                        chainFinished = true;
                    } else {
                        cert = issuer;
                        // Setting i to 0 lets the loop increment resume at index 1, so the client
                        // certificate at index 0 is not examined again as an issuer after the
                        // first hop.
                        i = 0;
                    }
                }
                if (chainFinished) {
                    break;
                }
                // Reaching the last index without a match means the current certificate has no
                // issuer in the list, so the chain does not reach a self-signed root.
                if (i == lastIndex) {
                    throw new CryptoServiceException(
                            "Certificates do not chain, invalid certificate or root certificate.");
                }
            }
        } catch (Exception ex) {
            // Every failure, including a failed signature check and the exception thrown just
            // above, is reported with this single message and the original exception as its cause.
            throw new CryptoServiceException(
                    "Certificates do not chain, invalid certificate or root certificate.", ex);
        }
    }

    /**
     * Generate keystore with self-signed key.
     *
     * @param pair A pair of public and private key, this key is used for the
     * self-signed certificate.
     * @param keystoreFileName File name of the keystore, without extension.
     * @param keystoreFilePassword Passwords for encrypting the keystore.
     * @param keyPassword Password for encrypting the key.
     * @param outputDirectory Directory where the keystore is written.
     * @throws com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.CryptoServiceException
     * Exception generated internally.
     */
    private void generateKeystoreWithSelfSignedKey(KeyPair pair, String keystoreFileName, String keystoreFilePassword,
            String keyPassword, String outputDirectory) throws CryptoServiceException {
        try {
            // Issuer and subject are the same placeholder name and the certificate is signed by
            // its own key, so it is self-signed.
            X500Name dnName = new X500Name(SELF_SIGNED_CERTIFICATE_SUBJECT);
            // A fixed serial number of 1 is used for every placeholder certificate.
            BigInteger certSerialNumber = BigInteger.ONE;

            Date startDate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            // The placeholder is valid for one year from the moment of creation.
            calendar.add(Calendar.YEAR, 1);
            Date endDate = calendar.getTime();

            ContentSigner contentSigner = new JcaContentSignerBuilder(SELF_SIGNED_SIGNATURE_ALGORITHM).build(pair.getPrivate());
            JcaX509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(dnName, certSerialNumber,
                    startDate, endDate, dnName, pair.getPublic());
            Certificate cert = new JcaX509CertificateConverter().getCertificate(certBuilder.build(contentSigner));
            KeyStore pkcs12 = KeyStore.getInstance(KEYSTORE_TYPE);
            pkcs12.load(null, null);
            // A private key entry needs a certificate chain; the one-element self-signed chain
            // fills that role until generateKeystore replaces it with the issued certificate and
            // its chain.
            pkcs12.setKeyEntry(KEY_ALIAS, pair.getPrivate(), keyPassword.toCharArray(), new Certificate[]{cert});
            // FileOutputStream creates or truncates the file at this path; generateKeystore later
            // opens the same file with WRITE only, which depends on this file already existing.
            try (FileOutputStream p12 = new FileOutputStream(outputDirectory + File.separator
                    + keystoreFileName + DEFAULT_KEYSTORE_EXTENSION)) {
                pkcs12.store(p12, keystoreFilePassword.toCharArray());
            }
        } catch (CertificateException | KeyStoreException | IOException ex) {
            // Keystore, certificate and I/O failures are grouped under one write-permission
            // message; other errors, such as signer creation failing, fall through to the internal
            // error below.
            throw new CryptoServiceException("Can't create keystore. Check if you have write permission.", ex);
        } catch (Exception ex) {
            throw new CryptoServiceException("Internal error.", ex);
        }
    }
}
