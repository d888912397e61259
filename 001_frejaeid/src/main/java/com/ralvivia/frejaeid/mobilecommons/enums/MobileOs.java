/*
 * Mobile platforms, each with a string name; getByName compares names exactly and
 * case-sensitively, and throws IllegalArgumentException for an unknown or null name instead of
 * returning null.
 */
package com.ralvivia.frejaeid.mobilecommons.enums;

public enum MobileOs {
    IOS("IOS"), ANDROID("ANDROID");
    private final String name;

    private MobileOs(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public static MobileOs getByName(String mobileOs) {
        for (MobileOs os : MobileOs.values()) {
            if (os.name.equals(mobileOs)) {
                return os;
            }
        }
        throw new IllegalArgumentException("Failed to convert " + mobileOs + " to enum.");
    }

}
