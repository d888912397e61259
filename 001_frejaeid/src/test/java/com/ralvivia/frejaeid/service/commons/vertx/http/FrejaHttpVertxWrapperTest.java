/*
 * Runs an echo service and a client, both FrejaHttpVertxWrapper on one local Vert.x, and checks
 * what sendMessage hands to its success or error callback for replies, caller errors, empty
 * bodies, reset or refused connections and unreadable bodies. The service listens on port 0, and
 * its URL is built from the port actually bound. Extra servers inside the tests act as misbehaving
 * peers, and counted Async objects keep each test open until every callback has counted down.
 */
package com.ralvivia.frejaeid.service.commons.vertx.http;

import com.ralvivia.frejaeid.commons.enums.HttpServiceAddress;
import com.ralvivia.frejaeid.service.commons.LibraryTestSetup;
import com.ralvivia.frejaeid.service.commons.beans.LogBean;
import com.ralvivia.frejaeid.service.commons.service.json.JsonService;
import com.ralvivia.frejaeid.service.commons.util.LogContext;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaReplyMessageApi;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaVertxWrapperTest.BadPing;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaVertxWrapperTest.CallerError;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaVertxWrapperTest.Ping;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaVertxWrapperTest.Pong;

import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.ext.unit.Async;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * HTTP between services through FrejaHttpVertxWrapper on a local Vert.x.
 */
@RunWith(VertxUnitRunner.class)
public class FrejaHttpVertxWrapperTest {

    /**
     * The only route; its address is both the consumed message address and the URL path.
     */
    enum Route implements HttpServiceAddress {
        ECHO("wrappertest/echo");

        private final String address;

        Route(String address) {
            this.address = address;
        }

        @Override
        public String getAddress() {
            return address;
        }
    }

    private static Vertx vertx;
    private static FrejaHttpVertxWrapper client;
    private static URL echoUrl;
    /**
     * Written by the service handler and read in client callbacks, which may run on different
     * threads.
     */
    private static volatile String seenSession;

    @BeforeClass
    public static void startService(TestContext ctx) {
        LibraryTestSetup.registerProviders();
        vertx = Vertx.vertx();
        FrejaHttpVertxWrapper service = new FrejaHttpVertxWrapper(vertx, new JsonService());
        // Records the session ID seen by the service; the text "fail" yields a BAD caller error,
        // and any other text is echoed with "!" appended.
        service.consumeMessage(Route.ECHO, Ping.class, (Ping ping, FrejaReplyMessageApi<Pong, CallerError> reply) -> {
            seenSession = LogContext.get().getSessionId();
            if ("fail".equals(ping.text)) {
                reply.fail(CallerError.BAD, "bad input");
            } else {
                reply.reply(new Pong(ping.text + "!"));
            }
        });
        // asyncAssertSuccess keeps class setup open until the server listens, so echoUrl is set
        // before any test runs.
        service.startListeningOnPort(0, ctx.asyncAssertSuccess(server ->
                echoUrl = url("http://127.0.0.1:" + server.actualPort() + "/" + Route.ECHO.getAddress())));
        // A second wrapper that only sends and consumes nothing.
        client = new FrejaHttpVertxWrapper(vertx, new JsonService());
    }

    @AfterClass
    public static void stopVertx(TestContext ctx) {
        vertx.close(ctx.asyncAssertSuccess());
    }

    private static URL url(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException ex) {
            // Unchecked so url can be called inside lambdas.
            throw new IllegalArgumentException(ex);
        }
    }

    @Test
    public void postToAServiceRouteRepliesOrFails(TestContext ctx) {
        // The three sends run at once, and the test ends after three countdowns.
        Async async = ctx.async(3);
        // Set on the sending thread; the session ID must reach the service, and the request ID
        // must still be visible in the reply callback.
        LogContext.set(LogBean.createNewLogBean("ses-h", "req-h", null, null, null));
        client.sendMessage(echoUrl, new Ping("hi"), Pong.class, pong -> {
            ctx.assertEquals("hi!", pong.text);
            ctx.assertEquals("ses-h", seenSession);
            ctx.assertEquals("req-h", LogContext.get().getRequestId());
            async.countDown();
        }, CallerError.class, (code, message) -> ctx.fail(message));
        client.sendMessage(echoUrl, new Ping("fail"), Pong.class, pong -> ctx.fail(), CallerError.class, (code, message) -> {
            ctx.assertEquals(CallerError.BAD, code);
            ctx.assertEquals("bad input", message);
            async.countDown();
        });
        // BadPing serializes to {"count":"many"}, which cannot be read as a Ping, so the error
        // arrives as INTERNAL, not as a caller error.
        client.sendMessage(echoUrl, new BadPing(), Pong.class, pong -> ctx.fail(), CallerError.class, (code, message) -> {
            ctx.assertEquals(CallerError.INTERNAL, code);
            ctx.assertTrue(message.startsWith("Failed to deserialize value {\"count\":\"many\"}"), message);
            async.countDown();
        });
    }

    @Test
    public void noContentIsNullAndAResetConnectionIsResent(TestContext ctx) {
        // Both countdowns come from sends nested in the /empty callback, so the empty case must
        // succeed first.
        Async async = ctx.async(2);
        AtomicInteger resetRequests = new AtomicInteger();
        AtomicInteger alwaysRequests = new AtomicInteger();
        // SO_LINGER 0 makes a close reset the connection
        vertx.createHttpServer(new HttpServerOptions().setSoLinger(0)).requestHandler(request -> request.bodyHandler(body -> {
            if (request.path().equals("/empty")) {
                // A 204 with no body must reach the success callback as null.
                request.response().setStatusCode(204).end();
            } else if (request.path().equals("/always")) {
                alwaysRequests.incrementAndGet();
                // Every attempt is reset; expecting three requests means the client tries three
                // times in all before reporting INTERNAL.
                request.connection().close();
            } else if (resetRequests.incrementAndGet() == 1) {
                // Only the first attempt is reset, so the resend gets the reply and the counter
                // ends at 2.
                request.connection().close();
            } else {
                request.response().end("{\"text\":\"again\"}");
            }
        })).listen(0, "127.0.0.1", ctx.asyncAssertSuccess(server -> {
            String base = "http://127.0.0.1:" + server.actualPort();
            client.sendMessage(url(base + "/empty"), new Ping("x"), Pong.class, empty -> {
                ctx.assertNull(empty);
                client.sendMessage(url(base + "/reset"), new Ping("x"), Pong.class, pong -> {
                    ctx.assertEquals("again", pong.text);
                    ctx.assertEquals(2, resetRequests.get());
                    async.countDown();
                }, CallerError.class, (code, message) -> ctx.fail(message));
                client.sendMessage(url(base + "/always"), new Ping("x"), Pong.class, pong -> ctx.fail(), CallerError.class,
                        (code, message) -> {
                            ctx.assertEquals(CallerError.INTERNAL, code);
                            ctx.assertEquals(3, alwaysRequests.get());
                            async.countDown();
                        });
            }, CallerError.class, (code, message) -> ctx.fail(message));
        }));
    }

    @Test
    public void refusedConnectionAndUnreadableBodiesAreErrors(TestContext ctx) throws IOException {
        Async async = ctx.async(3);
        int closedPort;
        // Binds a free port and closes it at once, so connecting there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        vertx.createHttpServer().requestHandler(request -> request.bodyHandler(body -> {
            if (request.path().equals("/missing")) {
                // An error status with an HTML body, while the next branch sends 200 with a body
                // that is not JSON.
                request.response().setStatusCode(404).end("<html>Not Found</html>");
            } else {
                request.response().end("not json");
            }
        })).listen(0, "127.0.0.1", ctx.asyncAssertSuccess(server -> {
            String base = "http://127.0.0.1:" + server.actualPort();
            // A refused connection, a 404 and a garbled body must each reach the error callback as
            // INTERNAL.
            for (String to : new String[] {"http://127.0.0.1:" + closedPort + "/refused", base + "/missing", base + "/garbled"}) {
                client.sendMessage(url(to), new Ping("x"), Pong.class, pong -> ctx.fail(to), CallerError.class, (code, message) -> {
                    ctx.assertEquals(CallerError.INTERNAL, code);
                    async.countDown();
                });
            }
        }));
    }
}
