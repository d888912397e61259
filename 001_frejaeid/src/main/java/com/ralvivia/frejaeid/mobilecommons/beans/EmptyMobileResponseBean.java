package com.ralvivia.frejaeid.mobilecommons.beans;

/**
 * Response of an event that returns no data. It carries nothing, so it travels unencrypted.
 */
public class EmptyMobileResponseBean implements ResponseBean {
}
