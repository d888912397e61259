package com.ralvivia.frejaeid.service.commons.service.maskingdata.api;

import com.ralvivia.frejaeid.commons.enums.UserIdType;

/**
 * Implemented by MaskingDataService; how much of the identity stays visible depends on the type.
 */
public interface MaskingDataServiceApi {
    /**
     * Returns masked user identity.
     *
     * @param userId     - identity of the user;
     * @param userIdType - identity type {@link UserIdType};
     * @return masked user identity
     */
    String getMaskedUserId(String userId, UserIdType userIdType);
}
