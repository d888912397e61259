package com.ralvivia.frejaeid.relyingpartysslcerttool.enums;

/**
 * Fields of the CSR subject. Each text is the X500Principal keyword with its "=", so the value can
 * be appended directly; the organisation identifier has no keyword and is named by its OID.
 */
public enum DistinguishedNameField {
    COUNTRY("C="),
    ORGANISATION_NAME("O="),
    ORGANISATION_IDENTIFIER("OID.2.5.4.97="),
    COMMON_NAME("CN="),
    ORGANISATIONAL_UNIT("OU=");

    private final String cryptoEnumText;

    DistinguishedNameField(String cryptoEnumText) {
        this.cryptoEnumText = cryptoEnumText;
    }

    public String getCryptoEnumText() {
        return cryptoEnumText;
    }
}
