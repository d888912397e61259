package com.ralvivia.frejaeid.service.commons.util.log.customserializer;

import org.apache.commons.lang3.StringUtils;

/**
 * Masks value with {@code *} except the last numberOfUnmaskedCharacters characters. If original value is not longer
 * than numberOfUnmaskedCharacters, or is not a character sequence, it is replaced with a fixed mask.
 *
 */
public class MaskAllExceptLastCharactersSerializer extends FrejaCustomJsonSerializer {

    private final int numberOfUnmaskedCharacters;

    public MaskAllExceptLastCharactersSerializer(int numberOfUnmaskedCharacters) {
        this.numberOfUnmaskedCharacters = numberOfUnmaskedCharacters;
    }

    @Override
    public String getStringValueToWrite(Object value) {
        String stringValueToWrite;
        // Non-text values get the fixed mask.
        if (CharSequence.class.isAssignableFrom(value.getClass())) {
            String stringValue = value.toString();
            // Values no longer than the unmasked part get six stars so they never appear in full.
            if (stringValue.length() > numberOfUnmaskedCharacters) {
                // With 4 unmasked, 123456789 becomes *****6789; the count must not be negative.
                String lastCharacters =
                        stringValue.substring(stringValue.length() - numberOfUnmaskedCharacters, stringValue.length());
                String mask = StringUtils.repeat('*', stringValue.length() - numberOfUnmaskedCharacters);
                stringValueToWrite = mask + lastCharacters;
            } else {
                stringValueToWrite = "******";
            }
        } else {
            stringValueToWrite = "******";
        }
        return stringValueToWrite;
    }
}
