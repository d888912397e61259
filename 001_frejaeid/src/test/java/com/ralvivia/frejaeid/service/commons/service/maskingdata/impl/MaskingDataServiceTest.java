/*
 * Pins down the user-id masking rules of MaskingDataService for each UserIdType.
 */
package com.ralvivia.frejaeid.service.commons.service.maskingdata.impl;

import com.ralvivia.frejaeid.commons.enums.UserIdType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * User ids masked by type.
 */
public class MaskingDataServiceTest {

    private final MaskingDataService masking = new MaskingDataService();

    @Test
    public void userIdsAreMaskedByType() {
        // In both emails the masked part is six asterisks and the domain is kept. Eleven
        // characters before the at sign keep two at each end, three characters are masked
        // completely, and a value with no at sign becomes six asterisks.
        assertEquals("al******th@example.com", masking.getMaskedUserId("alice.smith@example.com", UserIdType.EMAIL));
        assertEquals("******@x.se", masking.getMaskedUserId("bob@x.se", UserIdType.EMAIL));
        assertEquals("******", masking.getMaskedUserId("bob.example.com", UserIdType.EMAIL));
        // Phone numbers keep the last three characters and mask each earlier one, so 12 characters
        // give nine asterisks; two characters are masked completely.
        assertEquals("*********567", masking.getMaskedUserId("+46701234567", UserIdType.PHONE_NUMBER));
        assertEquals("***123", masking.getMaskedUserId("123123", UserIdType.PHONE_NUMBER));
        assertEquals("**", masking.getMaskedUserId("12", UserIdType.PHONE_NUMBER));
        // The first ten of fourteen characters are kept; CRN and organisation ids below become six
        // asterisks, and a single blank comes back unchanged.
        assertEquals("SE19550101****", masking.getMaskedUserId("SE195501011955", UserIdType.COUNTRY_ID_AND_SSN));
        assertEquals("******", masking.getMaskedUserId("SE5566", UserIdType.COUNTRY_ID_AND_CRN));
        assertEquals("******", masking.getMaskedUserId("5566021234", UserIdType.ORGANISATION_ID));
        assertEquals(" ", masking.getMaskedUserId(" ", UserIdType.EMAIL));
    }
}
