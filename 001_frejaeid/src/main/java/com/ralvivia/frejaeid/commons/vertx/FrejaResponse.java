/*
 * Marker bounding the response type that FrejaSendMessageWrapper hands to its success handler.
 */
package com.ralvivia.frejaeid.commons.vertx;

public interface FrejaResponse extends AbstractFrejaResponse {
}
