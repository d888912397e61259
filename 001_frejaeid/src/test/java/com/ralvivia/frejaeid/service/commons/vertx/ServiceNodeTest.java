/*
 * Starts one clustered Vert.x node through Main, with a temporary log file and two instances per
 * verticle, then drives the node's common operations by sending or publishing JSON on its event
 * bus and checking replies, logger levels and captured log text. A WriterAppender on the root
 * Freja logger collects every formatted JSON log line into one shared StringWriter, so lines pile
 * up across tests and searches must allow for earlier output. The helpers turn Vert.x callbacks
 * into blocking waits: await for a handler-taking operation, awaitTrue for polling a condition,
 * statusCheck for one request-reply round. The node is built once before all tests and shut down
 * after them, so every test shares its deployments.
 */
package com.ralvivia.frejaeid.service.commons.vertx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvivia.frejaeid.commons.beans.EmptyFrejaRequest;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.enums.HttpServiceAddress;
import com.ralvivia.frejaeid.commons.enums.ServiceBusAddress;
import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.vertx.FrejaRequest;
import com.ralvivia.frejaeid.service.commons.Main;
import com.ralvivia.frejaeid.service.commons.beans.LogSettings;
import com.ralvivia.frejaeid.service.commons.beans.commonoperations.FrejaChangeLoggingLevelRequest;
import com.ralvivia.frejaeid.service.commons.beans.commonoperations.FrejaCommonOperationRequest;
import com.ralvivia.frejaeid.service.commons.beans.commonoperations.FrejaStatusCheckResponse;
import com.ralvivia.frejaeid.service.commons.beans.configuration.ConfigurationRequest;
import com.ralvivia.frejaeid.service.commons.enums.CommonOperationsBusAddress;
import com.ralvivia.frejaeid.service.commons.enums.ConfigurationServiceBusAddress;
import com.ralvivia.frejaeid.service.commons.service.info.impl.MicroserviceInfoService;
import com.ralvivia.frejaeid.service.commons.service.json.JsonService;
import com.ralvivia.frejaeid.service.commons.util.FrejaLoggerInitializator;
import com.ralvivia.frejaeid.service.commons.util.log.LogPattern;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.eventbus.MessageConsumer;
import io.vertx.core.eventbus.ReplyException;
import io.vertx.core.impl.VertxInternal;

import java.io.File;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service node started by Main on a clustered Vert.x, and its common operations sent to it over
 * the event bus.
 */
public class ServiceNodeTest {

    private static final String SERVICE = new MicroserviceInfoService().getMicroserviceName();
    /**
     * The host segment "localhost" is the same value given to Main with -n, so this address
     * reaches the node's own status check for this service.
     */
    private static final String STATUS_CHECK = CommonOperationsBusAddress.STATUS_CHECK.getAddress() + "/localhost/" + SERVICE;
    private static final Logger FREJA_LOGGER = LogManager.getLogger(FrejaLoggerInitializator.ROOT_FREJAEID_LOGGER_NAME);
    private static final StringWriter LOG_LINES = new StringWriter();
    /**
     * Formats with the JSON log pattern into LOG_LINES; it is only attached once the node is up,
     * so startup output is not captured.
     */
    private static final WriterAppender APPENDER = new WriterAppender(LogPattern.createJsonLogPattern().getLogPattern(), LOG_LINES);
    private static final JsonService JSON = new JsonService();

    private static Vertx node;

    /**
     * A service verticle; Main deploys it too.
     */
    public static class ServiceVerticle extends FrejaAbstractVerticle {
        /**
         * Completes at once; the status check test deploys an extra instance only so it has a
         * verticle on which to register a handler.
         */
        @Override
        public void startFrejaVerticle(Future<Void> future) {
            future.complete();
        }
    }

    /**
     * ANSWERED gets a replying consumer in the event bus check test; UNANSWERED gets none, so a
     * probe sent there fails and is logged.
     */
    enum ProbedAddress implements ServiceBusAddress {
        ANSWERED, UNANSWERED;

        @Override
        public String getAddress() {
            return "servicenode/" + name();
        }
    }

    /**
     * An HTTP-kind address; a consumer listens on it, but the event bus check is expected never to
     * send to it.
     */
    enum SkippedAddress implements HttpServiceAddress {
        HTTP;

        @Override
        public String getAddress() {
            return "servicenode/" + name();
        }
    }

    /**
     * Field names match the testPin and testCard masking rules, so logging this bean shows how
     * each rule rewrites its value.
     */
    static class Card implements LoggableBean {
        private final String testPin = "1234";
        private final String testCard = "5566778899";
    }

    @BeforeClass
    public static void startNode() throws Exception {
        // Passed to Main with -lfile and removed when the JVM exits.
        File logFile = File.createTempFile("service-node", ".log");
        logFile.deleteOnExit();
        // Main.initVertx returns a future; handing its setHandler to await blocks up to 30 seconds
        // for the clustered node. "-nov 2" is the per-verticle instance count the first test
        // checks.
        node = await(Main.initVertx(new String[] {"-lfile", logFile.getPath(), "-n", "localhost", "-nov", "2"})::setHandler);
        FREJA_LOGGER.addAppender(APPENDER);
    }

    @AfterClass
    public static void stopNode() {
        FREJA_LOGGER.removeAppender(APPENDER);
        // Runs the shutdown hook on this thread; the next assertion requires every deployment to
        // be gone when run returns.
        new FrejaVertxShutdownHook(node).run();
        assertTrue(node.deploymentIDs().isEmpty());
    }

    @Test
    public void nodeIsClusteredWithEachVerticleDeployedNovTimes() {
        assertTrue(node.isClustered());
        VertxInternal vertx = (VertxInternal) node;
        // With "-nov 2" each deployment holds two verticle instances; one such deployment must
        // start with a FrejaCommonOperationVerticle and another with a ServiceVerticle.
        assertTrue(node.deploymentIDs().stream().map(vertx::getDeployment)
                .anyMatch(d -> d.getVerticles().size() == 2 && d.getVerticles().iterator().next() instanceof FrejaCommonOperationVerticle));
        assertTrue(node.deploymentIDs().stream().map(vertx::getDeployment)
                .anyMatch(d -> d.getVerticles().size() == 2 && d.getVerticles().iterator().next() instanceof ServiceVerticle));
    }

    @Test
    public void statusCheckIs501UntilTheServiceRegistersItsOwn() throws Exception {
        // With no handler registered yet, the reply fails with a ReplyException coded 501.
        ReplyException noCheck = (ReplyException) statusCheck().cause();
        assertEquals(501, noCheck.failureCode());
        assertEquals("Status check not available for service: " + SERVICE, noCheck.getMessage());

        AtomicBoolean healthy = new AtomicBoolean(true);
        ServiceVerticle service = new ServiceVerticle();
        // Deploys one more instance and waits for its deployment ID before registering a handler
        // on it.
        ServiceNodeTest.<String>await(h -> node.deployVerticle(service, h));
        // Answers with an empty response while healthy is true, otherwise with a failed future.
        service.registerStatusCheckHandler(EmptyFrejaRequest.class,
                request -> healthy.get() ? Future.succeededFuture(new FrejaStatusCheckResponse()) : Future.failedFuture("down"));
        // Registration takes effect asynchronously, so poll until a check succeeds.
        awaitTrue(() -> statusCheck().succeeded());
        for (int i = 0; i < 4; i++) {
            // An empty FrejaStatusCheckResponse serializes to "{}".
            assertEquals("{}", statusCheck().result().body());
        }
        // From now on the handler's future fails, and the node turns that into a 500 reply with a
        // fixed message.
        healthy.set(false);
        ReplyException down = (ReplyException) statusCheck().cause();
        assertEquals(500, down.failureCode());
        assertEquals("ERROR for Status check on " + SERVICE, down.getMessage());
    }

    @Test
    public void logLevelChangesForThisHostAndServiceOrAll() throws Exception {
        try {
            // The service name is sent uppercased, so a match that ignores case is expected.
            publish(CommonOperationsBusAddress.CHANGE_LOG_LEVEL, new FrejaChangeLoggingLevelRequest("localhost", SERVICE.toUpperCase(), "DEBUG"));
            awaitTrue(() -> FREJA_LOGGER.getLevel() == Level.DEBUG);
            // This and the next two requests name another host, another service or no service, and
            // none of them may change the level.
            publish(CommonOperationsBusAddress.CHANGE_LOG_LEVEL, new FrejaChangeLoggingLevelRequest("otherhost", "ALL", "TRACE"));
            publish(CommonOperationsBusAddress.CHANGE_LOG_LEVEL, new FrejaChangeLoggingLevelRequest("localhost", "otherService", "TRACE"));
            publish(CommonOperationsBusAddress.CHANGE_LOG_LEVEL, new FrejaChangeLoggingLevelRequest("localhost", null, "TRACE"));
            // Gives the three ignored requests time to be handled before checking that DEBUG still
            // holds.
            Thread.sleep(500);
            assertEquals(Level.DEBUG, FREJA_LOGGER.getLevel());
            // "ALL" and "all" act as wildcards for host and service whatever their case.
            publish(CommonOperationsBusAddress.CHANGE_LOG_LEVEL, new FrejaChangeLoggingLevelRequest("ALL", "all", "ERROR"));
            awaitTrue(() -> FREJA_LOGGER.getLevel() == Level.ERROR);
        } finally {
            // Restores the default level even when an assertion fails, so later tests log as
            // usual.
            FrejaLoggerInitializator.setLoggingLevel(FrejaLoggerInitializator.DEFAULT_LOG_LEVEL);
        }
    }

    @Test
    public void eventBusCheckProbesBusAddressesAndLogsFailures() throws Exception {
        CompletableFuture<String> probe = new CompletableFuture<>();
        AtomicBoolean httpProbed = new AtomicBoolean();
        // Records the eventBusCheck header of the probe and replies so that probe succeeds.
        MessageConsumer<String> answered = node.eventBus().consumer(ProbedAddress.ANSWERED.getAddress(), message -> {
            probe.complete(message.headers().get("eventBusCheck"));
            message.reply("");
        });
        MessageConsumer<String> http = node.eventBus().consumer(SkippedAddress.HTTP.getAddress(), message -> httpProbed.set(true));
        // Waits for both registrations to finish before publishing, so the probe finds the
        // consumers.
        await(answered::completionHandler);
        await(http::completionHandler);

        publish(CommonOperationsBusAddress.EVENT_BUS_ADDRESS_CHECK, new FrejaCommonOperationRequest("localhost", SERVICE));
        assertEquals("eventBusCheck", probe.get(10, TimeUnit.SECONDS));
        // UNANSWERED has no consumer, so its send fails and the node writes this line into
        // LOG_LINES.
        awaitTrue(() -> LOG_LINES.toString().contains("Failed sending event bus check message to address servicenode/UNANSWERED"));
        assertFalse(httpProbed.get());
        // Unregistered so no later test receives messages here.
        answered.unregister();
        http.unregister();
    }

    @Test
    public void maskingRulesFromConfigurationApplyToJsonLogLines() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // After JSON and regex unescaping, testCard's rule is \d+(?=\d{4}), which matches every
        // digit but the last four: "5566778899" gives "******8899". testPin's null rule masks the
        // whole value. For this class's logger, "code (" is an invalid regex and "code (\d+) used"
        // masks its group: "code 4711 used" gives "code ****** used".
        String settings = "{\"maskValueRules\" : {\"testPin\" : null, \"testCard\" : \"\\\\d+(?=\\\\d{4})\"},"
                + " \"maskMessageRules\" : {\"" + ServiceNodeTest.class.getName() + "\" : [\"code (\", \"code (\\\\d+) used\"]}}";
        // Stands in for the configuration service by answering each read with the settings above.
        MessageConsumer<String> configuration = node.eventBus().consumer(ConfigurationServiceBusAddress.CONFIGURATION_READ.getAddress(), message -> {
            requests.add(message.body());
            message.reply(settings);
        });
        await(configuration::completionHandler);
        // Starting a new FrejaCommonOperationVerticle reads the log settings; the consumer is
        // removed only after deployment completes, so exactly one read must have arrived.
        ServiceNodeTest.<String>await(h -> node.deployVerticle(new FrejaCommonOperationVerticle(), h));
        configuration.unregister();
        assertEquals(1, requests.size());
        assertEquals(new ConfigurationRequest(LogSettings.PATH), JSON.deserializeFromJson(requests.get(0), ConfigurationRequest.class));
        // The invalid rule is logged, yet the valid rules are still applied below.
        assertTrue(LOG_LINES.toString().contains("Invalid regex code ( for masking log message/stack trace."));

        FrejaLogFactory.getFrejaLogger(ServiceNodeTest.class).info(new Card(), "code 4711 used");
        String[] lines = LOG_LINES.toString().split("\n");
        // LOG_LINES holds output from earlier tests too, so take the last line mentioning testPin,
        // which is the one just logged.
        JsonNode line = new ObjectMapper().readTree(Arrays.stream(lines).filter(l -> l.contains("testPin")).reduce((first, last) -> last).get());
        assertEquals("code ****** used", line.get("message").asText());
        assertEquals("******", line.get("values").get("testPin").asText());
        assertEquals("******8899", line.get("values").get("testCard").asText());
    }

    @Test
    public void logSettingsWithOtherOrMissingMessageRulesDiffer() {
        Map<String, List<String>> rules = Collections.singletonMap("a", Arrays.asList("x", "y"));
        Map<String, List<String>> moreRules = new HashMap<>(rules);
        moreRules.put("b", Arrays.asList("z"));
        LogSettings settings = new LogSettings(null, rules);
        // Equality must compare the message rule maps: an extra key differs in both directions,
        // null differs from a map, and two nulls are equal.
        assertFalse(settings.equals(new LogSettings(null, moreRules)));
        assertFalse(new LogSettings(null, moreRules).equals(settings));
        assertFalse(settings.equals(new LogSettings(null, null)));
        assertEquals(new LogSettings(null, null), new LogSettings(null, null));
    }

    private static AsyncResult<Message<String>> statusCheck() {
        CompletableFuture<AsyncResult<Message<String>>> result = new CompletableFuture<>();
        // The reply handler receives an AsyncResult for success and failure alike, and join blocks
        // the test thread until it arrives.
        node.eventBus().<String>send(STATUS_CHECK, JSON.serializeToJson(EmptyFrejaRequest.INSTANCE), result::complete);
        return result.join();
    }

    private static void publish(ServiceBusAddress address, FrejaRequest request) {
        // Publish delivers to every consumer on the address and expects no reply.
        node.eventBus().publish(address.getAddress(), JSON.serializeToJson(request));
    }

    /**
     * Hands the operation a handler that completes a future; get waits at most 30 seconds,
     * throwing TimeoutException, or ExecutionException wrapping the reported cause.
     */
    private static <T> T await(Consumer<Handler<AsyncResult<T>>> operation) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        operation.accept(r -> {
            if (r.succeeded()) {
                result.complete(r.result());
            } else {
                result.completeExceptionally(r.cause());
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    private static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, and then checks once more so a
        // condition that turned true in the last interval still passes.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
