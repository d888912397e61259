package com.ralvivia.frejaeid.mobileclient.crypto;

/**
 * The HMAC algorithms of the OCRA crypto functions (HOTP-SHA1, HOTP-SHA256, HOTP-SHA512), each with
 * the JCA name of its Mac and of its plain digest.
 */
public enum DigestAlgorithm {

    HMAC_SHA1("HmacSHA1", "SHA-1"),
    HMAC_SHA256("HmacSHA256", "SHA-256"),
    HMAC_SHA512("HmacSHA512", "SHA-512");

    private final String macAlgorithm;
    private final String digestAlgorithm;

    DigestAlgorithm(String macAlgorithm, String digestAlgorithm) {
        this.macAlgorithm = macAlgorithm;
        this.digestAlgorithm = digestAlgorithm;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }
}
