/*
 * Drives the static helpers of Main directly on parsed command lines and checks their effect on
 * VertxOptions, on the freja root logger and on the printed usage. The parse helper builds Main's
 * options from an empty extra list and hands them to Main.parseCommandLineArguments. Tests that
 * touch global state restore it: System.out is put back, the log level is reset to the default,
 * and each console appender is removed again after its pattern is read.
 */
package com.ralvivia.frejaeid.service.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivia.frejaeid.service.commons.util.FrejaLoggerInitializator;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.Test;

/**
 * Command-line rules of the service node: usage errors, values handed on, log level and pattern.
 */
public class MainTest {

    private static final Logger FREJA_LOGGER = LogManager.getLogger(FrejaLoggerInitializator.ROOT_FREJAEID_LOGGER_NAME);

    /**
     * Only the options that Main builds from an empty list are known to the parser.
     */
    private static CommandLine parse(String... args) throws ParseException {
        return Main.parseCommandLineArguments(args, Main.getCommandLineOptions(Collections.emptyList()));
    }

    @Test
    public void usageErrorsFailTheStartAndPrintUsage() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Usage text goes to standard output, captured here so it can be counted; autoflush keeps
        // every line in the buffer.
        System.setOut(new PrintStream(printed, true));
        try {
            // help, no log target, an unknown option, a missing value
            for (String[] args : new String[][] {{"-lcon", "--help"}, {}, {"-lcon", "-unknown"}, {"-lfile"}}) {
                // A usage error comes back as a failed future with a ParseException cause, not as
                // a thrown exception.
                Future<Vertx> start = Main.initVertx(args);
                assertTrue(Arrays.toString(args), start.failed() && start.cause() instanceof ParseException);
            }
        } finally {
            // Restored in finally so a failed assertion does not leave later tests writing into
            // the buffer.
            System.setOut(out);
        }
        String usage = printed.toString();
        // Split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
        // the number of "usage: " occurrences: one per argument set, four in all.
        assertEquals(4, usage.split("usage: ", -1).length - 1);
        assertTrue(usage.contains("At least one of -lcon, -lfile or -lsys arguments needs to be provided."));
    }

    @Test
    public void numericOptionsRejectOtherValues() throws Exception {
        // Each option gets the non-numeric value x.
        for (String[] args : new String[][] {{"-w", "x"}, {"-numhttp", "x"}, {"-nov", "x"}}) {
            CommandLine cmd = parse(args);
            try {
                // Called in this order so each case reaches the method that reads its option; the
                // methods before it find their option absent and pass.
                Main.setWorkersNumber(cmd, new VertxOptions());
                Main.setHttpClientPoolSize(cmd);
                Main.getNumberOfVerticles(cmd);
                // Reached only if none of the three rejects the value.
                fail(Arrays.toString(args));
            } catch (ParseException expected) {
                // substring(1) drops the dash, so -nov expects the prefix "Invalid value for
                // argument: nov ".
                assertTrue(expected.getMessage().startsWith("Invalid value for argument: " + args[0].substring(1) + " "));
            }
        }
    }

    @Test
    public void optionValuesAreHandedOnOrDefaulted() throws Exception {
        // -n takes a comma-separated node list, -h the cluster host, and -jmx switches metrics on.
        CommandLine cmd = parse("-w", "7", "-nov", "3", "-n", "host1,host2", "-h", "host1", "-jmx");
        VertxOptions options = new VertxOptions();
        Main.setWorkersNumber(cmd, options);
        Main.setHostname(cmd, options);
        Main.addJmxMetrics(cmd, options);
        assertEquals(7, options.getWorkerPoolSize());
        assertEquals("host1", options.getClusterHost());
        assertTrue(options.getMetricsOptions().isEnabled());
        assertEquals(3, Main.getNumberOfVerticles(cmd));
        assertEquals(Arrays.asList("host1", "host2"), Main.getClusterNodes(cmd));

        // The same VertxOptions is reused: setHostname replaces host1 with the default localhost,
        // and the verticle count and node list fall back to 1 and localhost.
        cmd = parse("-lcon");
        Main.setHostname(cmd, options);
        assertEquals("localhost", options.getClusterHost());
        assertEquals(1, Main.getNumberOfVerticles(cmd));
        assertEquals(Arrays.asList("localhost"), Main.getClusterNodes(cmd));
    }

    @Test
    public void logLevelFallsBackToInfo() throws Exception {
        try {
            Main.setLoggingLevel(parse("-l", "DEBUG"));
            assertEquals(Level.DEBUG, FREJA_LOGGER.getLevel());
            // WARN is not among the supported levels
            Main.setLoggingLevel(parse("-l", "WARN"));
            assertEquals(Level.INFO, FREJA_LOGGER.getLevel());
            // TRACE is not asserted; the next call, -l with no value, must land on INFO.
            Main.setLoggingLevel(parse("-l", "TRACE"));
            Main.setLoggingLevel(parse("-l"));
            assertEquals(Level.INFO, FREJA_LOGGER.getLevel());
        } finally {
            // Reset in finally so later tests see the default level on the shared logger.
            FrejaLoggerInitializator.setLoggingLevel(FrejaLoggerInitializator.DEFAULT_LOG_LEVEL);
        }
    }

    @Test
    public void logPatternFollowsOptions() throws Exception {
        assertTrue(patternOfNextAppender("-lsimple").contains(" - [microservice:"));
        assertTrue(patternOfNextAppender("-lsimpleshort").contains(" - [ms:"));
        // With both options given, the -lsimple pattern is the one used.
        assertTrue(patternOfNextAppender("-lsimpleshort", "-lsimple").contains(" - [microservice:"));
        // JSON last, as Main leaves it by default
        assertTrue(patternOfNextAppender("-lcon").startsWith("{\"time\" : "));
    }

    /**
     * setLoggingPattern only chooses the pattern; addConsoleAppenders then creates an appender
     * with it, which ends up last on the root freja logger.
     */
    private static String patternOfNextAppender(String... args) throws ParseException {
        Main.setLoggingPattern(parse(args));
        FrejaLoggerInitializator.addConsoleAppenders();
        List<?> appenders = Collections.list(FREJA_LOGGER.getAllAppenders());
        Appender added = (Appender) appenders.get(appenders.size() - 1);
        // Removed from every current logger so appenders do not pile up across calls and tests.
        Collections.list(LogManager.getCurrentLoggers()).forEach(logger -> ((Logger) logger).removeAppender(added));
        return ((PatternLayout) added.getLayout()).getConversionPattern();
    }
}
