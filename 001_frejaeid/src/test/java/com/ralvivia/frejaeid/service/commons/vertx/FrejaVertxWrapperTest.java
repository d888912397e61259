/*
 * Runs the wrapper's event bus features on a single clustered Vert.x node. Class setup forms a
 * Hazelcast cluster on the loopback interface and registers one PING consumer. That consumer
 * stores the log context it sees in seenContext and answers according to the text it receives. The
 * tests cover request and reply with context passing, mapping of the service's error codes onto
 * the caller's enum, one resend when no handler exists, event bus checks, publishing, big data
 * handed over through a shared map, cluster-wide map helpers and the status check of a
 * FrejaAbstractVerticle. seenContext is shared by every test whose messages reach the PING
 * consumer.
 */
package com.ralvivia.frejaeid.service.commons.vertx;

import com.hazelcast.config.Config;
import com.ralvivia.frejaeid.commons.enums.FrejaReplyErrorCode;
import com.ralvivia.frejaeid.commons.enums.ServiceBusAddress;
import com.ralvivia.frejaeid.commons.vertx.FrejaPublishMessageWrapper;
import com.ralvivia.frejaeid.commons.vertx.FrejaReplyErrorHandler;
import com.ralvivia.frejaeid.commons.vertx.FrejaReplySuccessHandler;
import com.ralvivia.frejaeid.commons.vertx.FrejaRequest;
import com.ralvivia.frejaeid.commons.vertx.FrejaResponse;
import com.ralvivia.frejaeid.commons.vertx.FrejaSendMessageWrapper;
import com.ralvivia.frejaeid.service.commons.LibraryTestSetup;
import com.ralvivia.frejaeid.service.commons.beans.LogBean;
import com.ralvivia.frejaeid.service.commons.beans.commonoperations.FrejaStatusCheckResponse;
import com.ralvivia.frejaeid.service.commons.cli.FrejaCommandLine;
import com.ralvivia.frejaeid.service.commons.enums.CommonOperationsBusAddress;
import com.ralvivia.frejaeid.service.commons.service.info.impl.MicroserviceInfoService;
import com.ralvivia.frejaeid.service.commons.service.json.JsonService;
import com.ralvivia.frejaeid.service.commons.service.sharedmap.impl.SharedMapService;
import com.ralvivia.frejaeid.service.commons.util.LogContext;

import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.eventbus.DeliveryContext;
import io.vertx.ext.unit.Async;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;
import io.vertx.spi.cluster.hazelcast.HazelcastClusterManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.lang3.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Event bus calls of FrejaVertxWrapper on a clustered Vert.x of its own (Hazelcast group
 * "wrapper-test", TCP join on 127.0.0.1), as a service built on FrejaAbstractVerticle uses them.
 */
@RunWith(VertxUnitRunner.class)
public class FrejaVertxWrapperTest {

    /**
     * Addresses used only here; NOBODY never gets a consumer, for the no-handler cases.
     */
    enum Address implements ServiceBusAddress {
        PING("wrappertest/ping"), PUBLISH("wrappertest/publish"), BIG("wrappertest/big"), NOBODY("wrappertest/nobody"),
        BIG_PAIR("wrappertest/bigPair");

        private final String address;

        Address(String address) {
            this.address = address;
        }

        @Override
        public String getAddress() {
            return address;
        }
    }

    /** Error codes of the called service. */
    enum ServiceError implements FrejaReplyErrorCode {
        /**
         * Codes reach the caller as numbers. BAD(7) matches CallerError.BAD, while 99 has no match
         * and arrives as the caller's INTERNAL.
         */
        BAD(7), UNKNOWN_TO_CALLER(99);

        private final int code;

        ServiceError(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }
    }

    /** Error codes the caller maps replies to. */
    public enum CallerError implements FrejaReplyErrorCode {
        /**
         * INTERNAL(0) receives unknown service codes and local failures such as unreadable
         * requests or missing handlers; a failing status check arrives as STATUS_FAILED(500).
         */
        INTERNAL(0), BAD(7), STATUS_FAILED(500);

        private final int code;

        CallerError(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }
    }

    /**
     * count is an int, so a text value for it cannot be read into a Ping.
     */
    public static class Ping implements FrejaRequest {
        public String text;
        public int count;

        public Ping() {
        }

        public Ping(String text) {
            this.text = text;
        }
    }

    /** Does not fit Ping: count is not a number. */
    public static class BadPing implements FrejaRequest {
        public String count = "many";
    }

    public static class Pong implements FrejaResponse {
        public String text;

        public Pong() {
        }

        public Pong(String text) {
            this.text = text;
        }
    }

    /**
     * Fixes the address, response type and error type once, so sendMessage needs only this object.
     */
    static class PingWrapper extends FrejaSendMessageWrapper<Address, Ping, Pong, CallerError> {
        PingWrapper(Ping request, FrejaReplySuccessHandler<Pong> success, FrejaReplyErrorHandler<CallerError> error) {
            super(request, success, error);
        }

        @Override
        public Address getAddress() {
            return Address.PING;
        }

        @Override
        public Class<Pong> getResponseType() {
            return Pong.class;
        }

        @Override
        public Class<CallerError> getErrorType() {
            return CallerError.class;
        }
    }

    /**
     * A service verticle. It does only what a test hands it; deployed by Main's verticle scan it just
     * starts.
     */
    public static class ServiceVerticle extends FrejaAbstractVerticle {
        /**
         * Set by a test before deploying and cleared once deployment succeeds. It is volatile
         * because the verticle starts on a Vert.x thread, not on the test thread.
         */
        static volatile BiConsumer<ServiceVerticle, Future<Void>> onStart;

        @Override
        public void startFrejaVerticle(Future<Void> future) {
            // Read once into a local, so a clear between the null check and the call cannot lead
            // to calling null.
            BiConsumer<ServiceVerticle, Future<Void>> hook = onStart;
            if (hook == null) {
                future.complete();
            } else {
                hook.accept(this, future);
            }
        }
    }

    private static Vertx vertx;
    private static FrejaVertxWrapper frejaVertx;
    private static volatile String seenContext;

    @BeforeClass
    public static void startCluster(TestContext ctx) {
        LibraryTestSetup.registerProviders();
        // The group name, the loopback interface and a TCP join to that interface with multicast
        // off keep this node from joining other clusters. A zero join wait shortens startup, and
        // with the shutdown hook off the node stops when Vert.x is closed.
        Config config = new Config();
        config.getGroupConfig().setName("wrapper-test");
        config.setProperty("hazelcast.logging.type", "slf4j");
        config.setProperty("hazelcast.shutdownhook.enabled", "false");
        config.setProperty("hazelcast.wait.seconds.before.join", "0");
        config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
        config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(true).addMember("127.0.0.1");
        VertxOptions options = new VertxOptions().setClusterManager(new HazelcastClusterManager(config))
                .setClusterHost("127.0.0.1");
        Vertx.clusteredVertx(options, ctx.asyncAssertSuccess(clustered -> {
            vertx = clustered;
            frejaVertx = new FrejaVertxWrapper(vertx, new JsonService());
            // Registered inside the cluster callback, so it exists before any test runs. "fail"
            // replies with BAD and two message parts, which arrive joined by a space as "bad
            // input"; "unknown" uses a code the caller cannot map; any other text comes back with
            // "!" appended.
            frejaVertx.consumeMessage(Address.PING, Ping.class, (Ping ping, FrejaReplyMessageApi<Pong, ServiceError> reply) -> {
                LogBean log = LogContext.get();
                seenContext = log.getSessionId() + "|" + log.getRequestId() + "|" + log.getFlow() + "|" + log.getUuid();
                if ("fail".equals(ping.text)) {
                    reply.fail(ServiceError.BAD, "bad", "input");
                } else if ("unknown".equals(ping.text)) {
                    reply.fail(ServiceError.UNKNOWN_TO_CALLER, "odd");
                } else {
                    reply.reply(new Pong(ping.text + "!"));
                }
            });
        }));
    }

    @AfterClass
    public static void stopCluster(TestContext ctx) {
        vertx.close(ctx.asyncAssertSuccess());
    }

    @Test
    public void sendMessageRepliesUnderTheSendersLogContext(TestContext ctx) {
        Async async = ctx.async();
        // The consumer must have seen all four fields of this context, and the reply handler must
        // see it again on the caller's side.
        LogContext.set(LogBean.createNewLogBean("ses-a", "req-a", "flowA", "uuid-a", null));
        frejaVertx.sendMessage(new PingWrapper(new Ping("hi"), pong -> {
            ctx.assertEquals("hi!", pong.text);
            ctx.assertEquals("ses-a|req-a|flowA|uuid-a", seenContext);
            ctx.assertEquals("req-a", LogContext.get().getRequestId());
            async.complete();
        }, (code, message) -> ctx.fail(message)));
    }

    @Test
    public void failuresAreMappedToTheCallersErrorCodes(TestContext ctx) {
        Async async = ctx.async(3);
        frejaVertx.sendMessage(new PingWrapper(new Ping("fail"), pong -> ctx.fail(), (code, message) -> {
            ctx.assertEquals(CallerError.BAD, code);
            ctx.assertEquals("bad input", message);
            async.countDown();
        }));
        frejaVertx.sendMessage(new PingWrapper(new Ping("unknown"), pong -> ctx.fail(), (code, message) -> {
            ctx.assertEquals(CallerError.INTERNAL, code);
            ctx.assertEquals("odd", message);
            async.countDown();
        }));
        // The raw sendMessage form. Reading BadPing's count as a Ping number fails, and the
        // failure returns as INTERNAL with the deserialize message.
        frejaVertx.sendMessage(Address.PING, new BadPing(), Pong.class, pong -> ctx.fail(), CallerError.class, (code, message) -> {
            ctx.assertEquals(CallerError.INTERNAL, code);
            ctx.assertTrue(message.startsWith("Failed to deserialize value {\"count\":\"many\"}"), message);
            async.countDown();
        });
    }

    @Test
    public void noHandlersIsResentOnceThenReported(TestContext ctx) {
        Async async = ctx.async();
        AtomicInteger sends = new AtomicInteger();
        // Counts each outbound send to NOBODY, so one resend shows as a count of two. next() lets
        // the message go on, and the interceptor is removed in the error handler before the
        // asserts.
        Handler<DeliveryContext<Object>> counter = delivery -> {
            if (Address.NOBODY.getAddress().equals(delivery.message().address())) {
                sends.incrementAndGet();
            }
            delivery.next();
        };
        vertx.eventBus().addOutboundInterceptor(counter);
        frejaVertx.sendMessage(Address.NOBODY, new Ping("x"), Pong.class, pong -> ctx.fail(), CallerError.class, (code, message) -> {
            vertx.eventBus().removeOutboundInterceptor(counter);
            ctx.assertEquals(CallerError.INTERNAL, code);
            ctx.assertTrue(message.startsWith("No handlers for address"), message);
            // One original send plus exactly one resend.
            ctx.assertEquals(2, sends.get());
            async.complete();
        });
    }

    @Test
    public void eventBusCheckIsAnsweredWithoutTheHandler(TestContext ctx) {
        // Cleared so the first check can show that the PING consumer was reached without its
        // handler running. NOBODY fails because nothing consumes it, and the STATUS_CHECK address
        // succeeds without any consumer from this test.
        seenContext = null;
        frejaVertx.sendEventBusCheckMessage(Address.PING).setHandler(ctx.asyncAssertSuccess(v -> ctx.assertNull(seenContext)));
        frejaVertx.sendEventBusCheckMessage(Address.NOBODY).setHandler(ctx.asyncAssertFailure());
        frejaVertx.sendEventBusCheckMessage(CommonOperationsBusAddress.STATUS_CHECK).setHandler(ctx.asyncAssertSuccess());
    }

    @Test
    public void publishedMessageReachesEveryConsumer(TestContext ctx) {
        // Two counts for two registrations of the same handler: one publish reaches both.
        Async async = ctx.async(2);
        FrejaPublishRequestHandler<Ping> handler = ping -> {
            ctx.assertEquals("news", ping.text);
            ctx.assertEquals("ses-p", LogContext.get().getSessionId());
            async.countDown();
        };
        frejaVertx.consumePublishedMessage(Address.PUBLISH, Ping.class, handler);
        frejaVertx.consumePublishedMessage(Address.PUBLISH, Ping.class, handler);
        // Set after registration and before publishing, so the handlers must see the publisher's
        // context.
        LogContext.set(LogBean.createNewLogBean("ses-p", "req-p", null, null, null));
        frejaVertx.publishMessage(new FrejaPublishMessageWrapper<Address, Ping>(new Ping("news")) {
            @Override
            public Address getAddress() {
                return Address.PUBLISH;
            }
        });
    }

    @Test
    public void bigDataTravelsThroughTheSharedMap(TestContext ctx) {
        Async async = ctx.async();
        // A 300 000-character payload for the big-data path.
        String big = StringUtils.repeat('x', 300_000);
        frejaVertx.consumeGetBigData(Address.BIG, Ping.class,
                (Ping ping, FrejaReplyMessageApi<Pong, ServiceError> reply) -> reply.replyWithBigData(new Pong(big)));
        frejaVertx.getBigData(Address.BIG, new Ping("give"), Pong.class, pong -> {
            ctx.assertEquals(big, pong.text);
            // After delivery no entry is left under the address name, so remove returns null. The
            // put and remove of a second key check the map service itself, since remove returns
            // the old value.
            SharedMapService sharedMap = new SharedMapService(vertx.sharedData());
            sharedMap.remove(Address.BIG.getAddress()).compose(left -> {
                ctx.assertNull(left);
                return sharedMap.put("wrappertest-key", "value");
            }).compose(put -> sharedMap.remove("wrappertest-key")).setHandler(ctx.asyncAssertSuccess(removed -> {
                ctx.assertEquals("value", removed);
                async.complete();
            }));
        }, CallerError.class, (code, message) -> ctx.fail(message));
    }

    @Test
    public void bigDataReachesItsOwnCallerAndAMissingOneFails(TestContext ctx) {
        // Three counts: the two big-data answers and the failure of the plain request.
        Async async = ctx.async(3);
        // Holds the two pending replies until both requests have arrived; while they are pending,
        // two callers wait at the same address and each must still get its own text.
        List<Runnable> heldReplies = new CopyOnWriteArrayList<>();
        frejaVertx.consumeGetBigData(Address.BIG_PAIR, Ping.class, (Ping ping, FrejaReplyMessageApi<Pong, ServiceError> reply) -> {
            if ("plain".equals(ping.text)) {
                // A plain reply leaves nothing in the shared map
                reply.reply(new Pong(ping.text));
                return;
            }
            // The two big data requests are answered together, once both have arrived
            heldReplies.add(() -> reply.replyWithBigData(new Pong(ping.text)));
            if (heldReplies.size() == 2) {
                heldReplies.forEach(Runnable::run);
            }
        });
        for (String text : new String[] {"first", "second"}) {
            frejaVertx.getBigData(Address.BIG_PAIR, new Ping(text), Pong.class, pong -> {
                ctx.assertEquals(text, pong.text);
                async.countDown();
            }, CallerError.class, (code, message) -> ctx.fail(message));
        }
        // A plain reply to getBigData gives the caller nothing to fetch, so it fails with
        // INTERNAL.
        frejaVertx.getBigData(Address.BIG_PAIR, new Ping("plain"), Pong.class, pong -> ctx.fail("no big data expected"),
                CallerError.class, (code, message) -> {
                    ctx.assertEquals(CallerError.INTERNAL, code);
                    async.countDown();
                });
    }

    @Test
    public void clusterWideMapHelpersKeepTheLogContext(TestContext ctx) {
        Async async = ctx.async();
        LogContext.set(LogBean.createNewLogBean("ses-m", "req-m", null, null, null));
        // Nested so each step starts after the previous one succeeds. Both put forms, with and
        // without the 60_000 argument, must store values that read back, and the context set
        // before the first call must still be there three callbacks later.
        frejaVertx.getClusterWideMapWrapper("wrappertest-map", ctx.asyncAssertSuccess(map ->
                frejaVertx.putInSharedMap(map, "a", "1", ctx.asyncAssertSuccess(putA ->
                        frejaVertx.putInSharedMap(map, "b", "2", 60_000, ctx.asyncAssertSuccess(putB ->
                                frejaVertx.getFromSharedMap(map, "b", ctx.asyncAssertSuccess(b -> {
                                    ctx.assertEquals("2", b);
                                    ctx.assertEquals("ses-m", LogContext.get().getSessionId());
                                    frejaVertx.getFromSharedMap(map, "a", ctx.asyncAssertSuccess(a -> {
                                        ctx.assertEquals("1", a);
                                        async.complete();
                                    }));
                                }))))))));
    }

    @Test
    public void statusCheckAnswersWithTheServicesOwnCheck(TestContext ctx) {
        Async async = ctx.async();
        // The instance's status address is STATUS_CHECK's address, the hostname option (localhost
        // when there is no command line or option) and the microservice name, joined by slashes.
        CommandLine cmd = FrejaCommandLine.INSTANCE.getCmdArguments();
        String hostname = cmd == null ? "localhost" : cmd.getOptionValue("hostname", "localhost");
        ServiceBusAddress status = () -> CommonOperationsBusAddress.STATUS_CHECK.getAddress() + "/" + hostname + "/"
                + new MicroserviceInfoService().getMicroserviceName();
        ServiceVerticle verticle = new ServiceVerticle();
        // Runs inside the verticle's start and registers a check that always succeeds; it is
        // cleared after deployment so other deployments just start.
        ServiceVerticle.onStart = (service, started) -> {
            service.registerStatusCheckHandler(Ping.class, ping -> Future.succeededFuture(new FrejaStatusCheckResponse()));
            started.complete();
        };
        vertx.deployVerticle(verticle, ctx.asyncAssertSuccess(id -> {
            ServiceVerticle.onStart = null;
            frejaVertx.sendMessage(status, new Ping("status"), FrejaStatusCheckResponse.class, ok -> {
                // a second check replaces the first one
                verticle.registerStatusCheckHandler(Ping.class, ping -> Future.failedFuture("down"));
                Async failures = ctx.async(2);
                // Both later checks go out after a 300 ms timer and must fail with STATUS_FAILED;
                // an answer from the first check fails the test.
                vertx.setTimer(300, timer -> {
                    for (int i = 0; i < 2; i++) {
                        frejaVertx.sendMessage(status, new Ping("status"), FrejaStatusCheckResponse.class,
                                stillOk -> ctx.fail("replaced check answered"), CallerError.class, (code, message) -> {
                                    ctx.assertEquals(CallerError.STATUS_FAILED, code);
                                    failures.countDown();
                                });
                    }
                });
                // Undeploys only after both failures have arrived, then ends the test.
                failures.handler(done -> vertx.undeploy(id, ctx.asyncAssertSuccess(v -> async.complete())));
            }, CallerError.class, (code, message) -> ctx.fail(message));
        }));
    }
}
