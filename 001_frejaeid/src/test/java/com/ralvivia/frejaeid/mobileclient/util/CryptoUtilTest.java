/*
 * Checks CryptoUtil against the standard Java crypto classes. The test plays the server side of a
 * Diffie-Hellman exchange to confirm the derived session key, round-trips data through encrypt and
 * decrypt, and signs with a private key unwrapped from its encrypted form. Each test builds its
 * own keys, so no state is shared between them.
 */
package com.ralvivia.frejaeid.mobileclient.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;

import org.junit.Test;

public class CryptoUtilTest {

    /**
     * Hashed after the shared secret; a different variant must give a different key.
     */
    private static final byte[] VARIANT = "variant".getBytes(StandardCharsets.UTF_8);

    /**
     * The peer (the server) makes its own key pair on the parameters of this JVM's public key and
     * derives SHA-256(secret || variant) from it; both ends get the same AES key.
     */
    @Test
    public void bothSidesAgreeOnTheSessionKey() throws Exception {
        // The client key arrives X.509-encoded, so it is decoded to reach its DH parameters.
        DHPublicKey clientKey = (DHPublicKey) KeyFactory.getInstance("DH")
                .generatePublic(new X509EncodedKeySpec(CryptoUtil.getDHPublicKey()));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
        // The server pair is made on the client's prime and generator so that both sides compute
        // the same secret.
        generator.initialize(clientKey.getParams());
        KeyPair server = generator.generateKeyPair();
        KeyAgreement agreement = KeyAgreement.getInstance("DH");
        agreement.init(server.getPrivate());
        agreement.doPhase(clientKey, true);
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // The digest covers the secret first and then the variant, giving the 32 bytes checked
        // below.
        sha256.update(agreement.generateSecret());
        byte[] serverKey = sha256.digest(VARIANT);

        // The client side sees only the server's encoded public key and the variant.
        byte[] clientSessionKey = CryptoUtil.generateDHSharedSecret(server.getPublic().getEncoded(), VARIANT).getEncoded();
        assertArrayEquals(serverKey, clientSessionKey);
        assertEquals(32, clientSessionKey.length);
        assertFalse(Arrays.equals(clientSessionKey,
                CryptoUtil.generateDHSharedSecret(server.getPublic().getEncoded(), new byte[] {1}).getEncoded()));
    }

    @Test
    public void encryptedDataDecryptsOnlyWithItsKeyAndUnaltered() throws Exception {
        byte[] key = new byte[32];
        byte[] data = "{\"registrationId\":\"r1\"}".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = CryptoUtil.encrypt(data, key);
        assertArrayEquals(data, CryptoUtil.decrypt(encrypted, key));
        // A new random IV each time.
        assertFalse(Arrays.equals(encrypted, CryptoUtil.encrypt(data, key)));

        // Differs from the right key in its first byte only.
        byte[] wrongKey = key.clone();
        wrongKey[0] = 1;
        assertThrows(BadPaddingException.class, () -> CryptoUtil.decrypt(encrypted, wrongKey));
        // Flipping one bit of the last byte must also be rejected, rather than decrypting to
        // altered data.
        encrypted[encrypted.length - 1] ^= 1;
        assertThrows(BadPaddingException.class, () -> CryptoUtil.decrypt(encrypted, key));
    }

    @Test
    public void extractedSigningKeySignsVerifiably() throws Exception {
        byte[] sessionKey = new byte[32];
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        // The PKCS#8 bytes are encrypted with the session key and Base64-encoded, the form
        // extractPrivateKey takes back.
        String encryptedPkcs8 = Base64.getEncoder()
                .encodeToString(CryptoUtil.encrypt(keyPair.getPrivate().getEncoded(), sessionKey));

        byte[] data = "data to sign".getBytes(StandardCharsets.UTF_8);
        byte[] signature = CryptoUtil.sign(data, CryptoUtil.extractPrivateKey(encryptedPkcs8, sessionKey));
        // Verifying with SHA256withRSA against the original public key confirms both the algorithm
        // that sign uses and that the extracted key is the one that was encrypted.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keyPair.getPublic());
        verifier.update(data);
        assertTrue(verifier.verify(signature));
    }
}
