/*
 * Two protocol versions with their version strings; the static getters return the current and
 * previous strings directly, and getByName maps a version string back to its constant.
 */
package com.ralvivia.frejaeid.mobilecommons.enums;

public enum ProtocolVersion {

    CURRENT_VERSION("1.9"),
    PREVIOUS_VERSION("1.8");

    private final String protocolVersion;

    ProtocolVersion(String version) {
        this.protocolVersion = version;
    }

    public String getProtocolVersion() {
        return this.protocolVersion;
    }

    public static String getLatestProtocolVersion() {
        return CURRENT_VERSION.protocolVersion;
    }

    public static String getPreviousProtocolVersion() {
        return PREVIOUS_VERSION.protocolVersion;
    }

    /**
     * Exact string match over all constants; an unknown or null string gives null rather than an
     * exception, so "1.7" returns null and callers have to check for it.
     */
    public static ProtocolVersion getByName(String protocolVersion) {
        for (ProtocolVersion protocol : ProtocolVersion.values()) {
            if (protocol.getProtocolVersion().equals(protocolVersion)) {
                return protocol;
            }
        }
        return null;
    }

}
