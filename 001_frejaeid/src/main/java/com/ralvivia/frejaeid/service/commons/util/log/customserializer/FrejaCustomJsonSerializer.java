package com.ralvivia.frejaeid.service.commons.util.log.customserializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Always writes a JSON string, so numbers and booleans also come out quoted.
 */
public abstract class FrejaCustomJsonSerializer extends JsonSerializer<Object> {
    @Override
    public void serialize(Object value, JsonGenerator jgen, SerializerProvider serializers)
            throws IOException, JsonProcessingException {
        jgen.writeString(getStringValueToWrite(value));
    }

    /**
     * Custom get String value to write in json. If value is an instance of custom class then {@link Object#toString()}
     * method will be used.
     *
     * @param value Object value to print in json
     * @return Converted to String value to write
     */
    public abstract String getStringValueToWrite(Object value);
}
