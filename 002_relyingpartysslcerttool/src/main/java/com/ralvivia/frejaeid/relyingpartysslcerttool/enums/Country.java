package com.ralvivia.frejaeid.relyingpartysslcerttool.enums;

/**
 * Countries offered in the form. The names fill the combo box (the first one is preselected), the
 * code goes into the C= field of the certificate subject.
 */
public enum Country {
    SWEDEN("SE"),
    NORWAY("NO"),
    FINLAND("FI"),
    DENMARK("DK");

    private final String countryCode;

    Country(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
