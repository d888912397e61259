package com.ralvivia.frejaeid.mobileclient.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto of the connection to the connector server. Both ends use the same formats:
 * <ul>
 * <li>DH public keys travel X.509 encoded, so they carry their DH parameters (p, g).</li>
 * <li>Session key: SHA-256(DH shared secret || variant), used as an AES-256 key.</li>
 * <li>Encrypted data: AES/GCM/NoPadding, a random 12-byte IV, then the ciphertext with its 16-byte
 * tag: {@code IV || ciphertext || tag}.</li>
 * <li>Pin hash: SHA-256(UTF-8 of serial number || UTF-8 of pin), 32 bytes as PSHA256 suites want.</li>
 * <li>Signing key: Base64 (standard alphabet) of the encrypted PKCS#8 RSA private key; signatures
 * are SHA256withRSA.</li>
 * </ul>
 */
public final class CryptoUtil {

    private static final String DH = "DH";
    private static final int DH_KEY_SIZE = 2048;
    private static final String SESSION_KEY_DIGEST = "SHA-256";
    private static final String AES = "AES";
    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;
    private static final String PIN_HASH_DIGEST = "SHA-256";
    private static final String RSA = "RSA";
    private static final String SIGNATURE = "SHA256withRSA";

    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil() {
    }

    /**
     * One DH key pair per JVM, made when first needed. The JDK's fixed 2048-bit group is used, so
     * two JVMs of the same JDK agree on the parameters.
     */
    private static final class DhKeyPairHolder {
        private static final KeyPair KEY_PAIR = createDHKeyPair();

        private static KeyPair createDHKeyPair() {
            try {
                final KeyPairGenerator generator = KeyPairGenerator.getInstance(DH);
                generator.initialize(DH_KEY_SIZE);
                return generator.generateKeyPair();
            } catch (NoSuchAlgorithmException ex) {
                throw new IllegalStateException("DH key pair generation is not available.", ex);
            }
        }
    }

    /**
     * X.509 encoding of this JVM's DH public key (with its DH parameters).
     */
    public static byte[] getDHPublicKey() {
        return DhKeyPairHolder.KEY_PAIR.getPublic().getEncoded();
    }

    /**
     * Agrees a secret between this JVM's DH private key and the peer's X.509 encoded DH public key,
     * then derives the AES-256 session key SHA-256(secret || variant). Both sides calling this with
     * each other's public key and the same variant get the same key. A peer key on other DH
     * parameters fails with InvalidKeyException.
     */
    public static SecretKey generateDHSharedSecret(byte[] peerPublicKey, byte[] variant)
            throws GeneralSecurityException {
        final PublicKey peerKey = KeyFactory.getInstance(DH).generatePublic(new X509EncodedKeySpec(peerPublicKey));
        final KeyAgreement keyAgreement = KeyAgreement.getInstance(DH);
        keyAgreement.init(DhKeyPairHolder.KEY_PAIR.getPrivate());
        keyAgreement.doPhase(peerKey, true);
        final MessageDigest digest = MessageDigest.getInstance(SESSION_KEY_DIGEST);
        digest.update(keyAgreement.generateSecret());
        digest.update(variant);
        return new SecretKeySpec(digest.digest(), AES);
    }

    /**
     * AES-GCM encryption of data under key (16, 24 or 32 bytes) with a new random IV; returns
     * {@code IV || ciphertext || tag}.
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        final byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        final Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, AES), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
        final byte[] encrypted = cipher.doFinal(data);
        final byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    /**
     * Reverses {@link #encrypt}. A wrong key or altered data fails the tag check with
     * BadPaddingException (AEADBadTagException); data shorter than IV and tag with
     * IllegalBlockSizeException.
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        if (data == null || data.length < IV_LENGTH + TAG_LENGTH_BITS / 8) {
            throw new IllegalBlockSizeException("Encrypted data is too short.");
        }
        final Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, AES),
                new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    /**
     * SHA-256 of the serial number followed by the pin (both UTF-8), so the same pin gives another
     * hash on another token.
     */
    public static byte[] calculatePinHash(String serialNumber, String pin) throws NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance(PIN_HASH_DIGEST);
        digest.update(serialNumber.getBytes(StandardCharsets.UTF_8));
        digest.update(pin.getBytes(StandardCharsets.UTF_8));
        return digest.digest();
    }

    /**
     * Decodes the Base64 text, decrypts it with the session key and reads the PKCS#8 RSA private key.
     */
    public static PrivateKey extractPrivateKey(String encryptedPkcs8Base64, byte[] sessionKey)
            throws GeneralSecurityException {
        final byte[] pkcs8 = decrypt(Base64.getDecoder().decode(encryptedPkcs8Base64), sessionKey);
        return KeyFactory.getInstance(RSA).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    /**
     * SHA256withRSA signature of data.
     */
    public static byte[] sign(byte[] data, PrivateKey privateKey) throws GeneralSecurityException {
        final Signature signature = Signature.getInstance(SIGNATURE);
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }
}
