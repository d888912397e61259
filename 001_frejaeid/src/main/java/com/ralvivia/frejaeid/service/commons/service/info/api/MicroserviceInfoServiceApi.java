package com.ralvivia.frejaeid.service.commons.service.info.api;

/**
 * This service is used to get Freja eID microservice related information.
 *
 */
public interface MicroserviceInfoServiceApi {
    /**
     * Returns the name of the microservice.
     *
     * @return  the microservice name. Never null.
     */
    String getMicroserviceName();

    /**
     * Returns the version of the microservice.
     *
     * @return  the microservices version. Never null.
     */
    String getMicroserviceVersion();
}
