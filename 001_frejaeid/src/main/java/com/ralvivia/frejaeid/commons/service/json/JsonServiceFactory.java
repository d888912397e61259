/*
 * Keeps one static JsonServiceApi, either registered by the caller or created on first request by
 * reflection from a fixed class name and then reused.
 */
package com.ralvivia.frejaeid.commons.service.json;

import com.ralvivia.frejaeid.commons.exception.FrejaEidException;

public class JsonServiceFactory {

    private static JsonServiceApi jsonService;

    public static void registerJsonServiceProvider(JsonServiceApi jsonServiceImpl) {
        jsonService = jsonServiceImpl;
    }

    public static JsonServiceApi getJsonService() throws FrejaEidException {
        if (jsonService == null) {
            try {
                Class jsonServiceImplClass = ClassLoader.getSystemClassLoader().loadClass("com.ralvivia.frejaeid.service.commons.service.json.JsonService");
                jsonService = (JsonServiceApi) jsonServiceImplClass.newInstance();
            } catch (Exception ex) {
                // Unlike FrejaLogFactory, a load failure here surfaces as the checked
                // FrejaEidException, and the field stays null so the next call tries again.
                throw new FrejaEidException("Failed to initialize JsonServiceProvider.", ex);
            }
        }
        return jsonService;
    }
}
