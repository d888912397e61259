package com.ralvivia.frejaeid.mobilecommons.beans;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.mobilecommons.enums.EventResponseStatus;

import java.util.Objects;

/**
 * One frame answered by the server: the event name of the request, its status and the response
 * bean as Base64 of the (encrypted, on SUCCESS where the event requires it) UTF-8 JSON. On ERROR
 * the message is the error code JSON. The client replaces message with the decoded JSON.
 */
public class MobileEventResponseBean implements LoggableBean {

    private String eventName;
    private EventResponseStatus status;
    private String message;

    public MobileEventResponseBean() {
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public EventResponseStatus getStatus() {
        return status;
    }

    public void setStatus(EventResponseStatus status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventName, status, message);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final MobileEventResponseBean other = (MobileEventResponseBean) obj;
        return Objects.equals(eventName, other.eventName) && status == other.status
                && Objects.equals(message, other.message);
    }
}
