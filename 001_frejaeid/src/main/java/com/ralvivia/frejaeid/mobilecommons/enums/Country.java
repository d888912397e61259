package com.ralvivia.frejaeid.mobilecommons.enums;

/**
 * Countries that issue the identity documents and social security numbers of extended
 * applications, each with its ISO 3166-1 alpha-2 code.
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

    /**
     * The match is exact and case-sensitive, so "se" does not find SWEDEN. An unknown or null code
     * throws IllegalArgumentException.
     */
    public static Country getByCountryCode(String countryCode) {
        for (Country country : Country.values()) {
            if (country.countryCode.equals(countryCode)) {
                return country;
            }
        }
        throw new IllegalArgumentException("Failed to convert " + countryCode + " to enum.");
    }
}
