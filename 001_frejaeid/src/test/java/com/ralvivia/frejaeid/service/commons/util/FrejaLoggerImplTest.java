/*
 * Checks what FrejaLogger writes through the library's log4j layouts. The log helper builds a
 * LogPattern for one LoggingPattern and attaches a WriterAppender to this class's log4j logger for
 * a single logging block. It then returns the captured text, so each call sees only its own lines.
 * The LogContext set before each test supplies flow, session, request and uuid to every line. Bean
 * fields are masked by their annotations and by the sensitive-data map, and messages by per-logger
 * rules. Both maps are static on FrejaCommonOperationVerticle, so each test removes what it adds
 * inside a finally block.
 */
package com.ralvivia.frejaeid.service.commons.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvivia.frejaeid.commons.beans.log.IrrelevantForLogging;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.beans.log.MaskingOption;
import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;
import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.service.commons.LibraryTestSetup;
import com.ralvivia.frejaeid.service.commons.beans.EventDurationBean;
import com.ralvivia.frejaeid.service.commons.beans.LogBean;
import com.ralvivia.frejaeid.service.commons.enums.LoggingPattern;
import com.ralvivia.frejaeid.service.commons.service.json.JsonService;
import com.ralvivia.frejaeid.service.commons.util.log.LogPattern;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaCommonOperationVerticle;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * FrejaLogger through the library's layouts: bean values masked, log context, timers, message
 * masking per logger.
 */
public class FrejaLoggerImplTest {

    /**
     * Parses the JSON layout's output, one log event per line.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Fields are read directly, getters are not needed. */
    static class Card implements LoggableBean {
        /**
         * Without an annotation the field is written as it is.
         */
        String owner = "Alice";
        @SensitiveData
        String pin = "1234";
        @SensitiveData(maskingOption = MaskingOption.MASK_LAST_ONES)
        String iban = "SE4550000000058398257466";
        @SensitiveData(maskingOption = MaskingOption.MASK_ALL_EXCEPT_LAST_ONES)
        String pan = "4111111111111111";
        @SensitiveData(maskingOption = MaskingOption.MASK_EMAIL)
        String email = "alice.smith@example.com";
        @IrrelevantForLogging
        String picture = "a long picture";
        /**
         * Byte arrays are not printed; only their length appears, as "[BYTE_ARRAY length=3]".
         */
        byte[] key = {1, 2, 3};
        /**
         * Has no annotation, so only the regex rule the JSON test puts under "note" masks its
         * ten-digit run.
         */
        String note = "call 0701234567 now";
        /**
         * Masked completely through a map entry that has no regex.
         */
        String secret = "open";
    }

    /**
     * A small bean for the text layouts, whose values section is matched exactly.
     */
    static class Tag implements LoggableBean {
        String owner = "Alice";
        @SensitiveData
        String pin = "1234";
    }

    @BeforeClass
    public static void registerProviders() {
        LibraryTestSetup.registerProviders();
    }

    @Before
    public void setLogContext() {
        // Set on the test thread before each test; every layout prints these fields.
        LogContext.set(LogBean.createNewLogBean("ses-l", "req-l", "flowL", "uuid-l", null));
    }

    /**
     * Turning off additivity sends the lines only to the capturing appender and not to parent
     * appenders. The appender is removed in finally, so a block that throws does not leave it
     * attached for later tests. The FrejaLogger is requested for this class, so it writes to the
     * same log4j logger the appender is on.
     */
    private static String log(LoggingPattern pattern, Consumer<FrejaLogger> logging) {
        LogPattern logPattern = LogPattern.createDefaultLogPattern();
        logPattern.setPatternsBasedOnCmdOption(pattern);
        StringWriter out = new StringWriter();
        WriterAppender appender = new WriterAppender(logPattern.getLogPattern(), out);
        Logger logger = Logger.getLogger(FrejaLoggerImplTest.class.getName());
        logger.setAdditivity(false);
        logger.setLevel(Level.DEBUG);
        logger.addAppender(appender);
        try {
            logging.accept(FrejaLogFactory.getFrejaLogger(FrejaLoggerImplTest.class));
        } finally {
            logger.removeAppender(appender);
        }
        return out.toString();
    }

    @Test
    public void jsonLayoutWritesTheContextAndTheMaskedBean() throws Exception {
        // value rules from the logging configuration: a regex masks matches, no regex masks all
        FrejaCommonOperationVerticle.getSensitiveDataMap().put("note", "\\d{10}");
        FrejaCommonOperationVerticle.getSensitiveDataMap().put("secret", null);
        String lines;
        try {
            lines = log(LoggingPattern.JSON_PATTERN, logger -> {
                logger.info(new Card(), "card stored");
                logger.info("plain {}", "line");
            });
        } finally {
            FrejaCommonOperationVerticle.getSensitiveDataMap().remove("note");
            FrejaCommonOperationVerticle.getSensitiveDataMap().remove("secret");
        }
        // One JSON object per line: the bean call first, the plain call second.
        String[] split = lines.split("\n");
        JsonNode first = MAPPER.readTree(split[0]);
        // The level is padded to five characters, hence the trailing space.
        assertEquals("INFO ", first.get("level").asText());
        assertEquals(FrejaLoggerImplTest.class.getName(), first.get("class").asText());
        assertEquals("flowL ses-l req-l uuid-l card stored", first.get("flow").asText() + " " + first.get("session").asText()
                + " " + first.get("request").asText() + " " + first.get("uuid").asText() + " " + first.get("message").asText());
        // pin is replaced whole, iban loses its last four characters, pan keeps only its last
        // four, the email is masked as in the masking service, picture becomes a marker, and note
        // has only its digits replaced.
        assertEquals(MAPPER.readTree("{\"owner\":\"Alice\",\"pin\":\"******\",\"iban\":\"SE455000000005839825****\","
                + "\"pan\":\"************1111\",\"email\":\"al******th@example.com\",\"picture\":\"[IRRELEVANT_DATA]\","
                + "\"key\":\"[BYTE_ARRAY length=3]\",\"note\":\"call ****** now\",\"secret\":\"******\"}"), first.get("values"));
        JsonNode second = MAPPER.readTree(split[1]);
        assertEquals("plain line", second.get("message").asText());
        // A call without a bean writes no values field.
        assertFalse(second.has("values"));
    }

    @Test
    public void simpleAndShortLayoutsWriteValuesAfterTheMessage() {
        String simple = log(LoggingPattern.SIMPLE_PATTERN, logger -> logger.warn(new Tag(), "tag stored"));
        // The simple layout writes a UTC timestamp with milliseconds, the padded level and the
        // full class name. The context follows in brackets, then the message and then the bean as
        // JSON after "| Values:". \S* leaves the microservice name open.
        assertTrue(simple, simple.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} UTC WARN  " + FrejaLoggerImplTest.class.getName()
                + " - \\[microservice:\\S* flow:flowL session:ses-l request:req-l uuid:uuid-l\\] tag stored "
                + "\\| Values: \\{\"owner\":\"Alice\",\"pin\":\"\\*{6}\"\\}\n"));
        String simpleShort = log(LoggingPattern.SIMPLE_SHORT_PATTERN, logger -> logger.debug("short {}", 1));
        // The short layout shortens the labels and the class name, and even without values it ends
        // with a space before the newline.
        assertTrue(simpleShort, simpleShort.endsWith(" DEBUG FrejaLoggerImplTest - [ms:frejaeidServiceCommons flow:flowL ses:ses-l req:req-l uuid:uuid-l] short 1 \n"));
    }

    @Test
    public void timerLogsTheEventDuration() throws Exception {
        String line = log(LoggingPattern.JSON_PATTERN, logger -> {
            // The timer starts when it is built, so the sleep puts at least 30 ms before
            // logDuration.
            Timer timer = new Timer("lookup");
            try {
                Thread.sleep(30);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            // With false the event is logged with status ERROR, as asserted below.
            timer.logDuration(logger, false);
        });
        JsonNode values = MAPPER.readTree(line).get("values");
        assertEquals("lookup", values.get("eventName").asText());
        assertEquals("ERROR", values.get("status").asText());
        assertTrue(values.get("durationInMilliseconds").asLong() >= 30);
        // The logged bean reads back as the bean it was written from
        EventDurationBean bean = new JsonService().deserializeFromJson(values.toString(), EventDurationBean.class);
        assertEquals(values.get("durationInMilliseconds").asLong(), bean.getDurationInMilliseconds());
        assertEquals("lookup", bean.getEventName());
    }

    @Test
    public void messageAndStackTraceAreMaskedByTheLoggersRules() throws Exception {
        // Rules are keyed by logger name, and this name is the one the FrejaLogger below writes
        // under. Each pattern has to match the whole text, hence the .* on both sides and DOTALL
        // for the stack trace's many lines. The captured digits are the part that gets masked.
        String loggerName = FrejaLoggerImplTest.class.getName();
        // The second rule's optional group takes no part in the message.
        FrejaCommonOperationVerticle.getMaskMessageRules().put(loggerName, Arrays.asList(
                Pattern.compile(".*pin=(\\d+).*", Pattern.DOTALL), Pattern.compile(".*pin=(\\d+)(?: code=(\\d+))?.*", Pattern.DOTALL)));
        String line;
        try {
            line = log(LoggingPattern.JSON_PATTERN, logger ->
                    logger.error("Failed for pin=4321 today", new IllegalStateException("pin=4321 rejected")));
        } finally {
            FrejaCommonOperationVerticle.getMaskMessageRules().remove(loggerName);
        }
        JsonNode json = MAPPER.readTree(line);
        // The digits are masked in the message and in the exception text inside the stack trace,
        // and the last assertion checks the whole line.
        assertEquals("Failed for pin=****** today", json.get("message").asText());
        assertTrue(json.get("stacktrace").asText().startsWith("java.lang.IllegalStateException: pin=****** rejected\n\tat "));
        assertFalse(line.contains("4321"));
    }
}
