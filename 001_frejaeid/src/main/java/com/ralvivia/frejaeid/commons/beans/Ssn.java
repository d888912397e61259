/*
 * Immutable pair of a social security number and its issuing country, built by Jackson through the
 * annotated constructor and compared by value on both fields, so it can act as a map key or set
 * element.
 */
package com.ralvivia.frejaeid.commons.beans;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;

import java.util.Objects;

/**
 * Social security number with the code of the country that issued it.
 */
public class Ssn implements LoggableBean {

    /**
     * Masked with the default MASK_ALL whenever the bean is logged; country is logged as it is.
     */
    @SensitiveData
    private final String ssn;
    private final String country;

    @JsonCreator
    public Ssn(@JsonProperty("ssn") String ssn, @JsonProperty("country") String country) {
        this.ssn = ssn;
        this.country = country;
    }

    public String getSsn() {
        return ssn;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, which matches equals, where two nulls count as equal.
        return Objects.hash(ssn, country);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Ssn other = (Ssn) obj;
        return Objects.equals(this.ssn, other.ssn) && Objects.equals(this.country, other.country);
    }
}
