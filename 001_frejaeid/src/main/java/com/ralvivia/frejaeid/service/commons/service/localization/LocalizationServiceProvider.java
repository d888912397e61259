/*
 * Creates a new LocalizationService on each call, so every call reads and parses all language
 * message files again. The no-argument form uses the default messages.properties base name, and
 * load failures surface as FrejaEidException.
 */
package com.ralvivia.frejaeid.service.commons.service.localization;

import com.ralvivia.frejaeid.commons.exception.FrejaEidException;
import com.ralvivia.frejaeid.commons.service.localization.LocalizationServiceApi;
import com.ralvivia.frejaeid.commons.service.localization.LocalizationServiceProviderApi;

public class LocalizationServiceProvider implements LocalizationServiceProviderApi {

    @Override
    public LocalizationServiceApi getLocalizationService() throws FrejaEidException {
        return new LocalizationService();
    }

    @Override
    public LocalizationServiceApi getLocalizationService(String messageFilename) throws FrejaEidException {
        return new LocalizationService(messageFilename);
    }
}
