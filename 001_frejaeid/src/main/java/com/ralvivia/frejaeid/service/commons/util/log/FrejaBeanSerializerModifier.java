package com.ralvivia.frejaeid.service.commons.util.log;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.ralvivia.frejaeid.commons.beans.log.IrrelevantForLogging;
import com.ralvivia.frejaeid.commons.beans.log.MaskingOption;
import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;
import com.ralvivia.frejaeid.service.commons.util.log.customserializer.ByteArraySerializer;
import com.ralvivia.frejaeid.service.commons.util.log.customserializer.FixedMaskSerializer;
import com.ralvivia.frejaeid.service.commons.util.log.customserializer.MaskAllExceptLastCharactersSerializer;
import com.ralvivia.frejaeid.service.commons.util.log.customserializer.MaskEmailSerializer;
import com.ralvivia.frejaeid.service.commons.util.log.customserializer.MaskFieldByRegexSerializer;
import com.ralvivia.frejaeid.service.commons.util.log.customserializer.MaskLastCharactersSerializer;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaCommonOperationVerticle;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * This object assigns masking serializers to bean properties.
 * <p>
 * For each property the serializer is chosen in this order:
 * <ol>
 * <li>If the property name is in the sensitive data map, the whole content is masked, or masked by the configured regex</li>
 * <li>If annotated as sensitive data, last N number of characters will be masked</li>
 * <li>or last N number of characters will be left unmasked</li>
 * <li>or email domain is left unmasked, rest is masked</li>
 * <li>or the whole content is masked</li>
 * <li>If annotated as irrelevant for logging, a fixed placeholder is written</li>
 * <li>Byte array properties get a dedicated serializer</li>
 * </ol>
 */
public class FrejaBeanSerializerModifier extends BeanSerializerModifier {

    public static final String SENSITIVE_DATA_MASK = "******";
    static final int LAST_N_CHARACTERS_TO_MASK = 4;
    static final int LAST_N_CHARACTERS_NOT_TO_MASK = 4;
    static final String IRRELEVANT_DATA_MASK = "[IRRELEVANT_DATA]";

    static final FixedMaskSerializer MASK_ALL_SERIALIZER = new FixedMaskSerializer(SENSITIVE_DATA_MASK);
    static final MaskLastCharactersSerializer MASK_LAST_CHARACTERS_SERIALIZER = new MaskLastCharactersSerializer(LAST_N_CHARACTERS_TO_MASK);
    static final MaskAllExceptLastCharactersSerializer MASK_ALL_EXCEPT_LAST_CHARACTERS_SERIALIZER = new MaskAllExceptLastCharactersSerializer(LAST_N_CHARACTERS_NOT_TO_MASK);
    static final MaskEmailSerializer MASK_EMAIL_DOMAIN_SERIALIZER = new MaskEmailSerializer();
    static final ByteArraySerializer BYTE_ARRAY_SERIALIZER = new ByteArraySerializer();
    static final FixedMaskSerializer IRRELEVANT_FOR_LOGGING_DATA_SERIALIZER = new FixedMaskSerializer(IRRELEVANT_DATA_MASK);

    @Override
    public List<BeanPropertyWriter> changeProperties(SerializationConfig config, BeanDescription beanDesc, List<BeanPropertyWriter> beanProperties) {
        // The writers are changed in place, so property order is kept, and properties with no
        // custom serializer keep Jackson's default one.
        for (int i = 0; i < beanProperties.size(); i++) {
            BeanPropertyWriter propWriter = beanProperties.get(i);
            JsonSerializer<Object> customSerializer = getPropertyValueSerializer(propWriter);
            if (customSerializer != null) {
                propWriter.assignSerializer(customSerializer);
            }
        }
        return beanProperties;
    }

    /**
     * The checks run in priority order: the sensitive data map first, then the annotations, then
     * byte arrays. Null means no rule applies.
     */
    private JsonSerializer<Object> getPropertyValueSerializer(BeanPropertyWriter propWriter) {
        Map<String, String> sensitiveDataMap = FrejaCommonOperationVerticle.getSensitiveDataMap();
        // Keys are bare property names, so an entry applies to that name in every bean.
        if (sensitiveDataMap.containsKey(propWriter.getName())) {
            String sensitiveDataMaskRegex = sensitiveDataMap.get(propWriter.getName());
            // A key present with a null value means mask everything; containsKey is what tells
            // this apart from an absent key.
            if (sensitiveDataMaskRegex == null) {
                return MASK_ALL_SERIALIZER;
            }
            // A new serializer is built for each property because each one carries its own regex.
            return new MaskFieldByRegexSerializer(sensitiveDataMaskRegex);

        }
        SensitiveData sensitiveDataAnnotation = propWriter.getAnnotation(SensitiveData.class);
        if (sensitiveDataAnnotation != null) {
            MaskingOption maskingOption = sensitiveDataAnnotation.maskingOption();
            switch (maskingOption) {
                case MASK_LAST_ONES:
                    return MASK_LAST_CHARACTERS_SERIALIZER;
                case MASK_ALL_EXCEPT_LAST_ONES:
                    return MASK_ALL_EXCEPT_LAST_CHARACTERS_SERIALIZER;
                case MASK_EMAIL:
                    return MASK_EMAIL_DOMAIN_SERIALIZER;
                // Any option not listed above falls back to masking the whole value.
                default:
                    return MASK_ALL_SERIALIZER;
            }
        }
        IrrelevantForLogging irrelevantForLoggingAnnotation = propWriter.getAnnotation(IrrelevantForLogging.class);
        if (irrelevantForLoggingAnnotation != null) {
            return IRRELEVANT_FOR_LOGGING_DATA_SERIALIZER;
        }
        // This is checked last, so a byte array that is also annotated or listed in the map gets
        // the mask instead.
        if (byte[].class.isAssignableFrom(propWriter.getType().getRawClass())) {
            return BYTE_ARRAY_SERIALIZER;
        }
        return null;
    }
}
