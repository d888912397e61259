package com.ralvivia.frejaeid.commons.beans;

import com.ralvivia.frejaeid.commons.vertx.FrejaRequest;

/**
 * Request with no fields, for messages that carry no data.
 */
public class EmptyFrejaRequest implements FrejaRequest {

    public static final EmptyFrejaRequest INSTANCE = new EmptyFrejaRequest();
}
