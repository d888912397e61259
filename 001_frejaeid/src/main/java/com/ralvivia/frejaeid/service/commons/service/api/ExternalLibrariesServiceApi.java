package com.ralvivia.frejaeid.service.commons.service.api;

import io.vertx.core.Future;

/**
 * Manages external libraries.
 *
 */
public interface ExternalLibrariesServiceApi {
    /**
     * Validates all external libraries in the specified directory.
     *
     * @param librariesLocation the absolute path to the directory where the
     *                          external libraries are placed
     * @return a future that fails if the validation fails
     */
    Future<Void> validateExternalLibraries(String librariesLocation);

}
