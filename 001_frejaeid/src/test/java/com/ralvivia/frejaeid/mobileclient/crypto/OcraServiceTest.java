/*
 * Checks OcraService output against known OCRA vectors for question-only, PIN-hash, time-step and
 * counter suites, plus the SHA-256 hex challenge and the rejection of malformed suite strings. The
 * public generateOCRAResponse takes the suite, the key, the question, a time in milliseconds and
 * an optional PIN hash. Counter suites need the private generateOCRA, which is reached by
 * reflection.
 */
package com.ralvivia.frejaeid.mobileclient.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Method;

import javax.xml.bind.DatatypeConverter;

import org.junit.Test;

/**
 * OCRA responses against the one-way challenge-response test vectors of RFC 6287 Appendix C.
 */
public class OcraServiceTest {

    /**
     * Key lengths follow the suite hash: 20 bytes for SHA1, 32 for SHA256 and 64 for SHA512.
     */
    private static final byte[] KEY20 = hex("3132333435363738393031323334353637383930");
    private static final byte[] KEY32 = hex("3132333435363738393031323334353637383930313233343536373839303132");
    private static final byte[] KEY64 = hex("3132333435363738393031323334353637383930313233343536373839303132"
            + "3334353637383930313233343536373839303132333435363738393031323334");
    /** SHA-1 of the PIN "1234". */
    private static final byte[] PIN_SHA1 = hex("7110eda4d09e062aa5e4a390b0a572ac0d2c0220");
    /** The RFC time 0x132d0b6 minutes, in milliseconds. */
    private static final long RFC_TIME_MILLIS = 0x132d0b6L * 60_000L;

    private final OcraService ocraService = new OcraService();

    @Test
    public void questionSuiteGivesRfcValues() {
        // "22222222" is 7 hex digits: the odd-length question is padded on the right.
        assertEquals("237653", ocraService.generateOCRAResponse("OCRA-1:HOTP-SHA1-6:QN08", KEY20, "00000000", 0, null));
        assertEquals("243178", ocraService.generateOCRAResponse("OCRA-1:HOTP-SHA1-6:QN08", KEY20, "11111111", 0, null));
        assertEquals("653583", ocraService.generateOCRAResponse("OCRA-1:HOTP-SHA1-6:QN08", KEY20, "22222222", 0, null));
    }

    @Test
    public void pinHashSuiteGivesRfcValuesWithLeadingZeros() {
        // SHA256 with 8 digits, a numeric question of up to 8 characters and a SHA-1 PIN hash as
        // extra input.
        String suite = "OCRA-1:HOTP-SHA256-8:QN08-PSHA1";
        assertEquals("83238735", ocraService.generateOCRAResponse(suite, KEY32, "00000000", 0, PIN_SHA1));
        // The expected value keeps its leading zero, so the response must be padded to the 8
        // digits of the suite rather than printed as a plain number.
        assertEquals("01501458", ocraService.generateOCRAResponse(suite, KEY32, "11111111", 0, PIN_SHA1));
    }

    @Test
    public void timeSuiteCountsWholeTimeSteps() {
        // T1M sets a one-minute time step, so RFC_TIME_MILLIS divided by 60000 gives step
        // 0x132d0b6.
        String suite = "OCRA-1:HOTP-SHA512-8:QN08-T1M";
        assertEquals("95209754", ocraService.generateOCRAResponse(suite, KEY64, "00000000", RFC_TIME_MILLIS, null));
        assertEquals("55907591", ocraService.generateOCRAResponse(suite, KEY64, "11111111", RFC_TIME_MILLIS, null));
        // Still the same minute, so the same step.
        assertEquals("95209754",
                ocraService.generateOCRAResponse(suite, KEY64, "00000000", RFC_TIME_MILLIS + 59_999L, null));
    }

    /**
     * generateOCRAResponse takes no counter (it passes none), so counter suites go through the private
     * generateOCRA with hex inputs, as generateOCRAResponse prepares them.
     */
    @Test
    public void counterSuitesGiveRfcValues() throws Exception {
        // Looked up by its exact signature; the test passes the counter third and the question
        // fourth, both as hex, and the PIN hash fifth.
        Method generateOcra = OcraService.class.getDeclaredMethod("generateOCRA", String.class, byte[].class,
                String.class, String.class, byte[].class, String.class, String.class);
        // Needed because generateOCRA is private.
        generateOcra.setAccessible(true);
        String pinSuite = "OCRA-1:HOTP-SHA256-8:C-QN08-PSHA1";
        // bc614e is hex for the decimal question 12345678: 11·16^5 + 12·16^4 + 6·16^3 + 1·16^2 +
        // 4·16 + 14 = 12345678.
        assertEquals("65347737", generateOcra.invoke(ocraService, pinSuite, KEY32, "0", "bc614e", PIN_SHA1, null, "0"));
        assertEquals("86775851", generateOcra.invoke(ocraService, pinSuite, KEY32, "1", "bc614e", PIN_SHA1, null, "0"));
        String suite = "OCRA-1:HOTP-SHA512-8:C-QN08";
        // Question 0 and a98ac7 are the hex forms of the decimal questions 00000000 and 11111111.
        assertEquals("07016083", generateOcra.invoke(ocraService, suite, KEY64, "0", "0", null, null, "0"));
        assertEquals("63947962", generateOcra.invoke(ocraService, suite, KEY64, "1", "a98ac7", null, null, "0"));
    }

    @Test
    public void hexChallengeIsUppercaseSha256OfUtf8Text() {
        // The SHA-256 of "abc" is the standard test digest; the assertion fixes upper-case hex of
        // 64 characters.
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",
                ocraService.getHexChallenge("abc"));
    }

    @Test
    public void malformedSuitesAreRejected() {
        // C-08 has a counter but no Q question field, so parsing fails; any RuntimeException
        // satisfies the check.
        assertThrows(RuntimeException.class,
                () -> ocraService.generateOCRAResponse("OCRA-1:HOTP-SHA1-6:C-08", KEY20, "0", 0, null));
        // A zero time step would divide by zero; another algorithm or digit count is not RFC 6287.
        for (String suite : new String[] {"OCRA-1:HOTP-SHA1-6:QN08-T0M", "OCRA-2:HOTP-SHA1-6:QN08",
                "OCRA-1:HOTP-SHA1-3:QN08", "OCRA-1:HOTP-SHA1-6:QN08-T1M-PSHA1", "OCRA-1:HOTP-SHA1-6:QN65"}) {
            // The suite doubles as the failure message. T1M-PSHA1 puts the time before the PIN
            // hash, against the fixed order of the data input, and QN65 exceeds the 64-character
            // question limit.
            assertThrows(suite, IllegalArgumentException.class,
                    () -> ocraService.generateOCRAResponse(suite, KEY20, "0", 0, null));
        }
    }

    private static byte[] hex(String hex) {
        // DatatypeConverter accepts upper- or lower-case hex and needs an even number of digits.
        return DatatypeConverter.parseHexBinary(hex);
    }
}
