/*
 * Immutable value holding one timed event: its name, duration in milliseconds, status and attached
 * metrics. Jackson builds it through the annotated constructor, and it is exposed as a
 * LoggableBean so it can be logged. Equality, hashing and toString all cover the same four fields,
 * so two instances read from identical JSON compare equal and hash alike.
 */
package com.ralvivia.frejaeid.service.commons.beans;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.beans.log.MetricsData;
import com.ralvivia.frejaeid.service.commons.enums.EventStatus;

import java.util.Objects;

public class EventDurationBean implements LoggableBean {

    private final String eventName;

    private final long durationInMilliseconds;

    private final EventStatus status;

    /**
     * Written under the "metricsData" key that the constructor reads back.
     */
    private final MetricsData metricsData;

    /**
     * Each parameter is bound by its JsonProperty name, so the JSON keys must match these four
     * names exactly. Any of the object-typed fields may come through as null when its key is
     * absent.
     */
    @JsonCreator
    public EventDurationBean(@JsonProperty("eventName") String eventName, @JsonProperty("durationInMilliseconds") long durationInMilliseconds,
            @JsonProperty("status") EventStatus status, @JsonProperty("metricsData") MetricsData metricsData) {
        this.eventName = eventName;
        this.durationInMilliseconds = durationInMilliseconds;
        this.status = status;
        this.metricsData = metricsData;
    }

    public String getEventName() {
        return eventName;
    }

    public long getDurationInMilliseconds() {
        return durationInMilliseconds;
    }

    public EventStatus getStatus() {
        return status;
    }

    public MetricsData getMetricsData() {
        return metricsData;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two methods consistent
        // with each other.
        return Objects.hash(eventName, durationInMilliseconds, status, metricsData);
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

        EventDurationBean other = (EventDurationBean) obj;

        // The cheapest check comes first: the primitive duration, then the name, then the status
        // by identity, then the metrics through their own equals. The first mismatch returns
        // false.
        if (durationInMilliseconds != other.durationInMilliseconds) {
            return false;
        }

        if (!Objects.equals(eventName, other.eventName)) {
            return false;
        }

        if (status != other.status) {
            return false;
        }

        if (!Objects.equals(metricsData, other.metricsData)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "EventDurationBean{" + "eventName=" + eventName + ", durationInMilliseconds=" + durationInMilliseconds + ", status=" + status +
               ", metricsData=" + metricsData + '}';
    }
}
