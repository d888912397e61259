/*
 * Checked exception carrying a message and optional cause, reported when zipping the CSR fails.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions;

public class ZipServiceException extends Exception {

    public ZipServiceException(String text) {
		super(text);
	}

    public ZipServiceException(String text, Throwable error) {
		super(text, error);
	}
}
