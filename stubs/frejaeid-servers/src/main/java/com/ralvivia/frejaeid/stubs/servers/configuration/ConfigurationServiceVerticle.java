package com.ralvivia.frejaeid.stubs.servers.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.service.commons.beans.configuration.ConfigurationRequest;
import com.ralvivia.frejaeid.service.commons.beans.configuration.ConfigurationResponse;
import com.ralvivia.frejaeid.service.commons.enums.ConfigurationServiceBusAddress;
import com.ralvivia.frejaeid.service.commons.enums.ConfigurationServiceErrorCode;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaAbstractVerticle;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaReplyMessageApi;

import io.vertx.core.Future;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Stand-in for the configuration service, so that service nodes can be started and tried on one
 * machine. Main deploys it when this module is on the class path; it answers each configuration
 * read with the JSON of the node at the request's path (a JSON pointer such as /logging) in the
 * YAML file given with -config, and fails with code 0 where the path has no node.
 */
public class ConfigurationServiceVerticle extends FrejaAbstractVerticle {

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(ConfigurationServiceVerticle.class);
    private static final String CONFIG_OPTION = "config";

    private String configurationFile;
    private JsonNode configuration;

    @Override
    public void startFrejaVerticle(Future<Void> future) {
        vertx.fileSystem().readFile(configurationFile, readResult -> {
            try {
                configuration = jsonService.deserializeFromYaml(readResult.result().toString(), JsonNode.class);
            } catch (RuntimeException ex) {
                future.fail(readResult.failed() ? readResult.cause() : ex);
                return;
            }
            frejaVertx.consumeMessage(ConfigurationServiceBusAddress.CONFIGURATION_READ, ConfigurationRequest.class, this::read);
            LOG.info("Serving configuration from {}.", configurationFile);
            future.complete();
        });
    }

    private void read(ConfigurationRequest request,
            FrejaReplyMessageApi<ConfigurationNode, ConfigurationServiceErrorCode> replyMessage) {
        LOG.info(request, "Configuration requested.");
        JsonNode node = MissingNode.getInstance();
        try {
            node = configuration.at(request.getYamlConfigurationPath());
        } catch (IllegalArgumentException ex) {
            // not a JSON pointer: no node
        }
        if (node.isMissingNode()) {
            replyMessage.fail(ConfigurationServiceErrorCode.INTERNAL_ERROR,
                    "No configuration at " + request.getYamlConfigurationPath() + " in " + configurationFile);
        } else {
            replyMessage.reply(new ConfigurationNode(node));
        }
    }

    @Override
    public void initializeCommandLineOptions(Options options) {
        super.initializeCommandLineOptions(options);
        configurationFile = options.getOption(CONFIG_OPTION).getValue();
    }

    @Override
    public Options registerCommandLineOptions() {
        return new Options().addOption(Option.builder(CONFIG_OPTION).longOpt("configurationFile").hasArg().required()
                .desc("YAML file that the configuration service stand-in answers configuration reads from.").build());
    }

    /**
     * A configuration node, written as the node's own JSON.
     */
    public static class ConfigurationNode implements ConfigurationResponse {

        private final JsonNode node;

        @JsonCreator
        public ConfigurationNode(JsonNode node) {
            this.node = node;
        }

        @JsonValue
        public JsonNode getNode() {
            return node;
        }
    }
}
