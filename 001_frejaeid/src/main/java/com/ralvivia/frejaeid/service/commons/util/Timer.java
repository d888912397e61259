/*
 * Measures wall-clock time from construction to logDuration and logs it at INFO as an
 * EventDurationBean. The bean carries the event name, elapsed milliseconds, success or error
 * status and the thread's metrics data.
 */
package com.ralvivia.frejaeid.service.commons.util;

import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.service.commons.beans.EventDurationBean;
import com.ralvivia.frejaeid.service.commons.enums.EventStatus;

public class Timer {
    private static final String LOG_DURATION_MESSAGE = "Event is finished.";
    private final String eventName;
    private final long startTime;

    public Timer(String eventName){
        this.eventName = eventName;
        this.startTime = System.currentTimeMillis();
    }

    public void logDuration(FrejaLogger logger, boolean succeeded){
        // currentTimeMillis follows the system clock, so a clock change between construction and
        // this call skews the duration. Each call measures from the same start time.
        long durationInMilliseconds = System.currentTimeMillis() - startTime;
        EventStatus status = succeeded ? EventStatus.SUCCESS : EventStatus.ERROR;
        EventDurationBean eventDurationBean = new EventDurationBean(
                eventName,
                durationInMilliseconds,
                status,
                LogContext.get().getMetricsData());
        logger.info(eventDurationBean, LOG_DURATION_MESSAGE);
    }

}
