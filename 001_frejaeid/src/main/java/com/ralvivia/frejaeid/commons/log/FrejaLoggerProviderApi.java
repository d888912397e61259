/*
 * Creates a FrejaLogger for a given class; FrejaLogFactory sends every lookup here.
 */
package com.ralvivia.frejaeid.commons.log;

public interface FrejaLoggerProviderApi {

    FrejaLogger getFrejaLogger(Class clazz);
}
