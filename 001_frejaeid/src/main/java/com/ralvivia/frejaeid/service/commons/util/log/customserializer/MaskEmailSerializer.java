package com.ralvivia.frejaeid.service.commons.util.log.customserializer;

/**
 * Masks email in format first two characters {abcdefgh@xyz.com} -> ab******gh@xyz.com In special case when part
 * before @ character has six characters or fewer everything before @ character is masked {abcdef@xyz.com} ->
 * ******@xyz.com
 *
 */
public class MaskEmailSerializer extends FrejaCustomJsonSerializer {

    @Override
    public String getStringValueToWrite(Object value) {
        String stringValueToWrite;
        if (CharSequence.class.isAssignableFrom(value.getClass())) {
            String stringValue = value.toString();
            if (stringValue.contains("@")) {
                // The first @ splits the value; everything after it is kept.
                int atIndex = stringValue.indexOf("@");
                stringValueToWrite = (atIndex > 6
                        ? stringValue.substring(0, 2) + "******"
                                + stringValue.substring(atIndex - 2, atIndex) + stringValue.substring(atIndex)
                        : "******" + stringValue.substring(atIndex));
            } else {
                stringValueToWrite = "******";
            }
        } else {
            stringValueToWrite = "******";
        }
        return stringValueToWrite;
    }
}
