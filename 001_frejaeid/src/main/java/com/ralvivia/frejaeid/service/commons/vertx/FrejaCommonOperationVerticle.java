/*
 * Deploys the operations every service shares. It claims the status-check address without a check
 * of its own, listens for published requests to change the logging level and to check event-bus
 * addresses, and loads the masking settings for sensitive log data. Those settings end up in two
 * static maps read through static getters: one of value rules, and one of compiled message regexes
 * per class name. Deployment completes only after the logging-configuration lookup has finished,
 * whether it succeeded or failed.
 */
package com.ralvivia.frejaeid.service.commons.vertx;

import com.ralvivia.frejaeid.commons.beans.EmptyFrejaRequest;
import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.service.commons.beans.commonoperations.FrejaChangeLoggingLevelRequest;
import com.ralvivia.frejaeid.service.commons.beans.commonoperations.FrejaCommonOperationRequest;
import com.ralvivia.frejaeid.service.commons.cli.options.CommonServiceCommandLineOption;
import com.ralvivia.frejaeid.service.commons.enums.CommonOperationsBusAddress;
import com.ralvivia.frejaeid.service.commons.util.log.LogConfigurationService;
import com.ralvivia.frejaeid.service.commons.vertx.handlers.FrejaEventBusCheckHandler;
import com.ralvivia.frejaeid.service.commons.vertx.handlers.FrejaLoggingLevelHandler;

import io.vertx.core.Future;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class FrejaCommonOperationVerticle extends FrejaAbstractVerticle {

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(FrejaCommonOperationVerticle.class);

    /**
     * Its own copy of the hostname, passed to the two handlers; the base class keeps a separate
     * one for the status check.
     */
    private String hostname = null;
    /**
     * Static, so every instance in the JVM shares these maps; each load replaces a map as a whole,
     * and until a load succeeds readers get the empty initial maps.
     */
    private static Map<String, String> sensitiveDataMap = new HashMap<>();
    private static Map<String, List<Pattern>> maskMessageRules = new HashMap<>();

    @Override
    public void startFrejaVerticle(Future<Void> future) {
        // A null check only registers when no consumer exists for this Vertx yet, and never
        // replaces a service's own check.
        registerStatusCheckHandler(EmptyFrejaRequest.class, null);

        FrejaLoggingLevelHandler frejaLoggingLevelHandler = new FrejaLoggingLevelHandler(vertx, hostname);
        frejaVertx.consumePublishedMessage(CommonOperationsBusAddress.CHANGE_LOG_LEVEL, FrejaChangeLoggingLevelRequest.class,
                frejaLoggingLevelHandler::handleCommonOperation);

        FrejaEventBusCheckHandler frejaEventBusCheckHandler = new FrejaEventBusCheckHandler(vertx, hostname);
        frejaVertx.consumePublishedMessage(CommonOperationsBusAddress.EVENT_BUS_ADDRESS_CHECK, FrejaCommonOperationRequest.class,
                frejaEventBusCheckHandler::handleCommonOperation);

        // On failure, or when a rule set is null, the matching map keeps its earlier contents.
        new LogConfigurationService(frejaVertx).getConfiguration().setHandler(logSettingsResult -> {
            if (logSettingsResult.succeeded()) {
                if (logSettingsResult.result().getMaskValueRules() != null) {
                    sensitiveDataMap = logSettingsResult.result().getMaskValueRules();
                }
                if (logSettingsResult.result().getMaskMessageRules() != null) {
                    maskMessageRules = getMaskMessageRegexMap(logSettingsResult.result().getMaskMessageRules());
                }
            } else {
                LOG.error("Failed to get configuration for logging sensitive data.", logSettingsResult.cause());
            }
            // The future completes on both paths, so a failed configuration lookup does not stop
            // deployment.
            future.complete();
        });
    }

    /**
     * Compiles every regex with DOTALL so '.' also matches line breaks in multi-line messages and
     * stack traces. An invalid regex is logged and skipped, and the class keeps its valid ones:
     * rules {"A": ["x.*y", "("]} give A one pattern.
     */
    private HashMap<String, List<Pattern>> getMaskMessageRegexMap(Map<String, List<String>> maskMessageRules) {
        HashMap<String, List<Pattern>> mapToReturn = new HashMap<>();
        maskMessageRules.forEach((className, logMessageRegexes) -> {
            List<Pattern> listOfPatterns = new ArrayList<>();
            logMessageRegexes.forEach(regex -> {
                try {
                    listOfPatterns.add(Pattern.compile(regex, Pattern.DOTALL));
                } catch (PatternSyntaxException ex) {
                    LOG.error("Invalid regex " + regex + " for masking log message/stack trace.", ex);
                }
            });
            mapToReturn.put(className, listOfPatterns);
        });

        return mapToReturn;
    }

    @Override
    public void initializeCommandLineOptions(Options options) {
        // The base class keeps its own hostname, which names the status-check address.
        super.initializeCommandLineOptions(options);
        Option hostnameOption = options.getOption(CommonServiceCommandLineOption.HOSTNAME.getLongName());
        this.hostname = hostnameOption != null ? hostnameOption.getValue() : "localhost";
    }

    @Override
    public Options registerCommandLineOptions() {
        return new Options();
    }

    /**
     * Both getters return the shared map itself rather than a copy.
     */
    public static Map<String, String> getSensitiveDataMap() {
        return sensitiveDataMap;
    }

    public static Map<String, List<Pattern>> getMaskMessageRules() {
        return maskMessageRules;
    }

}
