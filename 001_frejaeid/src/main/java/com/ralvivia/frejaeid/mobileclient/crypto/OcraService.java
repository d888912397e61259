package com.ralvivia.frejaeid.mobileclient.crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.stream.IntStream;

import javax.xml.bind.DatatypeConverter;

/**
 * Computes OCRA one-time responses: it builds the suite-defined message and derives a decimal code
 * from its HMAC.
 */
public class OcraService {

    /**
     * A single instance is shared by all OcraService objects.
     */
    private static final CryptoService cryptoService = new CryptoService();

    private static final int[] DIGITS_POWER = {
            1,
            10,
            100,
            1000,
            10000,
            100000,
            1000000,
            10000000,
            100000000
    };

    private static final String[] RESULT_PADDING = {
            "",
            "0",
            "00",
            "000",
            "0000",
            "00000",
            "000000",
            "0000000",
            "00000000",
            "000000000"
    };

    /**
     * Entry n is n zero bytes in hex ("00" n times), for n from 0 to 512.
     */
    private static final String[] PADDING = IntStream.rangeClosed(0, 512).mapToObj("00"::repeat).toArray(String[]::new);

    /**
     * Add padding to value in bytes.
     *
     * @param currentValue
     *   The Current Value In Bytes.
     * @param length
     *   The Length.
     * @return The byte[].
     */
    private byte[] addPaddingWithValueInBytes(final byte[] currentValue, final int length) {
        final int numOfBytes = currentValue.length;

        byte[] data;
        // A value already at or above length is returned as the same array, neither copied nor
        // truncated.
        if (numOfBytes < length) {
            // The new array starts as all zero bytes, so the value ends up left-padded with zeros.
            data = new byte[length];
            final int firstIndex = length - numOfBytes;
            System.arraycopy(currentValue, 0, data, firstIndex, numOfBytes);
        } else {
            /* No need to pad */
            data = currentValue;
        }
        return data;
    }

    /**
     * Generate OCRA response.
     *
     * @param ocraSuite
     *   The Ocra Suite.
     * @param key
     *   The Key.
     * @param challenge
     *   The Challenge.
     * @param currentTime
     *   The Current Time.
     * @param password
     *   The Password.
     * @return The String token.
     */
    public String generateOCRAResponse(final String ocraSuite, final byte[] key, final String challenge, final long currentTime, final byte[] password) {
        // 1. Get a hex representation of the question
        String hexQuestion = null;
        if (ocraSuite.contains("QN")) {
            // The "0" prefix lets an empty challenge parse as zero. For example, "12345" becomes
            // "3039".
            hexQuestion = new BigInteger("0" + challenge, 10).toString(16);
        } else if (ocraSuite.contains("QA")) {
            // getBytes here uses the platform default charset, so non-ASCII text can give
            // different bytes on different platforms.
            hexQuestion = DatatypeConverter.printHexBinary(challenge.getBytes());
        } else {
            if (ocraSuite.contains("QH")) {
                hexQuestion = challenge;
            } else {
                throw new RuntimeException("Unsupported question format. Please use QN, QH or QA.");
            }
        }
        // 2. Calculate time
        final OcraSuiteParameters sParam = OcraSuiteParameters.getInstance(ocraSuite);
        // Stays 0 when the suite uses no time, so the timestamp hex is "0".
        long time = 0L;
        if (sParam.getDataInput().isUsedTime()) {
            final int increment = sParam.getDataInput().getTimeIncrement();
            // Integer division at each step truncates. For example, currentTime 90000, increment
            // 30 and multiple 1 give 90000 / 30 / 1 / 1000 = 3. A zero increment or multiple
            // throws ArithmeticException.
            time = currentTime / increment / sParam.getDataInput().getMultipleTimeIncrement() / 1000L;
        }
        final String hexTimeStamp = Long.toHexString(time);

        // 3. Generate response OTP
        return generateOCRA(ocraSuite, key, null, hexQuestion, password, null, hexTimeStamp);
    }

    /**
     * Generate OCRA.
     *
     * @param ocraSuite
     *   The Ocra Suite.
     * @param key
     *   The Key.
     * @param counter
     *   The Counter.
     * @param question
     *   The Question.
     * @param password
     *   The Password.
     * @param sessionInformation
     *   The Session Information.
     * @param timeStamp
     *   The Time Stamp.
     * @return The String token.
     */
    private String generateOCRA(final String ocraSuite, final byte[] key, final String counter, final String question, final byte[] password, final String sessionInformation,
                                final String timeStamp) {

        // Counts bytes in the platform default charset. This must match the copy below, which uses
        // the same call.
        int ocraSuiteLength = ocraSuite.getBytes().length;
        int counterLength = 0;
        int questionLength = 0;
        int passwordLength = 0;
        int sessionInformationLength = 0;
        int timeStampLength = 0;
        final String CryptoFunction = ocraSuite.split(":")[1];
        final String DataInput = ocraSuite.split(":")[2];
        final DigestAlgorithm digestAlgorithm = getDigestAlgorithm(CryptoFunction);
        // Takes the digits after the last "-", e.g. "HOTP-SHA1-6" gives 6.
        final int codeDigits = Integer.decode(CryptoFunction.substring(CryptoFunction.lastIndexOf("-") + 1));

        String vCounter = counter;
        String vQuestion = question;
        byte[] vPassword = password;
        String vSessionInformation = sessionInformation;
        String vTimeStamp = timeStamp;

        // Put counter if it is used
        if (DataInput.toLowerCase().startsWith("c")) {
            counterLength = 8;
            vCounter = addPadding(vCounter, counterLength);
        }

        // Put question if it is used
        if ((DataInput.toLowerCase().startsWith("q")) || (DataInput.toLowerCase().indexOf("-q") >= 0)) {
            // The question is right-padded, unlike the other fields, which are left-padded.
            questionLength = 128;
            vQuestion = addRightPadding(vQuestion, questionLength);
        }

        // Put password if it is used
        if (DataInput.toLowerCase().indexOf("psha1") > 1) {
            // Password field sizes of 20, 32 and 64 bytes match the output sizes of SHA-1, SHA-256
            // and SHA-512.
            passwordLength = 20;
            vPassword = addPaddingWithValueInBytes(vPassword, passwordLength);
        }

        if (DataInput.toLowerCase().indexOf("psha256") > 1) {
            passwordLength = 32;
            vPassword = addPaddingWithValueInBytes(vPassword, passwordLength);
        }
        if (DataInput.toLowerCase().indexOf("psha512") > 1) {
            passwordLength = 64;
            vPassword = addPaddingWithValueInBytes(vPassword, passwordLength);
        }

        // Put Session Information if it is used
        if (DataInput.toLowerCase().indexOf("s064") > 1) {
            sessionInformationLength = 64;
            vSessionInformation = addPadding(vSessionInformation, sessionInformationLength);
        }

        if (DataInput.toLowerCase().indexOf("s128") > 1) {
            sessionInformationLength = 128;
            vSessionInformation = addPadding(vSessionInformation, sessionInformationLength);
        }

        if (DataInput.toLowerCase().indexOf("s256") > 1) {
            sessionInformationLength = 256;
            vSessionInformation = addPadding(vSessionInformation, sessionInformationLength);
        }

        if (DataInput.toLowerCase().indexOf("s512") > 1) {
            sessionInformationLength = 512;
            vSessionInformation = addPadding(vSessionInformation, sessionInformationLength);
        }
        // Put Timestamp if it is used
        if ((DataInput.toLowerCase().startsWith("t")) || (DataInput.toLowerCase().indexOf("-t") > 1)) {
            timeStampLength = 8;
            vTimeStamp = addPadding(vTimeStamp, timeStampLength);
        }

        // The extra byte holds the 0x00 delimiter after the suite text. Each field below is copied
        // at an offset that sums the lengths before it, so this order must match the one that
        // fixes the offsets.
        final byte[] msg = new byte[ocraSuiteLength + counterLength + questionLength + passwordLength + sessionInformationLength + timeStampLength + 1];
        // Put the bytes of "crypto" parameters in the message
        byte[] bArray = ocraSuite.getBytes();

        System.arraycopy(bArray, 0, msg, 0, bArray.length);

        // Delimiter
        msg[bArray.length] = 0x00;

        // Put the bytes of "counter" to the message. Input is hex value of counter.
        if (counterLength > 0) {
            bArray = DatatypeConverter.parseHexBinary(vCounter);

            System.arraycopy(bArray, 0, msg, ocraSuiteLength + 1, bArray.length);
        }

        // Put the bytes of "question" to the message. Input is hex value of the question.
        if (questionLength > 0) {
            bArray = DatatypeConverter.parseHexBinary(vQuestion);

            System.arraycopy(bArray, 0, msg, ocraSuiteLength + 1 + counterLength, bArray.length);
        }

        // Put the bytes of "password" to the message. Input is the padded password bytes.
        if (passwordLength > 0) {
            bArray = vPassword;

            System.arraycopy(bArray, 0, msg, ocraSuiteLength + 1 + counterLength + questionLength, bArray.length);
        }

        // Put the bytes of "session information" to the message. Input is hex.
        if (sessionInformationLength > 0) {
            bArray = DatatypeConverter.parseHexBinary(vSessionInformation);
            System.arraycopy(bArray, 0, msg, ocraSuiteLength + 1 + counterLength + questionLength + passwordLength, bArray.length);
        }

        // Put the bytes of "time" to the message. Input is hex value of the time step.
        if (timeStampLength > 0) {
            bArray = DatatypeConverter.parseHexBinary(vTimeStamp);

            System.arraycopy(bArray, 0, msg, ocraSuiteLength + 1 + counterLength + questionLength + passwordLength + sessionInformationLength, bArray.length);
        }

        // Calculate HMAC and get response
        final byte[] hash = cryptoService.hmac(key, msg, digestAlgorithm);

        // put selected bytes into result int
        final int offset = (hash[hash.length - 1]) & 0xf;

        // Dynamic truncation: the low nibble of the last hash byte picks an offset from 0 to 15,
        // and four bytes from there form a 31-bit value. Masking the top byte with 0x7f keeps it
        // non-negative, so the modulo below never gives a negative code.
        final int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);

        // codeDigits must be between 0 and 8 to index DIGITS_POWER.
        final int otp = binary % (DIGITS_POWER[codeDigits]);

        String result = Integer.toString(otp);
        // Restores leading zeros lost by Integer.toString, e.g. codeDigits 6 and otp 4521 become
        // "004521".
        if (result.length() < codeDigits) {
            result = RESULT_PADDING[codeDigits - result.length()] + result;
        }
        return result;
    }

    private static DigestAlgorithm getDigestAlgorithm(final String cryptoFunction) {
        // A match must start at index 2 or later. "sha1" does not occur inside "sha256" or
        // "sha512", so the order of these checks does not hide a match.
        if (cryptoFunction.toLowerCase().indexOf("sha1") > 1) {
            return DigestAlgorithm.HMAC_SHA1;
        } else if (cryptoFunction.toLowerCase().indexOf("sha256") > 1) {
            return DigestAlgorithm.HMAC_SHA256;
        } else if (cryptoFunction.toLowerCase().indexOf("sha512") > 1) {
            return DigestAlgorithm.HMAC_SHA512;
        } else {
            throw new RuntimeException("Wrong OCRA suite. There is no digest algorithm in OCRA suite.");
        }
    }

    /**
     * Add padding.
     *
     * @param value
     *   The Value.
     * @param length
     *   The Length.
     * @return The String token.
     */
    private String addPadding(String value, final int length) {
        // length counts bytes while value counts hex characters, so value.length() / 2 is the
        // number of bytes already present. An odd-length value gets an extra "0" nibble so that
        // the result still parses as whole bytes.
        if (value.length() < length * 2) {
            if (value.length() % 2 == 0) {
                value = PADDING[length - value.length() / 2] + value;
            } else {
                value = PADDING[(length - value.length() / 2 - 1)] + "0" + value;
            }
        }
        return value;
    }

    /**
     * Add right padding.
     *
     * @param value
     *   The Value.
     * @param length
     *   The Length.
     * @return The String token.
     */
    private String addRightPadding(String value, final int length) {
        // Uses the same byte and character arithmetic as addPadding, but the padding goes after
        // the value.
        if (value.length() < length * 2) {
            if (value.length() % 2 == 0) {
                value = value + PADDING[length - value.length() / 2];
            } else {
                value = value + PADDING[(length - value.length() / 2 - 1)] + "0";
            }
        }
        return value;
    }

    /**
     * Gets hex challenge.
     *
     * @param transactionText
     *   The transaction text.
     * @return The hex challenge.
     */
    public String getHexChallenge(final String transactionText) {
        // UTF-8 is fixed here, so the same text gives the same challenge on any platform.
        // printHexBinary gives uppercase hex.
        final byte[] challengeData = cryptoService.hash(transactionText.getBytes(StandardCharsets.UTF_8), DigestAlgorithm.HMAC_SHA256);
        return DatatypeConverter.printHexBinary(challengeData);
    }
}
