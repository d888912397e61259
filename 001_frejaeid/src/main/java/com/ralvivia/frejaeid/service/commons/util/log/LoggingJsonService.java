package com.ralvivia.frejaeid.service.commons.util.log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.ser.BeanSerializerFactory;
import com.ralvivia.frejaeid.commons.exception.FrejaEidRuntimeException;

import java.io.IOException;

/**
 * Service that is responsible to serialize java object to an object which string representation must be ready for logging
 * <p> 
 * This service will use FrejaBeanSerializerModifier to serialize sensitive objects into non-sensitive JSON
 */
public class LoggingJsonService {
    /**
     * The mapper is built once and shared. Getters are ignored and fields of any visibility are
     * serialized, so the masking modifier sees field names. Beans without properties are written
     * as {} instead of failing.
     */
    private static final ObjectMapper LOGGING_JSON_MAPPER = new ObjectMapper(new JsonFactory())
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setSerializerFactory(BeanSerializerFactory.instance.withSerializerModifier(new FrejaBeanSerializerModifier()))
            .disable(MapperFeature.AUTO_DETECT_GETTERS)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);


    /**
     * Serialize any object to log friendly JSON string
     * <p>
     * @param t object that will be serialized into JSON string
     * @param <T> type of object that will be serialized
     * @return the JSON string from provided object
     */
    public <T> String serializeToLoggingJson(T t) {
        try {
            return LOGGING_JSON_MAPPER.writeValueAsString(t);
        } catch (IOException ex) {
            // Serialization failures are rethrown unchecked and name the object's class.
            throw new FrejaEidRuntimeException("Failed to serialize object of class " + t.getClass().getName(), ex);
        }
    }
}
