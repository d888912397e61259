/*
 * Base class for the service's verticles. The final start method builds the event-bus and HTTP
 * wrappers, installs an empty log context and a Vert.x-wide handler for uncaught exceptions, and
 * reads the hostname from the process command line. It then calls startFrejaVerticle, where the
 * subclass completes the future to finish deployment. A subclass sees a command-line option only
 * if it declared it in registerCommandLineOptions; the hostname option is always kept. A static
 * map keyed by Vertx instance holds the one status-check consumer, which
 * registerStatusCheckHandler lets a later verticle swap for its own check.
 */
package com.ralvivia.frejaeid.service.commons.vertx;

import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceApi;
import com.ralvivia.frejaeid.commons.vertx.FrejaRequest;
import com.ralvivia.frejaeid.service.commons.beans.LogBean;
import com.ralvivia.frejaeid.service.commons.cli.FrejaCommandLine;
import com.ralvivia.frejaeid.service.commons.cli.options.CommonServiceCommandLineOption;
import com.ralvivia.frejaeid.service.commons.service.api.StatusCheckApi;
import com.ralvivia.frejaeid.service.commons.service.json.JsonService;
import com.ralvivia.frejaeid.service.commons.util.LogContext;
import com.ralvivia.frejaeid.service.commons.vertx.http.FrejaHttpVertxWrapper;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.MessageConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public abstract class FrejaAbstractVerticle extends AbstractVerticle {

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(FrejaAbstractVerticle.class);

    protected final JsonServiceApi jsonService = new JsonService();

    protected FrejaVertxWrapper frejaVertx;
    protected FrejaHttpVertxWrapper frejaHttpVertx;

    /**
     * One status check consumer per Vert.x instance, shared by its verticles, so that a service's own
     * check replaces the one without a check that FrejaCommonOperationVerticle registers.
     */
    private static final Map<Vertx, MessageConsumer> STATUS_CHECK_CONSUMERS = new ConcurrentHashMap<>();
    /**
     * Null until initializeCommandLineOptions runs inside start, and "localhost" when the option
     * is absent; it names the address used for the status-check handler.
     */
    private String hostname = null;

    private void initialize() {
        frejaVertx = new FrejaVertxWrapper(vertx, jsonService);
        frejaHttpVertx = new FrejaHttpVertxWrapper(vertx, jsonService);
        // Installs a log bean with empty values into LogContext before anything in start logs.
        LogBean logBean = LogBean.createNewLogBean("", "", "", "", null);
        LogContext.set(logBean);
        registerHandlerForUnhandledExceptions(vertx);
    }

    private void registerHandlerForUnhandledExceptions(Vertx vertx) {
        // Vertx.exceptionHandler keeps a single handler per Vertx instance, so each verticle that
        // starts sets it again and the last one wins.
        vertx.exceptionHandler(th -> {
            try {
                LOG.error("Unhandled VertX exception occurred.", th);
            } catch (Throwable logTh) {
                logTh.printStackTrace();
            }
        });
    }

    @Override
    public final void start(Future<Void> future) throws Exception {
        initialize();
        // Only options this verticle declared, plus hostname, are passed on.
        initializeCommandLineOptions(filterOptions(FrejaCommandLine.INSTANCE.getCmdArguments()));
        startFrejaVerticle(future);
    }


    /**
     * Register a status check handler, replacing an already registered one when a status check is given.
     */
    protected <T extends FrejaRequest> void registerStatusCheckHandler(Class<T> requestType, StatusCheckApi<T> statusCheck) {
        // With no earlier consumer this registers at once; a null status check never replaces one.
        // Otherwise the new handler is registered only after the old consumer has unregistered, so
        // the map points at the old one until then.
        synchronized (STATUS_CHECK_CONSUMERS) {
            MessageConsumer messageConsumer = STATUS_CHECK_CONSUMERS.get(vertx);
            if (messageConsumer == null) {
                STATUS_CHECK_CONSUMERS.put(vertx, frejaVertx.registerStatusCheckHandler(hostname, requestType, statusCheck));
            } else if (statusCheck != null) {
                // The callback runs later, after the lock has been released, and stores the new
                // consumer only once the old one is gone.
                messageConsumer.unregister(unregisterResult -> {
                    STATUS_CHECK_CONSUMERS.put(vertx, frejaVertx.registerStatusCheckHandler(hostname, requestType, statusCheck));
                });
            }
        }
    }

    public abstract void startFrejaVerticle(Future<Void> future);

    /**
     * A subclass overriding this should call super, because hostname is read here and is otherwise
     * left null.
     */
    public void initializeCommandLineOptions(Options options) {
        Option hostnameOption = options.getOption(CommonServiceCommandLineOption.HOSTNAME.getLongName());
        this.hostname = hostnameOption != null ? hostnameOption.getValue() : "localhost";
    }

    public Options registerCommandLineOptions() {
        return new Options();
    }

    /**
     * Keeps each parsed option whose long name matches a declared one. Example: declared {port}
     * plus hostname, with a command line holding hostname, port and debug, yields hostname and
     * port. A null command line yields no options, so hostname falls back to "localhost".
     */
    private Options filterOptions(CommandLine cmd) {
        Options collectOptions = new Options();
        if (cmd == null) {
            return collectOptions;
        }
        Options filterOptions = registerCommandLineOptions();
        filterOptions.addOption(CommonServiceCommandLineOption.HOSTNAME.getOption());
        Option[] optionsToFilter = cmd.getOptions();
        for (Option filterOption : filterOptions.getOptions()) {
            for (int i = 0; i < optionsToFilter.length; i++) {
                if (optionsToFilter[i].getLongOpt().equals(filterOption.getLongOpt()))
                    collectOptions.addOption(optionsToFilter[i]);
            }
        }
        return collectOptions;
    }

    @Override
    public void stop(Future<Void> stopFuture) throws Exception {
        // super.stop runs stop() and completes the future, so the handler set next finds it
        // already complete and Vert.x runs it at once.
        super.stop(stopFuture);
        stopFuture.setHandler(handler -> {
            if (handler.succeeded()) {
                LOG.info("Verticle {} stopped.", getClass().getSimpleName());
            } else {
                LOG.error("Failed to stop verticle " + getClass().getSimpleName(), handler.cause());
            }

        });
    }
}
