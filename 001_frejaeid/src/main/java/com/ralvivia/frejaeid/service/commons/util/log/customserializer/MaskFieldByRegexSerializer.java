/*
 * Replaces every substring of the value's text that matches the compiled regex with six asterisks
 * and keeps the unmatched parts.
 */
package com.ralvivia.frejaeid.service.commons.util.log.customserializer;

import java.util.regex.Pattern;

/**
 * Replaces all string elements which matches regex expression with {@code ******}
 *
 */
public class MaskFieldByRegexSerializer extends FrejaCustomJsonSerializer {
    private final Pattern pattern;

    public MaskFieldByRegexSerializer(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public String getStringValueToWrite(Object value) {
        try {

            return pattern.matcher(value.toString()).replaceAll("******");
        } catch (Exception ex) {
            // Any failure during toString or matching yields a full mask, so the raw value is
            // never written.
            return "******";
        }
    }
}
