/*
 * Holds strings keyed by integer data-group number together with the sod string, both marked
 * sensitive, and compares two instances by value over both fields.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.registration.extended;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;

import java.util.Map;
import java.util.Objects;

public class NfcData implements LoggableBean {

    @SensitiveData
    private final Map<Integer, String> datagroups;
    @SensitiveData
    private final String sod;

    @JsonCreator
    public NfcData(@JsonProperty("datagroups") Map<Integer, String> datagroups,
                   @JsonProperty("sod") String sod) {
        super();
        this.datagroups = datagroups;
        this.sod = sod;
    }

    public Map<Integer, String> getDatagroups() {
        return datagroups;
    }

    public String getSod() {
        return sod;
    }

    @Override
    public int hashCode() {
        return Objects.hash(datagroups, sod);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NfcData other = (NfcData) obj;
        if (!Objects.equals(sod, other.sod)) {
            return false;
        }
        // Map equality ignores entry order and needs the same keys mapped to equal strings, and a
        // null map matches only another null map.
        if (!Objects.equals(datagroups, other.datagroups)) {
            return false;
        }
        return true;
    }
}
