package com.ralvivia.frejaeid.service.commons.beans.commonoperations;

import com.ralvivia.frejaeid.commons.vertx.FrejaResponse;

/**
 * Response of a service's own status check.
 */
public class FrejaStatusCheckResponse implements FrejaResponse {
}
