package com.ralvivia.frejaeid.mobilecommons.beans;

/**
 * Response to an event sent with an {@link IdentifierRequestBean}.
 */
public class IdentifierResponseBean implements ResponseBean {
}
