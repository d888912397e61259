package com.ralvivia.frejaeid.service.commons.enums;

/**
 * Metrics for a certain FrejaEid flow.
 *
 */
public interface FrejaEidFlow {

    /**
     * Returns the flow name.
     *
     * @return the name of the flow
     */
    public String getFlowName();
}
