package com.ralvivia.frejaeid.mobileclient.crypto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An OCRA suite (RFC 6287) checked part by part: {@code <Algorithm>:<CryptoFunction>:<DataInput>},
 * for example {@code OCRA-1:HOTP-SHA256-8:QN08-PSHA256-T30S}. A suite that breaks the grammar is
 * rejected with IllegalArgumentException; of a valid one the time step is kept.
 */
public final class OcraSuiteParameters {

    /**
     * The only algorithm version that RFC 6287 defines.
     */
    private static final String ALGORITHM = "OCRA-1";

    /**
     * HOTP-SHAx-t, where t is 0 (no truncation) or 4 to 10 digits.
     */
    private static final Pattern CRYPTO_FUNCTION = Pattern.compile("HOTP-SHA(?:1|256|512)-(0|4|5|6|7|8|9|10)");

    /**
     * [C-]QFxx[-PH][-Snnn][-TG] in this order: counter, question (format A, N or H and length),
     * password hash, session information length and time step.
     */
    private static final Pattern DATA_INPUT = Pattern.compile(
            "(?:C-)?Q[ANH](\\d{2})(?:-PSHA(?:1|256|512))?(?:-S\\d{3})?(?:-T(\\d{1,2})([SMH]))?");

    private static final int MIN_QUESTION_LENGTH = 4;
    private static final int MAX_QUESTION_LENGTH = 64;
    private static final int MAX_SECONDS_OR_MINUTES = 59;
    private static final int MAX_HOURS = 48;

    private final DataInput dataInput;

    private OcraSuiteParameters(final DataInput dataInput) {
        this.dataInput = dataInput;
    }

    /**
     * Parses ocraSuite. Throws IllegalArgumentException when it is null or breaks the RFC 6287
     * grammar: another algorithm than OCRA-1, another crypto function or digit count, no question,
     * a question length outside 04-64, parts out of order, or a time step outside 1-59 S/M or
     * 1-48 H (a zero step has no length to divide the time by).
     */
    public static OcraSuiteParameters getInstance(final String ocraSuite) {
        if (ocraSuite == null) {
            throw new IllegalArgumentException("OCRA suite is missing.");
        }
        final String[] parts = ocraSuite.split(":", -1);
        if (parts.length != 3 || !ALGORITHM.equals(parts[0]) || !CRYPTO_FUNCTION.matcher(parts[1]).matches()) {
            throw new IllegalArgumentException("Invalid OCRA suite: " + ocraSuite);
        }
        final Matcher dataInputMatcher = DATA_INPUT.matcher(parts[2]);
        if (!dataInputMatcher.matches()) {
            throw new IllegalArgumentException("Invalid OCRA suite data input: " + ocraSuite);
        }
        final int questionLength = Integer.parseInt(dataInputMatcher.group(1));
        if (questionLength < MIN_QUESTION_LENGTH || questionLength > MAX_QUESTION_LENGTH) {
            throw new IllegalArgumentException("Invalid OCRA suite question length: " + ocraSuite);
        }
        if (dataInputMatcher.group(2) == null) {
            return new OcraSuiteParameters(new DataInput(false, 0, 0));
        }
        final int timeIncrement = Integer.parseInt(dataInputMatcher.group(2));
        final String unit = dataInputMatcher.group(3);
        final int maxIncrement = "H".equals(unit) ? MAX_HOURS : MAX_SECONDS_OR_MINUTES;
        if (timeIncrement < 1 || timeIncrement > maxIncrement) {
            throw new IllegalArgumentException("Invalid OCRA suite time step: " + ocraSuite);
        }
        final int multipleTimeIncrement = "S".equals(unit) ? 1 : "M".equals(unit) ? 60 : 3600;
        return new OcraSuiteParameters(new DataInput(true, timeIncrement, multipleTimeIncrement));
    }

    public DataInput getDataInput() {
        return dataInput;
    }

    /**
     * The time step of the data input: {@code T<n><S|M|H>} lasts n times the unit, so the step in
     * seconds is getTimeIncrement() * getMultipleTimeIncrement(). Both are 0 when the suite has no
     * time.
     */
    public static final class DataInput {

        private final boolean usedTime;
        private final int timeIncrement;
        private final int multipleTimeIncrement;

        private DataInput(final boolean usedTime, final int timeIncrement, final int multipleTimeIncrement) {
            this.usedTime = usedTime;
            this.timeIncrement = timeIncrement;
            this.multipleTimeIncrement = multipleTimeIncrement;
        }

        public boolean isUsedTime() {
            return usedTime;
        }

        /**
         * n of {@code T<n><S|M|H>}.
         */
        public int getTimeIncrement() {
            return timeIncrement;
        }

        /**
         * The unit in seconds: 1 for S, 60 for M, 3600 for H.
         */
        public int getMultipleTimeIncrement() {
            return multipleTimeIncrement;
        }
    }
}
