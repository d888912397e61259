/*
 * Response that holds the list of affiliate locations found. The list is stored by reference by
 * both the constructor and the setter, so later changes to the caller's list show up here. equals,
 * hashCode and toString all pass through to the list. Two responses are therefore equal when their
 * lists hold equal elements in the same order, or when both lists are null.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.map;

import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

import java.util.List;
import java.util.Objects;

/**
 * POJO class for affiliates geolocation responses.
 */
public class AffiliatesGeolocationResponseBean implements ResponseBean {

    private List<AffiliatesGeolocationBean> affiliatesLocations;

    public AffiliatesGeolocationResponseBean(final List<AffiliatesGeolocationBean> affiliatesLocations) {
        this.affiliatesLocations = affiliatesLocations;
    }

    /**
     * Leaves the list null until setAffiliatesLocations is called. An empty list is not the same
     * as null under equals.
     */
    public AffiliatesGeolocationResponseBean() {

    }

    public List<AffiliatesGeolocationBean> getAffiliatesLocations() {
        return affiliatesLocations;
    }

    public void setAffiliatesLocations(final List<AffiliatesGeolocationBean> affiliatesLocations) {
        this.affiliatesLocations = affiliatesLocations;
    }

    @Override
    public int hashCode() {
        // Objects.hash over the single list, so the result follows List.hashCode, which depends on
        // element order and on each element's hash.
        return Objects.hash(affiliatesLocations);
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
        final AffiliatesGeolocationResponseBean other = (AffiliatesGeolocationResponseBean) obj;
        if (!Objects.equals(this.affiliatesLocations, other.affiliatesLocations)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "AffiliatesGeolocationResponseBean{" + "affiliatesLocations=" + affiliatesLocations + '}';
    }
}
