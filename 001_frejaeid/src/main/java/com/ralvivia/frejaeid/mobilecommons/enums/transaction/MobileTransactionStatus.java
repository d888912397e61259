/*
 * Transaction statuses, each registered by name in a holder map as it is constructed; findByName
 * is an exact-match lookup that returns null for unknown names.
 */
package com.ralvivia.frejaeid.mobilecommons.enums.transaction;

import java.util.HashMap;
import java.util.Map;

public enum MobileTransactionStatus {
    STARTED("STARTED"),
    MOBILE_NOTIFIED("MOBILE_NOTIFIED"),
    DELIVERED_TO_MOBILE("DELIVERED_TO_MOBILE"),
    EXPIRED("EXPIRED"),
    CANCELED("CANCELED"),
    APPROVED("APPROVED"),
    REJECTED("REJECTED");

    private static class Holder {
        static Map<String, MobileTransactionStatus> MAP = new HashMap<>();
    }

    private final String name;

    MobileTransactionStatus(String name) {
        this.name = name;
        Holder.MAP.put(name, this);
    }

    /**
     * For example findByName("APPROVED") gives APPROVED, while "approved" gives null because
     * matching is case-sensitive.
     */
    public static MobileTransactionStatus findByName(String name) {
        return Holder.MAP.get(name);
    }

    public String getName() {
        return this.name;
    }
}
