/*
 * Holds one localized attribute name, read from the "localizedAttributeName" JSON property, as an
 * immutable value whose equality, hash and string form all depend on that single field.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.transaction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class ShareAttributeBean {

    private final String localizedAttributeName;

    @JsonCreator
    public ShareAttributeBean(@JsonProperty("localizedAttributeName") String localizedAttributeName) {
        this.localizedAttributeName = localizedAttributeName;
    }

    public String getLocalizedAttributeName() {
        return localizedAttributeName;
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the field in a one-element array, so the result is 31 plus the name's
        // hash code, or exactly 31 when the name is null.
        return Objects.hash(localizedAttributeName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ShareAttributeBean other = (ShareAttributeBean) obj;
        // Objects.equals treats two null names as equal, which matches the hash above giving 31
        // for both.
        if (!Objects.equals(this.localizedAttributeName, other.localizedAttributeName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ShareAttributesBean{"
                + "localizedAttributeName="
                + localizedAttributeName
                + '}';
    }

}
