/*
 * Loads localization for the base name localizationtest.properties and checks lookups by
 * LanguageCode. Swedish has its own message and file, while Finnish, Danish and a null language
 * get the English ones. Arguments fill the placeholders in order. A key found only in the English
 * file gives null for Swedish instead of the English text. Asking for a base name that has no
 * files behind it throws FrejaEidException.
 */
package com.ralvivia.frejaeid.service.commons.service.localization;

import com.ralvivia.frejaeid.commons.exception.FrejaEidException;
import com.ralvivia.frejaeid.commons.service.localization.LocalizationServiceApi;
import com.ralvivia.frejaeid.commons.service.localization.LocalizationServiceFactory;
import com.ralvivia.frejaeid.mobilecommons.enums.LanguageCode;
import com.ralvivia.frejaeid.service.commons.LibraryTestSetup;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Messages and file contents per language, from the test files localizationtest_{en,sv}.properties
 * and localizationtest-terms_{en,sv}.txt.
 */
public class LocalizationServiceTest {

    private static LocalizationServiceApi localization;

    @BeforeClass
    public static void loadMessages() throws FrejaEidException {
        LibraryTestSetup.registerProviders();
        localization = LocalizationServiceFactory.getLocalizationService("localizationtest.properties");
    }

    @Test
    public void messagesPerLanguageFallBackToEnglishAndFillArguments() {
        assertEquals("Hej Anna, du har 3 nya meddelanden på kontot", localization.getMessage(LanguageCode.SV, "greeting", "Anna", "3"));
        assertEquals("Hello Anna, you have 3 new messages", localization.getMessage(LanguageCode.FI, "greeting", "Anna", "3"));
        // With one argument for two placeholders, the second "{}" stays as written. "$1\" is
        // inserted as plain text and not read as a regex group reference or an escape.
        assertEquals("Hello $1\\, you have {} new messages", localization.getMessage(null, "greeting", "$1\\"));
        assertNull(localization.getMessage(LanguageCode.SV, "only.english"));
    }

    @Test
    public void fileContentPerLanguageFallsBackToEnglish() {
        // File content is returned whole, including its trailing newline.
        assertEquals("Villkor för tjänsten\n", localization.getFileContent(LanguageCode.SV, "localizationtest-terms.txt"));
        assertEquals("Terms and conditions\n", localization.getFileContent(LanguageCode.DA, "localizationtest-terms.txt"));
    }

    @Test(expected = FrejaEidException.class)
    public void missingEnglishMessagesFailTheService() throws FrejaEidException {
        LocalizationServiceFactory.getLocalizationService("localizationtest-absent.properties");
    }
}
