/*
 * Fills a log4j pattern slot with the microservice name, asking one info-service instance on every
 * logging event; that instance is shared by all converters of this class, and the event is not
 * read.
 */
package com.ralvivia.frejaeid.service.commons.util.log.customconverter;

import com.ralvivia.frejaeid.service.commons.service.info.api.MicroserviceInfoServiceApi;
import com.ralvivia.frejaeid.service.commons.service.info.impl.MicroserviceInfoService;

import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Custom log4j converter, to extract microservice name from the microservice info service
 */
public class MicroserviceNameConverter extends PatternConverter {
    private static final MicroserviceInfoServiceApi microserviceInfoService = new MicroserviceInfoService();

    @Override
    protected String convert(LoggingEvent loggingEvent) {
        return microserviceInfoService.getMicroserviceName();
    }
}
