/*
 * Ignores the value entirely and always writes the mask given at construction, hiding even the
 * value's length and type.
 */
package com.ralvivia.frejaeid.service.commons.util.log.customserializer;

/**
 * Masks whole string to mask variable
 *
 */
public class FixedMaskSerializer extends FrejaCustomJsonSerializer {
    private final String mask;

    public FixedMaskSerializer(String mask) {
        this.mask = mask;
    }

    @Override
    public String getStringValueToWrite(Object value) {
        return mask;
    }
}
