/*
 * Writes byte arrays as their length only, so three bytes become [BYTE_ARRAY length=3]; any other
 * value falls back to its toString.
 */
package com.ralvivia.frejaeid.service.commons.util.log.customserializer;

/**
 * Replaces value with masked string ie. [BYTE_ARRAY length=3]
 *
 */
public class ByteArraySerializer extends FrejaCustomJsonSerializer {
    public static final String BYTE_ARRAY_MASK = "[BYTE_ARRAY length=%s]";

    @Override
    public String getStringValueToWrite(Object value) {
        if (byte[].class.isAssignableFrom(value.getClass())) {
            return String.format(BYTE_ARRAY_MASK, ((byte[]) value).length);
        }
        return value.toString();
    }
}
