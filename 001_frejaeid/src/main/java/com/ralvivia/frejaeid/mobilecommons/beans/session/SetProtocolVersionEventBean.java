/*
 * Immutable request bean that Jackson fills from the "version" property through the annotated
 * constructor; equality and hash code depend on the version string alone.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.session;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

import java.util.Objects;

/**
 * The protocol version the client speaks (a {@code ProtocolVersion} value such as "1.9").
 */
public class SetProtocolVersionEventBean implements LoggableBean {

    /**
     * Kept as text exactly as received; nothing here parses it or compares it to known versions,
     * so "1.9" and "1.09" are different values.
     */
    private final String version;

    @JsonCreator
    public SetProtocolVersionEventBean(@JsonProperty("version") String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        return Objects.hash(version);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(version, ((SetProtocolVersionEventBean) obj).version);
    }
}
