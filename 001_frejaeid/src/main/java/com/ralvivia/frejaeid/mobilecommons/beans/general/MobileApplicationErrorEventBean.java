/*
 * Describes an error reported by the mobile app: device and OS details, app and configuration
 * versions, the user and token identifiers, the error itself and when it happened. Jackson builds
 * it through the annotated constructor, since every field is final and there are no setters. Once
 * built, the only state that can change is the configuration map. equals and hashCode cover all
 * twelve fields, so a change to that map changes both results.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.general;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.mobilecommons.enums.MobileOs;

import java.util.HashMap;
import java.util.Objects;

public class MobileApplicationErrorEventBean implements LoggableBean {

    private final MobileOs os;

    private final String deviceName;

    private final String osVersion;

    private final String appVersion;

    private final String uuid;

    private final String tokenSerial;

    private final String configurationVersion;

    /**
     * The map is declared as HashMap rather than Map, so Jackson binds the JSON object to a
     * HashMap. Its values are untyped Objects, which may be nested maps, lists, strings or
     * numbers.
     */
    private final HashMap<String, Object> configuration;

    /**
     * This is a primitive int. Under Jackson's default settings, a JSON payload without errorCode
     * gives 0, which cannot be told apart from a real code of 0.
     */
    private final int errorCode;

    private final String stackTrace;

    private final String message;

    /**
     * The timestamp stays a raw String and is never parsed or checked here, so any text, or null,
     * is accepted.
     */
    private final String utcTimestampIso8601;

    /**
     * Each JsonProperty name must match the JSON key exactly. If a parameter is renamed without
     * its annotation, that value silently arrives as null, or as 0 for errorCode.
     */
    @JsonCreator
    public MobileApplicationErrorEventBean(@JsonProperty("os") final MobileOs os, @JsonProperty("deviceName") final String deviceName,
            @JsonProperty("osVersion") final String osVersion, @JsonProperty("appVersion") final String appVersion,
            @JsonProperty("uuid") final String uuid, @JsonProperty("tokenSerial") final String tokenSerial,
            @JsonProperty("configurationVersion") final String configurationVersion,
            @JsonProperty("configuration") final HashMap<String, Object> configuration, @JsonProperty("errorCode") final int errorCode,
            @JsonProperty("stackTrace") final String stackTrace, @JsonProperty("message") final String message,
            @JsonProperty("utcTimestampIso8601") final String utcTimestampIso8601) {
        this.os = os;
        this.deviceName = deviceName;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.uuid = uuid;
        this.tokenSerial = tokenSerial;
        this.configurationVersion = configurationVersion;
        // The reference is stored as given, not copied, so the caller and this bean share the same
        // map.
        this.configuration = configuration;
        this.errorCode = errorCode;
        this.stackTrace = stackTrace;
        this.message = message;
        this.utcTimestampIso8601 = utcTimestampIso8601;
    }

    public MobileOs getOs() {
        return os;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTokenSerial() {
        return tokenSerial;
    }

    public String getConfigurationVersion() {
        return configurationVersion;
    }

    /**
     * This returns the stored map itself. Anything put into it changes what equals and hashCode
     * return for this bean, which matters if the bean is a key in a hash-based collection.
     */
    public HashMap<String, Object> getConfiguration() {
        return configuration;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public String getMessage() {
        return message;
    }

    public String getUtcTimestampIso8601() {
        return utcTimestampIso8601;
    }

    @Override
    public int hashCode() {
        // The int errorCode is boxed for Objects.hash. Null fields hash as 0 and are allowed.
        return Objects.hash(os, deviceName, osVersion, appVersion, uuid, tokenSerial, configurationVersion, configuration, errorCode, stackTrace,
                message, utcTimestampIso8601);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final MobileApplicationErrorEventBean other = (MobileApplicationErrorEventBean) obj;
        if (!Objects.equals(os, other.os)) {
            return false;
        }
        if (!Objects.equals(deviceName, other.deviceName)) {
            return false;
        }
        if (!Objects.equals(osVersion, other.osVersion)) {
            return false;
        }
        if (!Objects.equals(appVersion, other.appVersion)) {
            return false;
        }
        if (!Objects.equals(uuid, other.uuid)) {
            return false;
        }
        if (!Objects.equals(tokenSerial, other.tokenSerial)) {
            return false;
        }
        if (!Objects.equals(configurationVersion, other.configurationVersion)) {
            return false;
        }
        if (!Objects.equals(configuration, other.configuration)) {
            return false;
        }
        // errorCode is compared with != because it is a primitive. Every other field goes through
        // Objects.equals, which treats two nulls as equal.
        if (errorCode != other.errorCode) {
            return false;
        }
        if (!Objects.equals(stackTrace, other.stackTrace)) {
            return false;
        }
        if (!Objects.equals(message, other.message)) {
            return false;
        }
        if (!Objects.equals(utcTimestampIso8601, other.utcTimestampIso8601)) {
            return false;
        }
        return true;
    }
}
