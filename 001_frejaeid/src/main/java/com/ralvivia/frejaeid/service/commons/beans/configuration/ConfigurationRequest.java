/*
 * Immutable request naming the YAML configuration path to read, bound from JSON through the single
 * annotated constructor property. Equality, hashing and toString all depend on that one path, so
 * two requests for the same path are interchangeable. A null path equals only another null path.
 */
package com.ralvivia.frejaeid.service.commons.beans.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.vertx.FrejaRequest;

import java.util.Objects;

public class ConfigurationRequest implements FrejaRequest {

    private final String yamlConfigurationPath;

    @JsonCreator
    public ConfigurationRequest(@JsonProperty("yamlConfigurationPath") String yamlConfigurationPath) {
        this.yamlConfigurationPath = yamlConfigurationPath;
    }

    public String getYamlConfigurationPath() {
        return yamlConfigurationPath;
    }

    @Override
    public int hashCode() {
        return Objects.hash(yamlConfigurationPath);
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        ConfigurationRequest other = (ConfigurationRequest) obj;
        // Objects.equals lets a null path be compared without throwing a NullPointerException.
        if (!Objects.equals(yamlConfigurationPath, other.yamlConfigurationPath)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "ConfigurationRequest{" + "yamlConfigurationPath=" + yamlConfigurationPath + '}';
    }

}
