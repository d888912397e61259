/*
 * Checks that AbstractConfigurationService fetches a settings object over the event bus and then
 * validates it. One consumer on CONFIGURATION_READ answers by the path it receives: a full
 * Settings, an empty one, or a failure with INTERNAL_ERROR. Each SettingsService holds its own
 * path, and the value it returns from getSubconfigurationPath is what the consumer reads as the
 * YAML configuration path. The validation hook turns null fields into error names, and those names
 * appear in the service's failure message. Class setup registers the consumer once, before any
 * test sends a request.
 */
package com.ralvivia.frejaeid.service.commons.service.configuration.impl;

import com.ralvivia.frejaeid.service.commons.LibraryTestSetup;
import com.ralvivia.frejaeid.service.commons.beans.configuration.ConfigurationRequest;
import com.ralvivia.frejaeid.service.commons.beans.configuration.ConfigurationResponse;
import com.ralvivia.frejaeid.service.commons.enums.ConfigurationServiceBusAddress;
import com.ralvivia.frejaeid.service.commons.enums.ConfigurationServiceErrorCode;
import com.ralvivia.frejaeid.service.commons.service.json.JsonService;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaReplyMessageApi;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaVertxWrapper;

import io.vertx.core.Vertx;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A service's configuration read through AbstractConfigurationService, answered by a consumer on
 * the configuration read address.
 */
@RunWith(VertxUnitRunner.class)
public class AbstractConfigurationServiceTest {

    /**
     * Replies are read into this type, so it needs public fields and the public no-argument
     * constructor; both fields stay null when the consumer replies with an empty Settings.
     */
    public static class Settings implements ConfigurationResponse {
        public String host;
        public Integer port;

        public Settings() {
        }

        Settings(String host, Integer port) {
            this.host = host;
            this.port = port;
        }
    }

    /**
     * Passes Settings.class to the base constructor, which fixes the reply type; the path given
     * here selects the consumer's answer.
     */
    static class SettingsService extends AbstractConfigurationService<Settings> {
        private final String path;

        SettingsService(FrejaVertxWrapper frejaVertx, String path) {
            super(frejaVertx, Settings.class);
            this.path = path;
        }

        @Override
        protected String getSubconfigurationPath() {
            return path;
        }

        @Override
        protected List<String> validateConfigurationAndReturnListOfErrors(Settings settings) {
            // Collects the names of null fields in the order host, port, and an empty list means
            // the settings are valid. For the "/partial" reply both fields are null, so the list
            // is [host, port], and the failure text reads "host, port." as the test asserts.
            List<String> errors = new ArrayList<>();
            if (settings.host == null) {
                errors.add("host");
            }
            if (settings.port == null) {
                errors.add("port");
            }
            return errors;
        }
    }

    private static Vertx vertx;
    private static FrejaVertxWrapper frejaVertx;

    @BeforeClass
    public static void startConfigurationConsumer() {
        // Runs first, before the wrapper and JsonService are created.
        LibraryTestSetup.registerProviders();
        vertx = Vertx.vertx();
        frejaVertx = new FrejaVertxWrapper(vertx, new JsonService());
        // One consumer serves every path in the test. Any path other than the two known ones fails
        // with INTERNAL_ERROR and puts the path in the message, and the "/absent" case checks that
        // text word for word.
        frejaVertx.consumeMessage(ConfigurationServiceBusAddress.CONFIGURATION_READ, ConfigurationRequest.class,
                (ConfigurationRequest request, FrejaReplyMessageApi<Settings, ConfigurationServiceErrorCode> reply) -> {
                    String path = request.getYamlConfigurationPath();
                    if ("/complete".equals(path)) {
                        reply.reply(new Settings("localhost", 8080));
                    } else if ("/partial".equals(path)) {
                        reply.reply(new Settings());
                    } else {
                        reply.fail(ConfigurationServiceErrorCode.INTERNAL_ERROR, "unknown path " + path);
                    }
                });
    }

    @AfterClass
    public static void stopVertx(TestContext ctx) {
        // The test context waits until closing succeeds, and the consumer goes away with Vert.x.
        vertx.close(ctx.asyncAssertSuccess());
    }

    @Test
    public void configurationIsReadAndValidated(TestContext ctx) {
        // The three requests run at the same time. Each asyncAssert handler is one pending
        // completion, so the test ends only after all three have answered.
        new SettingsService(frejaVertx, "/complete").getConfiguration().setHandler(ctx.asyncAssertSuccess(settings -> {
            ctx.assertEquals("localhost", settings.host);
            ctx.assertEquals(8080, settings.port);
        }));
        // The reply arrives, but validation finds both fields null, so the future fails with the
        // joined field names.
        new SettingsService(frejaVertx, "/partial").getConfiguration().setHandler(ctx.asyncAssertFailure(th ->
                ctx.assertEquals("Missing or invalid configuration parameters: host, port.", th.getMessage())));
        // Here the consumer itself fails, and the service wraps the error code name and the
        // consumer's message into its own failure text.
        new SettingsService(frejaVertx, "/absent").getConfiguration().setHandler(ctx.asyncAssertFailure(th ->
                ctx.assertEquals("Failed to get settings from configuration service. Got error code INTERNAL_ERROR "
                        + "and error message unknown path /absent.", th.getMessage())));
    }
}
