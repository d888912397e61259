/*
 * Boots a clustered Vert.x process from command-line arguments. It gathers the options of every
 * verticle the factory returns plus the common options, parses the arguments, sets up logging and
 * registers the JSON and localization providers, then builds VertxOptions and a Hazelcast TCP/IP
 * cluster config from the parsed values. Once the clustered instance starts, each verticle class
 * is deployed, and the returned future completes with the Vertx instance or fails on a parse,
 * cluster or deployment error. main ends the process with status 1 on any such failure.
 */
package com.ralvivia.frejaeid.service.commons;

import com.hazelcast.config.Config;
import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceFactory;
import com.ralvivia.frejaeid.commons.service.localization.LocalizationServiceFactory;
import com.ralvivia.frejaeid.service.commons.cli.CliParser;
import com.ralvivia.frejaeid.service.commons.cli.options.CommonServiceCommandLineOption;
import com.ralvivia.frejaeid.service.commons.enums.LoggingPattern;
import com.ralvivia.frejaeid.service.commons.service.json.JsonService;
import com.ralvivia.frejaeid.service.commons.service.localization.LocalizationServiceProvider;
import com.ralvivia.frejaeid.service.commons.util.FrejaLoggerInitializator;
import com.ralvivia.frejaeid.service.commons.util.FrejaLoggerProvider;
import com.ralvivia.frejaeid.service.commons.util.FrejaVerticleFactory;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaAbstractVerticle;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaVertxShutdownHook;

import io.vertx.core.CompositeFuture;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Future;
import io.vertx.core.Verticle;
import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.spi.cluster.ClusterManager;
import io.vertx.ext.dropwizard.DropwizardMetricsOptions;
import io.vertx.spi.cluster.hazelcast.HazelcastClusterManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class Main {

    private static final FrejaLogger LOG;

    static {
        // Registering the provider first means FrejaLogFactory already holds it when LOG is
        // created on the next line; swapping the two lines would fetch the logger before any
        // provider is registered.
        registerFrejaLoggerProvider();
        LOG = FrejaLogFactory.getFrejaLogger(Main.class);
    }

    public static void main(String[] args) throws Exception {
        // A parse error fails the future before this handler is attached; a Vert.x 3 future runs a
        // late handler at once, so even asking for help ends with exit status 1.
        initVertx(args).setHandler(result -> {
            if (result.failed()) {
                System.err.println("Error occurred, process will exit.");
                result.cause().printStackTrace(System.err);
                System.exit(1);
            }
        });
    }

    public static Future<Vertx> initVertx(String[] args) throws Exception {
        Future<Vertx> future = Future.future();
        // Verticles are obtained before parsing because each contributes its own options, which
        // become part of the accepted set and of the usage text.
        List<FrejaAbstractVerticle> verticles = FrejaVerticleFactory.getFrejaVerticles();
        Options options = getCommandLineOptions(verticles);

        try {
            CommandLine cmd = parseCommandLineArguments(args, options);
            // Level and pattern are set before appenders are added; a missing appender flag
            // surfaces as a ParseException handled by the catch below, which prints usage.
            setLoggingLevel(cmd);
            setLoggingPattern(cmd);
            addAppendersToLogger(cmd);
            registerJsonService();
            registerLocalizationServiceProvider();
            // Set before the clustered instance is created below, so Vert.x is told to route its
            // own logging through SLF4J.
            System.setProperty("vertx.logger-delegate-factory-class-name", "io.vertx.core.logging.SLF4JLogDelegateFactory");

            VertxOptions vertxOptions = new VertxOptions();
            setHostname(cmd, vertxOptions);
            setWorkersNumber(cmd, vertxOptions);
            addJmxMetrics(cmd, vertxOptions);
            setHttpClientPoolSize(cmd);

            // Multicast discovery is off, so members come only from the comma-separated nodes
            // option, or the single entry localhost when that option is absent.
            Config hazelcastConfig = createHazelcastConfig();
            List<String> clusterNodes = getClusterNodes(cmd);
            hazelcastConfig.getNetworkConfig().getJoin().getTcpIpConfig().setMembers(clusterNodes);

            ClusterManager clusterManager = new HazelcastClusterManager(hazelcastConfig);
            vertxOptions.setClusterManager(clusterManager);

            // Read before clustering starts, so a malformed value fails as a ParseException here
            // instead of after the cluster has been joined.
            long numberOfVerticles = getNumberOfVerticles(cmd);

            Vertx.clusteredVertx(vertxOptions, res -> {
                if (res.succeeded()) {
                    LOG.info("Vertx instance successfully started.");
                    Vertx vertx = res.result();
                    // The shutdown hook is registered whether deployment succeeds or fails, but
                    // not when the clustered instance itself fails to start.
                    deployVerticles(vertx, verticles, numberOfVerticles).setHandler(deployEvent -> {
                        // Register the graceful shutdown.
                        Runtime.getRuntime().addShutdownHook(new FrejaVertxShutdownHook(vertx));
                        if (deployEvent.succeeded()) {
                            future.complete(vertx);
                        } else {
                            LOG.error("Failed to start verticles.", deployEvent.cause());
                            future.fail(deployEvent.cause());
                        }
                    });
                } else {
                    LOG.error("Failed to start vertx instance.", res.cause());
                    future.fail(res.cause());
                }
            });

        } catch (ParseException pex) {
            // Only ParseException is caught; an IOException from appender setup or any other
            // exception leaves initVertx as a throw rather than as a failed future.
            LOG.trace("Error occured while parsing command line options", pex);
            System.out.println(pex.getMessage());
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp("usage", options);
            future.fail(pex);
        }
        return future;
    }

    /**
     * All deployments start at once, with no ordering between them. The composite fails if any one
     * fails, and verticles that already deployed stay deployed. An empty list succeeds
     * immediately. Each verticle is deployed by its class, numberOfVerticles instances of it.
     */
    private static CompositeFuture deployVerticles(Vertx vertx, List<? extends Verticle> verticles, long numberOfVerticles) {
        List<Future> results = new ArrayList<>();
        verticles.forEach(verticle -> {
            Future oneVerticleResult = Future.future();
            results.add(oneVerticleResult);
            LOG.info("Verticle {} will be deployed.", verticle.getClass().getSimpleName());
            // Vert.x creates numberOfVerticles new instances from the class, so the factory's
            // objects serve only to name the class and to contribute options.
            vertx.deployVerticle(verticle.getClass(), new DeploymentOptions().setInstances((int) numberOfVerticles), res -> {
                if (res.succeeded()) {
                    LOG.info("Verticle {} successfully deployed.", verticle.getClass().getSimpleName());
                    oneVerticleResult.complete();
                } else {
                    LOG.error("Verticle " + verticle.getClass().getSimpleName() + " failed to deploy.", res.cause());
                    oneVerticleResult.fail(res.cause());
                }
            });
        });

        return CompositeFuture.all(results);
    }

    static CommandLine parseCommandLineArguments(String[] args, Options options) throws ParseException {
        // Help tokens must match an argument exactly; for example args [-lcon, --help] are not
        // disjoint from the list, so parsing is skipped and the caller prints usage.
        if (!Collections.disjoint(Arrays.asList(args), Arrays.asList("?", "-?", "--help"))) {
            throw new ParseException("Parameter for printing help passed.");
        }
        return new CliParser().parse(options, args);
    }

    static Options getCommandLineOptions(List<FrejaAbstractVerticle> verticles) {
        // The set keeps an option contributed by several verticles, or by a verticle and the
        // common list, only once, as judged by Option.equals; the order in the help output is not
        // fixed.
        Set<Option> optionSet = new HashSet<>();
        // options for verticles
        verticles.stream()
                .flatMap(v -> v.registerCommandLineOptions().getOptions().stream())
                .forEach(optionSet::add);
        // common options
        for (CommonServiceCommandLineOption value : CommonServiceCommandLineOption.values()) {
            optionSet.add(value.getOption());
        }
        Options options = new Options();
        optionSet.stream().forEach(options::addOption);
        return options;
    }

    static void setLoggingLevel(CommandLine cmd) {
        FrejaLoggerInitializator.LogLevel logLevel = FrejaLoggerInitializator.DEFAULT_LOG_LEVEL;
        String loggingLevel = cmd.getOptionValue(CommonServiceCommandLineOption.LOG_LEVEL.getLongName());
        // An absent value, or one the lookup does not recognise and returns null for, silently
        // keeps DEFAULT_LOG_LEVEL rather than failing.
        if (loggingLevel != null && FrejaLoggerInitializator.LogLevel.getByLogLevelName(loggingLevel) != null) {
            logLevel = FrejaLoggerInitializator.LogLevel.getByLogLevelName(loggingLevel);
        }
        FrejaLoggerInitializator.setLoggingLevel(logLevel);
    }

    static void setLoggingPattern(CommandLine cmd) {
        // The simple pattern wins if both simple flags are given; with neither, JSON is the
        // default.
        if (cmd.hasOption(CommonServiceCommandLineOption.LOG_SIMPLE_PATTERN.getLongName())) {
            FrejaLoggerInitializator.setLoggingPatternBasedOnCmdOption(LoggingPattern.SIMPLE_PATTERN);
        } else if (cmd.hasOption(CommonServiceCommandLineOption.LOG_SIMPLE_SHORT_PATTERN.getLongName())) {
            FrejaLoggerInitializator.setLoggingPatternBasedOnCmdOption(LoggingPattern.SIMPLE_SHORT_PATTERN);
        } else {
            FrejaLoggerInitializator.setLoggingPatternBasedOnCmdOption(LoggingPattern.JSON_PATTERN);
        }
    }

    static void registerFrejaLoggerProvider() {
        FrejaLogFactory.registerFrejaLoggerProvider(new FrejaLoggerProvider());
    }

    static void registerLocalizationServiceProvider() {
        LocalizationServiceFactory.registerLocalizationServiceProvider(new LocalizationServiceProvider());
    }

    static void registerJsonService() {
        JsonServiceFactory.registerJsonServiceProvider(new JsonService());
    }

    static void setHostname(CommandLine cmd, VertxOptions options) {
        // This is the host Vert.x uses for clustering; when the option is absent it is localhost.
        String hostname = cmd.getOptionValue(CommonServiceCommandLineOption.HOSTNAME.getLongName(), "localhost");
        options.setClusterHost(hostname);
    }

    static void setWorkersNumber(CommandLine cmd, VertxOptions options) throws ParseException {
        Long workers = null;
        // With the option absent Vert.x keeps its default pool size; "20" becomes 20 workers, and
        // a non-numeric value such as "abc" becomes a ParseException, which initVertx turns into
        // the usage text.
        String numOfWorkers = (String) cmd.getParsedOptionValue(CommonServiceCommandLineOption.WORKER_POOL_SIZE.getLongName());
        if (numOfWorkers != null) {
            try {
                workers = Long.parseLong(numOfWorkers);
                options.setWorkerPoolSize(workers.intValue());
            } catch (NumberFormatException e) {
                throw new ParseException("Invalid value for argument: w (worker pool size). "
                        + "The argument must be positive integer number (e.g. 20).");
            }
        }
    }

    static void setHttpClientPoolSize(CommandLine cmd) throws ParseException {
        Long poolSize = null;
        String httpPoolSize = (String) cmd.getParsedOptionValue(CommonServiceCommandLineOption.NUMBER_OF_HTTP_CONNECTIONS.getLongName());
        if (httpPoolSize != null) {
            try {
                poolSize =  Long.parseLong(httpPoolSize);
                // Zero is handled like an absent option and sets no property; a value of 50 sets
                // the system property to the string "50".
                if (poolSize != 0) {
                    System.setProperty("com.ralvivia.frejaeid.commons.vertx.http-client-pool-size", String.valueOf(poolSize.intValue()));
                }
            } catch (NumberFormatException e) {
                throw new ParseException("Invalid value for argument: numhttp (number of http connections). "
                        + "The argument must be positive integer number (e.g. 20).");
            }
        }
    }

    static long getNumberOfVerticles(CommandLine cmd) throws ParseException {
        Long numberOfVerticlesArgument = null;
        // The default is one instance per verticle class; a value of 4 makes deployVerticles ask
        // Vert.x for four instances of each class.
        String numOfVerticles = (String) cmd.getParsedOptionValue(CommonServiceCommandLineOption.NUMBER_OF_VERTICLES.getLongName());
        if (numOfVerticles != null) {
            try {
                numberOfVerticlesArgument =  Long.parseLong(numOfVerticles);
            } catch (NumberFormatException e) {
                throw new ParseException("Invalid value for argument: nov (number of verticles). "
                        + "The argument must be positive integer number (e.g. 20).");
            }
            return numberOfVerticlesArgument;
        } else {
            return 1;
        }
    }

    static void addAppendersToLogger(CommandLine cmd) throws IOException, ParseException {
        // Flags are cumulative, so -lcon with -lsys adds both appender kinds; having none of the
        // three is rejected as a ParseException.
        boolean appenderAdded = false;
        if (cmd.hasOption(CommonServiceCommandLineOption.LOG_TO_CONSOLE.getLongName())) {
            FrejaLoggerInitializator.addConsoleAppenders();
            appenderAdded = true;
        }
        if (cmd.hasOption(CommonServiceCommandLineOption.LOG_TO_SYSLOG.getLongName())) {
            FrejaLoggerInitializator.addSyslogAppenders();
            appenderAdded = true;
        }
        if (cmd.hasOption(CommonServiceCommandLineOption.LOG_TO_FILE.getLongName())) {
            String fileName = cmd.getOptionValue(CommonServiceCommandLineOption.LOG_TO_FILE.getLongName());
            FrejaLoggerInitializator.addFileAppenders(fileName);
            appenderAdded = true;
        }
        if (!appenderAdded) {
            throw new ParseException("At least one of -lcon, -lfile or -lsys arguments needs to be provided.");
        }
    }

    static void addJmxMetrics(CommandLine cmd, VertxOptions options) {
        // Metrics are set only when the flag is present; otherwise VertxOptions keeps its default
        // metrics options.
        if (cmd.hasOption(CommonServiceCommandLineOption.JMX_METRICS.getLongName())) {
            options.setMetricsOptions(
                    new DropwizardMetricsOptions().setEnabled(true).setJmxEnabled(true)
                            .setJmxDomain("frejaeid-jmx").setRegistryName("frejaeid-registry"));
        }
    }

    static Config createHazelcastConfig() {
        Config hazelcastConfig = new Config();
        hazelcastConfig.setProperty("hazelcast.logging.type", "slf4j");
        // Hazelcast's own JVM shutdown hook is turned off; process shutdown relies on
        // FrejaVertxShutdownHook, which initVertx registers after deployment.
        hazelcastConfig.setProperty("hazelcast.shutdownhook.enabled", "false");
        hazelcastConfig.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
        hazelcastConfig.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(true);
        return hazelcastConfig;
    }

    static List<String> getClusterNodes(CommandLine cmd) {
        List<String> clusterNodes;
        if (cmd.hasOption(CommonServiceCommandLineOption.NODES_IN_CLUSTER.getLongName())) {
            String clusterNodesParam = cmd.getOptionValue(CommonServiceCommandLineOption.NODES_IN_CLUSTER.getLongName());
            // Splits on commas only, with no trimming, so "a,b" gives [a, b] while "a, b" keeps a
            // leading space on the second entry.
            clusterNodes = Arrays.asList(clusterNodesParam.split(","));
        } else {
            clusterNodes = Arrays.asList("localhost");
        }
        LOG.debug("List of VertX cluster nodes: {}.", clusterNodes);
        return clusterNodes;
    }
}
