/*
 * Supplies FrejaLogger instances from one static provider that callers may register in advance. If
 * none is registered, the first lookup creates a fixed implementation class by reflection through
 * the system class loader and keeps it. Registering replaces the provider for every later lookup.
 */
package com.ralvivia.frejaeid.commons.log;

import com.ralvivia.frejaeid.commons.exception.FrejaEidRuntimeException;

import org.slf4j.LoggerFactory;

public class FrejaLogFactory {

    /**
     * Provider of {@link FrejaLogger} objects.
     */
    private static FrejaLoggerProviderApi frejaLoggerProvider;

    public static void registerFrejaLoggerProvider(FrejaLoggerProviderApi frejaLoggerProviderImpl) {
        frejaLoggerProvider = frejaLoggerProviderImpl;
    }

    public static FrejaLogger getFrejaLogger(Class clazz) {
        if (frejaLoggerProvider == null) {
            try {
                Class frejaLoggerProviderImplClass = ClassLoader.getSystemClassLoader().loadClass("com.ralvivia.frejaeid.service.commons.util.FrejaLoggerProvider");
                frejaLoggerProvider = (FrejaLoggerProviderApi) frejaLoggerProviderImplClass.newInstance();
            } catch (Exception ex) {
                // Reports through SLF4J directly, since no FrejaLogger exists yet, then fails
                // unchecked so callers need no throws clause.
                LoggerFactory.getLogger(FrejaLogFactory.class).error("Failed to initialize FrejaLogger.", ex);
                throw new FrejaEidRuntimeException("Failed to initialize FrejaLogger.", ex);
            }
        }
        return frejaLoggerProvider.getFrejaLogger(clazz);
    }
}
