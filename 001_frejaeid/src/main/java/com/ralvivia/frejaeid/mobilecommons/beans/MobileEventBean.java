package com.ralvivia.frejaeid.mobilecommons.beans;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

import java.util.Objects;

/**
 * One frame sent to the server: the event name and its request bean as Base64 of the (encrypted,
 * where the event requires it) UTF-8 JSON.
 */
public class MobileEventBean implements LoggableBean {

    private String eventName;
    private String message;

    public MobileEventBean() {
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventName, message);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final MobileEventBean other = (MobileEventBean) obj;
        return Objects.equals(eventName, other.eventName) && Objects.equals(message, other.message);
    }
}
