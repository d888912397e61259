/*
 * Hands out LocalizationServiceApi instances by asking a static provider on every call, optionally
 * naming a message file, rather than caching a service itself. Both getters first run
 * loadProvider, which creates the provider by reflection from a fixed class name unless one is
 * already set.
 */
package com.ralvivia.frejaeid.commons.service.localization;

import com.ralvivia.frejaeid.commons.exception.FrejaEidException;

public class LocalizationServiceFactory {

    /**
     * Provider of {@link LocalizationServiceApi} objects.
     */
    private static LocalizationServiceProviderApi localizationServiceProvider;

    public static void registerLocalizationServiceProvider(LocalizationServiceProviderApi localizationServiceProviderImpl) {
        localizationServiceProvider = localizationServiceProviderImpl;
    }

    public static LocalizationServiceApi getLocalizationService() throws FrejaEidException {
        loadProvider();
        return localizationServiceProvider.getLocalizationService();
    }

    public static LocalizationServiceApi getLocalizationService(String messageFilename) throws FrejaEidException {
        loadProvider();
        return localizationServiceProvider.getLocalizationService(messageFilename);
    }

    /**
     * Does nothing once the field is set, whether by registration or an earlier load. A cast or
     * instantiation failure happens before the assignment, so the field stays null and the next
     * call retries.
     */
    private static void loadProvider() throws FrejaEidException {
        if (localizationServiceProvider == null) {
            try {
                Class localizationServiceProviderImplClass = ClassLoader.getSystemClassLoader().loadClass("com.ralvivia.frejaeid.service.commons.service.localization.LocalizationServiceProvider");
                localizationServiceProvider = (LocalizationServiceProviderApi) localizationServiceProviderImplClass.newInstance();
            } catch (Exception ex) {
                throw new FrejaEidException("Failed to initialize LocalizationServiceProvider.", ex);
            }
        }
    }

}
