/*
 * Maps event identifier strings to constants through a lookup map filled as each constant is
 * constructed; getByName throws IllegalArgumentException for an unknown or null identifier.
 */
package com.ralvivia.frejaeid.mobilecommons.enums;

import java.util.HashMap;
import java.util.Map;

public enum UpdateTokenDetailsEventIdentifier {

    UPDATE_NOTIFICATION_ID_AND_LANGUAGE_CODE("updateNotificationIdAndLanguageCode"),
    UPDATE_DEVICE_NAME_AND_DEVICE_FRIENDLY_NAME("updateDeviceNameAndDeviceFriendlyName");

    /**
     * The map sits in a nested class because an enum constructor may not read the enum's own
     * non-constant static fields; the nested class is initialised on first use, so the map exists
     * before the first constant registers itself.
     */
    private static class Holder {
        static final Map<String, UpdateTokenDetailsEventIdentifier> ENUMS = new HashMap<>();
    }

    private final String name;

    private UpdateTokenDetailsEventIdentifier(String name) {
        this.name = name;
        UpdateTokenDetailsEventIdentifier.Holder.ENUMS.put(name, this);
    }

    public String getName() {
        return this.name;
    }

    public static UpdateTokenDetailsEventIdentifier getByName(String eventIdentifier) {
        if (UpdateTokenDetailsEventIdentifier.Holder.ENUMS.get(eventIdentifier) == null) {
            throw new IllegalArgumentException("Failed to convert " + eventIdentifier + " to enum.");
        }
        return UpdateTokenDetailsEventIdentifier.Holder.ENUMS.get(eventIdentifier);
    }
}
