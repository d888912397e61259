/*
 * Checks that each asynchronous helper of the wrapper carries the caller's LogContext into its
 * handler, even when the handler runs on a worker thread or on a later event-loop turn. A fixed
 * context is set on the test thread before each test, and every handler compares the context it
 * sees against it. Each test opens an Async counted to the handlers it expects, so it passes only
 * after each of those handlers has run and checked. The HTTP client settings are covered too, as
 * are WebSocket connections, which get a session of their own with a new request id per frame.
 */
package com.ralvivia.frejaeid.service.commons.vertx;

import com.ralvivia.frejaeid.service.commons.LibraryTestSetup;
import com.ralvivia.frejaeid.service.commons.beans.LogBean;
import com.ralvivia.frejaeid.service.commons.service.json.JsonService;
import com.ralvivia.frejaeid.service.commons.util.LogContext;

import io.vertx.core.Vertx;
import io.vertx.core.http.HttpClientOptions;
import io.vertx.core.http.HttpServer;
import io.vertx.ext.mail.MailClient;
import io.vertx.ext.mail.MailConfig;
import io.vertx.ext.mail.MailMessage;
import io.vertx.ext.unit.Async;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The log-context-keeping helpers of FrejaVertxCommonWrapper on a local Vert.x: each handler runs
 * under the log context of the code that set it up.
 */
@RunWith(VertxUnitRunner.class)
public class FrejaVertxCommonWrapperTest {

    /**
     * Read when the HTTP client is created, and set only around that call.
     */
    private static final String POOL_SIZE_PROPERTY = "com.ralvivia.frejaeid.commons.vertx.http-client-pool-size";

    private static Vertx vertx;
    private static FrejaVertxWrapper frejaVertx;

    @BeforeClass
    public static void startVertx() {
        LibraryTestSetup.registerProviders();
        vertx = Vertx.vertx();
        frejaVertx = new FrejaVertxWrapper(vertx, new JsonService());
    }

    @AfterClass
    public static void stopVertx(TestContext ctx) {
        vertx.close(ctx.asyncAssertSuccess());
    }

    @Before
    public void setCallersContext() {
        // Set on the test thread; handlers see it only if the wrapper passes it on.
        LogContext.set(LogBean.createNewLogBean("ses-c", "req-c", "flowC", "uuid-c", null));
    }

    /**
     * Compares session, request and flow only; uuid is not checked.
     */
    private static void assertCallersContext(TestContext ctx) {
        ctx.assertEquals("ses-c", LogContext.get().getSessionId());
        ctx.assertEquals("req-c", LogContext.get().getRequestId());
        ctx.assertEquals("flowC", LogContext.get().getFlow());
    }

    @Test
    public void blockingCodeAndTimersRunUnderTheCallersContext(TestContext ctx) {
        // Six countdowns: the plain blocking call, the result handler of the Future-taking call,
        // setTimer, executeDelayed, the id-taking setPeriodic after its second firing, and
        // executePeriodically once. The other setPeriodic only cancels itself.
        Async async = ctx.async(6);
        frejaVertx.executeBlocking(() -> {
            assertCallersContext(ctx);
            async.countDown();
        });
        // The Future-taking form passes ordered as true, and the completed value reaches the
        // result handler, which must also run under the caller's context.
        frejaVertx.<String>executeBlocking(future -> {
            assertCallersContext(ctx);
            future.complete("done");
        }, true, ctx.asyncAssertSuccess(result -> {
            ctx.assertEquals("done", result);
            assertCallersContext(ctx);
            async.countDown();
        }));
        frejaVertx.setTimer(10, () -> {
            assertCallersContext(ctx);
            async.countDown();
        });
        frejaVertx.executeDelayed(10, () -> {
            assertCallersContext(ctx);
            async.countDown();
        });
        AtomicInteger firings = new AtomicInteger();
        // The handler receives the timer id; cancelTimer returns true for the live timer, and the
        // second firing stops it.
        frejaVertx.setPeriodic(10, (long timerId) -> {
            assertCallersContext(ctx);
            if (firings.incrementAndGet() == 2) {
                ctx.assertTrue(frejaVertx.cancelTimer(timerId));
                async.countDown();
            }
        });
        AtomicLong periodicId = new AtomicLong();
        AtomicBoolean periodicOnce = new AtomicBoolean();
        AtomicBoolean executedOnce = new AtomicBoolean();
        // The id comes back from the call and is kept in periodicId so the handler can cancel its
        // own timer. compareAndSet keeps the check to one run even if another firing arrives
        // before the cancel takes effect.
        periodicId.set(frejaVertx.setPeriodic(10, () -> {
            if (periodicOnce.compareAndSet(false, true)) {
                assertCallersContext(ctx);
                frejaVertx.cancelTimer(periodicId.get());
            }
        }));
        // Nothing cancels this one; the flag limits it to one check and one countdown however
        // often it fires until Vert.x closes.
        frejaVertx.executePeriodically(10, () -> {
            if (executedOnce.compareAndSet(false, true)) {
                assertCallersContext(ctx);
                async.countDown();
            }
        });
    }

    @Test
    public void fileMailAndHttpClientHandlersKeepTheCallersContext(TestContext ctx) throws Exception {
        // Five countdowns: file read, file existence, mail failure, and the GET and POST bodies.
        Async async = ctx.async(5);
        File file = File.createTempFile("wrappertest", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "content".getBytes(StandardCharsets.UTF_8));
        frejaVertx.readFile(vertx.fileSystem(), file.getPath(), ctx.asyncAssertSuccess(buffer -> {
            ctx.assertEquals("content", buffer.toString());
            assertCallersContext(ctx);
            async.countDown();
        }));
        // For a path that does not exist, existFile succeeds with false.
        frejaVertx.existFile(vertx.fileSystem(), file.getPath() + ".missing", ctx.asyncAssertSuccess(exists -> {
            ctx.assertFalse(exists);
            assertCallersContext(ctx);
            async.countDown();
        }));

        int closedPort;
        // Binding to port 0 and closing again gives a local port that was free a moment ago, so
        // the mail send fails, and the failure handler must still see the caller's context.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MailClient mailClient = MailClient.createNonShared(vertx, new MailConfig("127.0.0.1", closedPort));
        frejaVertx.sendMail(mailClient, new MailMessage().setFrom("a@localhost").setTo("b@localhost").setText("hi"),
                ctx.asyncAssertFailure(th -> {
                    assertCallersContext(ctx);
                    async.countDown();
                }));

        // Cleared in finally so the property cannot leak into other tests. The asserts show the
        // wrapper writes the pool size and an 8000 ms connect timeout into the options object
        // passed in.
        System.setProperty(POOL_SIZE_PROPERTY, "3");
        HttpClientOptions options = new HttpClientOptions();
        FrejaHttpClient client;
        try {
            client = frejaVertx.createFrejaHttpClient(options);
        } finally {
            System.clearProperty(POOL_SIZE_PROPERTY);
        }
        ctx.assertEquals(3, options.getMaxPoolSize());
        ctx.assertEquals(8000, options.getConnectTimeout());
        // The server echoes the method and the body, so GET gives "GET " and a POST with "sent"
        // gives "POST sent"; port 0 lets the system pick a free port, read back through
        // actualPort.
        vertx.createHttpServer().requestHandler(request -> request.bodyHandler(body ->
                request.response().end(request.method() + " " + body))).listen(0, "127.0.0.1", ctx.asyncAssertSuccess(server -> {
            String uri = "http://127.0.0.1:" + server.actualPort() + "/";
            // Context is checked in the response handler; the body handler inside only checks the
            // text.
            frejaVertx.httpGet(client, uri, response -> {
                assertCallersContext(ctx);
                response.bodyHandler(body -> {
                    ctx.assertEquals("GET ", body.toString());
                    async.countDown();
                });
            }, ctx::fail).end();
            frejaVertx.httpPost(client, uri, response -> {
                assertCallersContext(ctx);
                response.bodyHandler(body -> {
                    ctx.assertEquals("POST sent", body.toString());
                    async.countDown();
                });
            }, ctx::fail).end("sent");
        }));
    }

    @Test
    public void webSocketFramesShareTheConnectionsSession(TestContext ctx) {
        Async async = ctx.async();
        // Filled in the frame handlers and read in the close handler, so the list is safe to share
        // between threads.
        List<String> frames = new CopyOnWriteArrayList<>();
        HttpServer server = vertx.createHttpServer();
        // The test's own session must not be used. The frame handlers see the connection's session
        // with a new request id for each frame, and the close handler sees that session again. The
        // client sends two frames and then closes, so exactly two entries are expected.
        frejaVertx.setHandlerForWebSocketsEstablish(server, socket -> {
            String session = LogContext.get().getSessionId();
            ctx.assertNotEquals("ses-c", session);
            frejaVertx.setHandlerForWebSocketsProcessData(socket, buffer ->
                    frames.add(LogContext.get().getSessionId() + " " + LogContext.get().getRequestId()));
            frejaVertx.setHandlerForWebSocketsClosing(socket, closed -> {
                ctx.assertEquals(session, LogContext.get().getSessionId());
                ctx.assertEquals(2, frames.size());
                ctx.assertTrue(frames.get(0).startsWith(session + " req-"));
                ctx.assertTrue(frames.get(1).startsWith(session + " req-"));
                ctx.assertNotEquals(frames.get(0), frames.get(1));
                async.complete();
            });
        });
        // The client connects only after the server is listening, using the port it was given.
        server.listen(0, "127.0.0.1", ctx.asyncAssertSuccess(listening ->
                vertx.createHttpClient().websocket(listening.actualPort(), "127.0.0.1", "/", socket -> {
                    socket.writeTextMessage("a");
                    socket.writeTextMessage("b");
                    socket.close();
                })));
    }
}
