/*
 * Converts objects to and from JSON and YAML text, and also reads JSON from raw bytes. Every
 * method declares FrejaEidRuntimeException, which is unchecked, so callers are not forced to catch
 * it.
 */
package com.ralvivia.frejaeid.commons.service.json;

import com.ralvivia.frejaeid.commons.exception.FrejaEidRuntimeException;

public interface JsonServiceApi {

    <T> T deserializeFromJson(String json, Class<? extends T> destinationClass) throws FrejaEidRuntimeException;

    <T> T deserializeFromYaml(String yaml, Class<? extends T> destinationClass) throws FrejaEidRuntimeException;

    <T> T deserializeFromJson(byte[] json, Class<? extends T> destinationClass) throws FrejaEidRuntimeException;

    <T> String serializeToJson(T objectToBeConverted) throws FrejaEidRuntimeException;

    <T> String serializeToYaml(T objectToBeConverted) throws FrejaEidRuntimeException;

}
