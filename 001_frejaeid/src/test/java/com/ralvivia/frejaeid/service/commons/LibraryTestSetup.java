package com.ralvivia.frejaeid.service.commons;

/**
 * Registers the logger, JSON and localization providers the way Main does, for tests of the
 * library classes.
 */
public final class LibraryTestSetup {

    private LibraryTestSetup() {
    }

    public static void registerProviders() {
        Main.registerFrejaLoggerProvider();
        Main.registerJsonService();
        Main.registerLocalizationServiceProvider();
    }
}
