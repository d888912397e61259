/*
 * Maps uppercase language code strings to enum constants, falling back to EN when JSON carries a
 * code it does not recognise.
 */
package com.ralvivia.frejaeid.mobilecommons.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum LanguageCode {
    EN("EN"),
    SV("SV"),
    ES("ES"),
    NB("NB"),
    FI("FI"),
    DA("DA");

    private final String name;

    LanguageCode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getLowercaseName() {
        return name.toLowerCase();
    }

    @JsonCreator
    public static LanguageCode createFromJson(String value) {
        try {
            return getByName(value);
        } catch (IllegalArgumentException ex) {
            return EN;
        }
    }

    public static LanguageCode getByName(String languageCode) {
        // The match is exact and case-sensitive against the stored name, so "SV" finds SV while
        // "sv" falls through to the exception.
        for (LanguageCode code : LanguageCode.values())
            if (code.name.equals(languageCode))
                return code;
        throw new IllegalArgumentException("Failed to convert " + languageCode + " to enum.");
    }
}
