/*
 * Mutable per-request logging context carrying session, request, flow and uuid identifiers, plus
 * an optional LoggableBean payload and metrics. Instances come from createNewLogBean, which turns
 * a null flow or uuid into an empty string. They can be duplicated with makeCopy, changed through
 * setters, or reset with clear for reuse.
 */
package com.ralvivia.frejaeid.service.commons.beans;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.beans.log.MetricsData;

public class LogBean {

    private String sessionId;

    private String requestId;

    private String flow;

    private String uuid;

    private LoggableBean loggableBean;

    private MetricsData metricsData;

    /**
     * @param uuid      Optional field, may be null
     */
    private LogBean(String sessionId, String requestId, String flow, String uuid, MetricsData metricsData) {
        this.sessionId = sessionId;
        this.requestId = requestId;
        this.flow = flow;
        this.uuid = uuid;
        this.metricsData = metricsData;
    }

    /**
     * Only flow and uuid are defaulted: createNewLogBean(null, "r1", null, null, m) yields
     * sessionId null, requestId "r1", flow "" and uuid "".
     */
    public static LogBean createNewLogBean(String sessionId, String requestId, String flow, String uuid, MetricsData metricsData) {
        return new LogBean(sessionId,
                requestId,
                flow == null ? "" : flow,
                uuid == null ? "" : uuid,
                metricsData);
    }

    /**
     * The copy shares the same MetricsData reference. It does not carry loggableBean, which the
     * constructor cannot take, so the copy's payload starts as null.
     */
    public LogBean makeCopy() {
        return new LogBean(this.sessionId, this.requestId, this.flow, this.uuid, this.metricsData);
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        // Unlike setFlow, this setter stores a null uuid as an empty string.
        this.uuid = uuid == null ? "" : uuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public LoggableBean getLoggableBean() {
        return loggableBean;
    }

    public void setLoggableBean(LoggableBean loggableBean) {
        this.loggableBean = loggableBean;
    }

    public MetricsData getMetricsData() {
        return metricsData;
    }

    public void setMetricsData(MetricsData metricsData) {
        this.metricsData = metricsData;
    }

    /**
     * Identifier strings become empty rather than null, while the payload and metrics are dropped
     * to null.
     */
    public void clear() {
        this.sessionId = "";
        this.requestId = "";
        this.flow = "";
        this.uuid = "";
        this.loggableBean = null;
        this.metricsData = null;
    }

    @Override
    public String toString() {
        return "LogBean{" +
               "sessionId=" + sessionId +
               ", requestId=" + requestId +
               ", flow=" + flow +
               ", uuid=" + uuid +
               ", loggableBean=" + loggableBean +
               ", metricsData=" + metricsData +
               '}';
    }
}
