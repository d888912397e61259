/*
 * Supplies the shared configuration service with the LogSettings type, the "/logging" sub-path and
 * a validation step. Validation reports one error, "logSettings", when no settings object was
 * produced, and an empty list otherwise.
 */
package com.ralvivia.frejaeid.service.commons.util.log;

import com.ralvivia.frejaeid.service.commons.beans.LogSettings;
import com.ralvivia.frejaeid.service.commons.service.configuration.impl.AbstractConfigurationService;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaVertxWrapper;

import java.util.ArrayList;
import java.util.List;

public class LogConfigurationService extends AbstractConfigurationService<LogSettings> {

    public LogConfigurationService(FrejaVertxWrapper frejaVertx) {
        super(frejaVertx, LogSettings.class);
    }

    @Override
    protected String getSubconfigurationPath() {
        return "/logging";
    }

    @Override
    protected List<String> validateConfigurationAndReturnListOfErrors(LogSettings response) {
        List<String> missingData = new ArrayList<>();
        // A non-null settings object passes without any of its fields being checked.
        if (response == null) {
            missingData.add("logSettings");
        }
        return missingData;
    }
}
