/*
 * User info kinds, each put into a name-keyed map by its constructor; getByName returns null, not
 * an exception, for an unknown or null name.
 */
package com.ralvivia.frejaeid.mobilecommons.enums;

import java.util.HashMap;
import java.util.Map;

public enum UserInfoType {
    EMAIL("EMAIL"),
    TFN("TFN");

    private static class Holder {
        static Map<String, UserInfoType> MAP = new HashMap<>();
    }

    private final String name;

    private UserInfoType(String name) {
        this.name = name;
        Holder.MAP.put(name, this);
    }

    public String getName() {
        return name;
    }

    public static UserInfoType getByName(String name) {
        return Holder.MAP.get(name);
    }
}
