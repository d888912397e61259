/*
 * Keeps one LogBean per thread that log calls enrich, and creates random session and request
 * identifiers. get never returns null: on first use in a thread it installs a bean with empty
 * fields.
 */
package com.ralvivia.frejaeid.service.commons.util;

import com.ralvivia.frejaeid.service.commons.beans.LogBean;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Provides a static access point for the LogBean, which is used for transporting
 * useful information for logging.
 *
 */
public class LogContext {
    public static final String SESSION_ID = "SESSION_ID";
    public static final String REQUEST_ID = "REQUEST_ID";
    public static final String FLOW = "FLOW";
    public static final String UUID = "UUID";

    private static final ThreadLocal<LogBean> THREAD_LOG_CONTEXT = new ThreadLocal <LogBean>();

    public static void set(LogBean logBean) {
        THREAD_LOG_CONTEXT.set(logBean);
    }

    public static LogBean get() {
        LogBean logBean = THREAD_LOG_CONTEXT.get();
        // Storing the new bean means that later get calls on this thread, such as the logger's
        // setLoggableBean calls, all work on the same instance.
        if (logBean == null) {
            logBean = LogBean.createNewLogBean("", "", "", "", null);
            THREAD_LOG_CONTEXT.set(logBean);
        }
        return logBean;
    }

    public static String generateRandomSessionId() {
        // Yields a 14-character id: the "ses-" prefix followed by 10 random letters or digits.
        return "ses-" + RandomStringUtils.randomAlphanumeric(10);
    }

    public static String generateRandomRequestId() {
        return "req-" + RandomStringUtils.randomAlphanumeric(10);
    }

}
