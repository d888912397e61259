/*
 * Converts objects to and from JSON and YAML text with two shared, statically configured Jackson
 * mappers. Public methods delegate to deserialize or serialize with the matching mapper, and both
 * helpers wrap failures in FrejaEidRuntimeException naming the target class. Both mappers ignore
 * unknown properties, handle java.time types and allow serializing beans that have no properties.
 */
package com.ralvivia.frejaeid.service.commons.service.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.ralvivia.frejaeid.commons.exception.FrejaEidRuntimeException;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceApi;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Implementation of {@link JsonServiceApi} based on Jackson {@link ObjectMapper}
 *
 */
public class JsonService implements JsonServiceApi {

    /**
     * JSON output omits null fields, so a bean with a null field produces no key for that field.
     */
    private static final ObjectMapper JSON_OBJECT_MAPPER = new ObjectMapper(new JsonFactory())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .registerModule(new JavaTimeModule());

    /**
     * Unlike the JSON mapper, the YAML mapper keeps null fields in its output.
     */
    private static final ObjectMapper YAML_OBJECT_MAPPER = new ObjectMapper(new YAMLFactory())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .registerModule(new JavaTimeModule());

    static {
        // Lets beans without serializable properties produce an empty object instead of throwing.
        JSON_OBJECT_MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        YAML_OBJECT_MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    @Override
    public <T> T deserializeFromJson(final String json, final Class<? extends T> type) {
        try {
            // String input is encoded as UTF-8 before parsing, the same as on the YAML path.
            return deserialize(json.getBytes(StandardCharsets.UTF_8), type, JSON_OBJECT_MAPPER);
        } catch (Exception ex) {
            throw new FrejaEidRuntimeException("Failed to deserialize value " + json + " into object of class " + type.getName(), ex);
        }
    }

    @Override
    public <T> T deserializeFromJson(final byte[] jsonBytes, final Class<? extends T> type) {
        return deserialize(jsonBytes, type, JSON_OBJECT_MAPPER);
    }

    @Override
    public <T> T deserializeFromYaml(final String yaml, final Class<? extends T> type) {
        return deserialize(yaml.getBytes(StandardCharsets.UTF_8), type, YAML_OBJECT_MAPPER);
    }

    private <T> T deserialize(final byte[] value, final Class<? extends T> type, final ObjectMapper mapper) {
        try {
            return mapper.readValue(value, type);
        } catch (Exception ex) {
            // The message includes the whole input text, decoded back from UTF-8.
            throw new FrejaEidRuntimeException("Failed to deserialize value " + new String(value, StandardCharsets.UTF_8) + " into object of class " + type.getName(), ex);
        }
    }

    @Override
    public <T> String serializeToJson(final T t) {
        return serialize(t, JSON_OBJECT_MAPPER);
    }

    @Override
    public <T> String serializeToYaml(final T t) {
        return serialize(t, YAML_OBJECT_MAPPER);
    }


    private <T> String serialize(final T t, final ObjectMapper mapper) {
        try {
            return mapper.writeValueAsString(t);
        } catch (IOException ex) {
            // Jackson's processing exceptions are IOExceptions, so write failures end up here.
            throw new FrejaEidRuntimeException("Failed to serialize object of class " + t.getClass().getName(), ex);
        }
    }
}
