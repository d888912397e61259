/*
 * Transaction kinds, each registered by name in a holder map from the constructor; findByName
 * returns the matching constant or null, so "LOGIN" finds LOGIN and "SIGNING" finds nothing.
 */
package com.ralvivia.frejaeid.mobilecommons.enums.transaction;

import java.util.HashMap;
import java.util.Map;

public enum MobileTransactionType {
    LOGIN("LOGIN"),
    SIGN("SIGN"),
    ID_PROTECTION("ID_PROTECTION"),
    ORGANISATION_ID("ORGANISATION_ID");

    private static class Holder {
        static Map<String, MobileTransactionType> MAP = new HashMap<>();
    }

    private final String name;

    MobileTransactionType(String name) {
        this.name = name;
        Holder.MAP.put(name, this);
    }

    public static MobileTransactionType findByName(String name) {
        return Holder.MAP.get(name);
    }

    public String getName() {
        return this.name;
    }
}
