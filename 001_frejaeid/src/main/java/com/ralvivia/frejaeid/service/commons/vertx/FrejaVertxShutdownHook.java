/*
 * Closes the given Vertx instance when this thread runs and waits at most 30 seconds for the
 * asynchronous close to report back. The close callback counts down a one-count latch that run
 * blocks on, so run does not return before the close finishes or the wait runs out.
 */
package com.ralvivia.frejaeid.service.commons.vertx;

import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;

import io.vertx.core.Vertx;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FrejaVertxShutdownHook extends Thread {

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(FrejaVertxShutdownHook.class);

    // in milliseconds
    private static final long MAX_SHUTDOWN_WAIT_TIME_MS = 30000L;

    private final Vertx vertx;

    public FrejaVertxShutdownHook(Vertx vertx) {
        super(FrejaVertxShutdownHook.class.getSimpleName());
        this.vertx = vertx;
    }

    @Override
    public void run() {
        LOG.info("Executing shutdown hook, about to close VertX.");

        // The close callback runs on another thread; this latch is how that thread signals
        // completion back to run.
        CountDownLatch vertxCloseLatch = new CountDownLatch(1);
        vertx.close(handler -> {
            if (handler.succeeded()) {
                LOG.info("VertX instance closed.");
            } else {
                LOG.error("Failed to close VertX instance", handler.cause());
            }
            vertxCloseLatch.countDown();
        });

        try {
            vertxCloseLatch.await(MAX_SHUTDOWN_WAIT_TIME_MS, TimeUnit.MILLISECONDS);
            // A count still at one after await means the callback never ran within 30000 ms.
            if (vertxCloseLatch.getCount() != 0) {
                LOG.error("VertX close didn't complete in {} ms.", MAX_SHUTDOWN_WAIT_TIME_MS);
            }
        } catch (InterruptedException ex) {
            // Interruption ends the wait early, and run still logs completion.
            LOG.error("Thread interrupted while awaiting VertX close to complete.", ex);
        }

        LOG.info("Shutdown hook completed.");
    }
}
