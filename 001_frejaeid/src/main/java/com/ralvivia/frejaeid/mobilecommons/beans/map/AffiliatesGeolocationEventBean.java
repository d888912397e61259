/*
 * Carries a search for affiliates near a geolocation: a maximum and a minimum radius in metres, a
 * minimum number of affiliates to find, and the point itself. It is a mutable bean, filled either
 * through setters after the no-argument constructor or all at once. equals compares all four
 * fields, while hashCode uses only three of them.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.map;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

import java.util.Objects;

public class AffiliatesGeolocationEventBean implements LoggableBean {

    /**
     * The constructor and setters accept any int, including negative values or a minimum larger
     * than the maximum. Unset ints default to 0 and the geolocation to null.
     */
    private int maxRadiusInMeters;

    private int minRadiusInMeters;

    private int minNumberOfAffiliates;

    private GeolocationBean geolocation;

    public AffiliatesGeolocationEventBean() {
    }

    /**
     * These parameter names drop the InMeters suffix, but they are stored in the metre fields with
     * no conversion.
     */
    public AffiliatesGeolocationEventBean(final int maxRadius, final int minRadius, final int minNumberOfAffiliates,
            final GeolocationBean geolocation) {
        this.maxRadiusInMeters = maxRadius;
        this.minRadiusInMeters = minRadius;
        this.minNumberOfAffiliates = minNumberOfAffiliates;
        this.geolocation = geolocation;
    }

    public int getMaxRadiusInMeters() {
        return maxRadiusInMeters;
    }

    public void setMaxRadiusInMeters(final int maxRadiusInMeters) {
        this.maxRadiusInMeters = maxRadiusInMeters;
    }

    public int getMinRadiusInMeters() {
        return minRadiusInMeters;
    }

    public void setMinRadiusInMeters(final int minRadiusInMeters) {
        this.minRadiusInMeters = minRadiusInMeters;
    }

    public int getMinNumberOfAffiliates() {
        return minNumberOfAffiliates;
    }

    public void setMinNumberOfAffiliates(final int minNumberOfAffiliates) {
        this.minNumberOfAffiliates = minNumberOfAffiliates;
    }

    public GeolocationBean getGeolocation() {
        return geolocation;
    }

    public void setGeolocation(final GeolocationBean geolocation) {
        this.geolocation = geolocation;
    }

    @Override
    public int hashCode() {
        // minNumberOfAffiliates is left out of the hash. Beans that equals calls equal still share
        // their hashed fields, so they still get equal hashes. Beans that differ only in that
        // count collide.
        return Objects.hash(maxRadiusInMeters, minRadiusInMeters, geolocation);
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
        final AffiliatesGeolocationEventBean other = (AffiliatesGeolocationEventBean) obj;
        if (this.maxRadiusInMeters != other.maxRadiusInMeters) {
            return false;
        }
        if (this.minRadiusInMeters != other.minRadiusInMeters) {
            return false;
        }
        if (this.minNumberOfAffiliates != other.minNumberOfAffiliates) {
            return false;
        }
        // GeolocationBean is compared through its own equals. Two null geolocations count as
        // equal.
        if (!Objects.equals(this.geolocation, other.geolocation)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The geolocation is shown through its own toString, or as "null" when it is unset.
        return "AffiliatesGeolocationEventBean{" + "maxRadiusInMeters=" + maxRadiusInMeters + ", minRadiusInMeters=" + minRadiusInMeters
                + ", minNumberOfAffiliates=" + minNumberOfAffiliates + ", geolocation=" + geolocation + '}';
    }
}
