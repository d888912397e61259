/*
 * Returns a LocalizationServiceApi with or without a message file name; both may throw the checked
 * FrejaEidException.
 */
package com.ralvivia.frejaeid.commons.service.localization;

import com.ralvivia.frejaeid.commons.exception.FrejaEidException;

public interface LocalizationServiceProviderApi {

    LocalizationServiceApi getLocalizationService() throws FrejaEidException;

    LocalizationServiceApi getLocalizationService(String filename) throws FrejaEidException;

}
