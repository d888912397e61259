/*
 * Reads the microservice name and version once, at construction, from two custom manifest
 * attributes via jcabi Manifests. Afterwards both getters return these stored values unchanged. A
 * missing attribute leaves its value as an empty string, and so does a read failure that happens
 * before that attribute is read.
 */
package com.ralvivia.frejaeid.service.commons.service.info.impl;

import com.jcabi.manifests.Manifests;
import com.ralvivia.frejaeid.service.commons.service.info.api.MicroserviceInfoServiceApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link  MicroserviceInfoServiceApi}
 *
 */
public class MicroserviceInfoService implements MicroserviceInfoServiceApi {

    private static final Logger LOG = LoggerFactory.getLogger(MicroserviceInfoService.class);
    private static final String FREJAEID_IMPLEMENTATION_TITLE = "FrejaEid-Implementation-Title";
    private static final String FREJAEID_IMPLEMENTATION_VERSION = "FrejaEid-Implementation-Version";

    private final String microserviceName;
    private final String microserviceVersion;

    public MicroserviceInfoService() {
        // The empty-string defaults stay for any attribute that is absent or not yet read when an
        // error occurs.
        String manifestImplementationTitle = "";
        String manifestImplementationVersion = "";
        try {
            if (Manifests.exists(FREJAEID_IMPLEMENTATION_TITLE)) {
                manifestImplementationTitle = Manifests.read(FREJAEID_IMPLEMENTATION_TITLE);
            }
            if (Manifests.exists(FREJAEID_IMPLEMENTATION_VERSION)) {
                manifestImplementationVersion = Manifests.read(FREJAEID_IMPLEMENTATION_VERSION);
            }
        } catch (Throwable th) {
            // Any Throwable, errors included, is logged and swallowed so that reading the manifest
            // does not abort construction. A title read before the failure is kept.
            LOG.error("Failed to get service name and version for logging, unabled to read manifest file " +
                    "property " + FREJAEID_IMPLEMENTATION_TITLE + " and " + FREJAEID_IMPLEMENTATION_VERSION, th);
        }
        microserviceName = manifestImplementationTitle;
        microserviceVersion = manifestImplementationVersion;
    }

    @Override
    public String getMicroserviceName() {
        return microserviceName;
    }

    @Override
    public String getMicroserviceVersion() {
        return microserviceVersion;
    }
}
