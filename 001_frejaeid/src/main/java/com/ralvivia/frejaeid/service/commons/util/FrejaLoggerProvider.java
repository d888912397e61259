/*
 * Builds a FrejaLogger that wraps an SLF4J logger named after the given class. A null class falls
 * back to a fixed placeholder name instead of failing on getName.
 */
package com.ralvivia.frejaeid.service.commons.util;

import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.commons.log.FrejaLoggerProviderApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrejaLoggerProvider implements FrejaLoggerProviderApi {

    private static final String UNKNOWN_CLASS_NAME = "com.ralvivia.frejaeid.UnknownClass";

    /**
     * Get a FrejaLogger for the specified class
     *
     * @param clazz
     * @return
     */
    @Override
    public FrejaLogger getFrejaLogger(Class clazz) {
        Logger logger = clazz == null ? LoggerFactory.getLogger(UNKNOWN_CLASS_NAME) : LoggerFactory.getLogger(clazz.getName());
        return new FrejaLoggerImpl(logger);
    }
}
