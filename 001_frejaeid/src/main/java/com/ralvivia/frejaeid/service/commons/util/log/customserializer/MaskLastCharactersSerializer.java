/*
 * Hides the last N characters of character sequences with asterisks, building the mask string once
 * in the constructor.
 */
package com.ralvivia.frejaeid.service.commons.util.log.customserializer;

import org.apache.commons.lang3.StringUtils;

/**
 * Masks last characters which matches input length
 *
 */
public class MaskLastCharactersSerializer extends FrejaCustomJsonSerializer {
    private final String mask;

    public MaskLastCharactersSerializer(int numberOfLastCharactersToMask) {
        this.mask = StringUtils.repeat('*', numberOfLastCharactersToMask);
    }

    @Override
    public String getStringValueToWrite(Object value) {
        String stringValueToWrite;
        if (CharSequence.class.isAssignableFrom(value.getClass())) {
            String stringValue = value.toString();
            // Only strings longer than the mask keep a prefix: with N=3, "abcdef" becomes
            // "abc***", while "abc" or anything shorter becomes six asterisks, the same as
            // non-text values.
            stringValueToWrite = stringValue.length() > mask.length()
                    ? stringValue.substring(0, stringValue.length() - mask.length()) + mask
                    : "******";

        } else {
            stringValueToWrite = "******";
        }
        return stringValueToWrite;
    }
}
