/*
 * Masks a user identifier according to its UserIdType so it can be shown in logs without revealing
 * it in full. getMaskedUserId picks a rule per type and delegates to two helpers that hide either
 * the tail or everything except the tail. Blank input is returned unchanged, and types without a
 * rule pass through as is.
 */
package com.ralvivia.frejaeid.service.commons.service.maskingdata.impl;

import com.ralvivia.frejaeid.commons.enums.UserIdType;
import com.ralvivia.frejaeid.service.commons.service.maskingdata.api.MaskingDataServiceApi;

import org.apache.commons.lang3.StringUtils;

/**
 * Service used for masking information that should or should not be displayed in logs, etc.
 */
public class MaskingDataService implements MaskingDataServiceApi {

    protected static final String MASK_CHARACTER = "*";
    private static final int MASK_LENGTH = 6;
    /**
     * This is a fixed six-star mask, so masked email and organisation ids do not reveal how many
     * characters were hidden.
     */
    protected static final String MASK = StringUtils.repeat(MASK_CHARACTER, MASK_LENGTH);

    private static final int NUM_OF_LAST_CHARACTERS_TO_SHOW = 3;

    /**
     * Number of last characters that need to be changed to "*".
     */
    private static final int NUM_OF_LAST_CHARACTERS_TO_MASK = 4;

    /**
     * CRN standard length.
     */
    private static final int CRN_LENGTH = 10;

    /**
     * Returns masked user identity.
     *
     * @param userId     - identity of the user;
     * @param userIdType - identity type {@link UserIdType};
     * @return masked user identity
     */
    @Override
    public String getMaskedUserId(final String userId, final UserIdType userIdType) {
        if (StringUtils.isBlank(userId)) {
            return userId;
        }
        int userIdLength = userId.length();
        String maskedUserId = userId;
        switch (userIdType) {
            case EMAIL:
                // An id without "@" is masked whole.
                int atIndex = maskedUserId.indexOf("@");
                maskedUserId = atIndex > MASK_LENGTH
                        ? maskedUserId.substring(0, 2) + MASK + maskedUserId.substring(atIndex - 2, atIndex) + maskedUserId
                        .substring(atIndex)
                        : MASK + maskedUserId.substring(atIndex < 0 ? userIdLength : atIndex);
                break;
            case PHONE_NUMBER:
                // '0701234567' becomes '*******567'. Numbers of three or fewer characters are
                // fully starred, keeping their length.
                maskedUserId = userIdLength > NUM_OF_LAST_CHARACTERS_TO_SHOW
                        ? maskAllExceptLastCharacters(maskedUserId, NUM_OF_LAST_CHARACTERS_TO_SHOW)
                        : StringUtils.repeat(MASK_CHARACTER, userIdLength);
                break;
            case COUNTRY_ID_AND_CRN:
            case COUNTRY_ID_AND_SSN:
                // Ids longer than ten characters lose only their last four: 'AB1234567890' becomes
                // 'AB123456****'. Ids of ten or fewer characters are starred entirely.
                maskedUserId = userIdLength > CRN_LENGTH
                        ? maskLastCharacters(maskedUserId, NUM_OF_LAST_CHARACTERS_TO_MASK)
                        : StringUtils.repeat(MASK_CHARACTER, userIdLength);
                break;
            case ORGANISATION_ID:
                // The whole id is replaced by the fixed mask, whatever its length.
                maskedUserId = MASK;
                break;
            default:
                break;
        }
        return maskedUserId;
    }

    private String maskAllExceptLastCharacters(String stringToMask, int numOfLastCharactersToShow) {
        return StringUtils.repeat(MASK_CHARACTER, stringToMask.length() - numOfLastCharactersToShow)
                + stringToMask.substring(stringToMask.length() - numOfLastCharactersToShow);
    }

    private String maskLastCharacters(String stringToMask, int numOfLastCharactersToMask) {
        return stringToMask.substring(0, stringToMask.length() - numOfLastCharactersToMask)
                + StringUtils.repeat(MASK_CHARACTER, numOfLastCharactersToMask);
    }
}
