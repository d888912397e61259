/*
 * Looks up localized message text filled with arguments, or whole file content, by language and
 * key.
 */
package com.ralvivia.frejaeid.commons.service.localization;

import com.ralvivia.frejaeid.mobilecommons.enums.LanguageCode;

public interface LocalizationServiceApi {

    String getMessage(LanguageCode language, String key, String... arguments);

    String getFileContent(LanguageCode language, String key);

}
