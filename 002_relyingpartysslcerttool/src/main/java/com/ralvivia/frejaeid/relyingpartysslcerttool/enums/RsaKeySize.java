package com.ralvivia.frejaeid.relyingpartysslcerttool.enums;

/**
 * RSA key sizes in bits that the form can offer.
 */
public enum RsaKeySize {
    DEFAULT_KEY_SIZE(2048);

    private final int keySize;

    RsaKeySize(int keySize) {
        this.keySize = keySize;
    }

    public int getKeySize() {
        return keySize;
    }
}
