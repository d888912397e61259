package com.ralvivia.frejaeid.commons.enums;

/**
 * Kinds of user identity.
 */
public enum UserIdType {
    EMAIL, PHONE_NUMBER, COUNTRY_ID_AND_CRN, COUNTRY_ID_AND_SSN, ORGANISATION_ID
}
