/*
 * Checked exception carrying a message and optional cause, thrown by the cryptographic service
 * calls.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions;

public class CryptoServiceException extends Exception {

    public CryptoServiceException(String text) {
		super(text);
	}

    public CryptoServiceException(String text, Throwable error) {
		super(text, error);
	}
}
