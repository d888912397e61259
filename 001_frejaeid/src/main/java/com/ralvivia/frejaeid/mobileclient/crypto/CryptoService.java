package com.ralvivia.frejaeid.mobileclient.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC and digest primitives for OCRA. Failures are unchecked, since every algorithm named by
 * {@link DigestAlgorithm} is part of the JDK.
 */
public class CryptoService {

    /**
     * HMAC of msg under key with the Mac algorithm of digestAlgorithm.
     */
    public byte[] hmac(final byte[] key, final byte[] msg, final DigestAlgorithm digestAlgorithm) {
        try {
            final Mac mac = Mac.getInstance(digestAlgorithm.getMacAlgorithm());
            mac.init(new SecretKeySpec(key, digestAlgorithm.getMacAlgorithm()));
            return mac.doFinal(msg);
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            throw new IllegalStateException("Failed to calculate " + digestAlgorithm.getMacAlgorithm(), ex);
        }
    }

    /**
     * Plain digest of data with the digest that belongs to digestAlgorithm (for example SHA-256 for
     * HMAC_SHA256).
     */
    public byte[] hash(final byte[] data, final DigestAlgorithm digestAlgorithm) {
        try {
            return MessageDigest.getInstance(digestAlgorithm.getDigestAlgorithm()).digest(data);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException("Failed to calculate " + digestAlgorithm.getDigestAlgorithm(), ex);
        }
    }
}
