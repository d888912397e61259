/*
 * Checked exception whose message the CSR window appends to its error dialog when input validation
 * fails.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions;

public class UserInputValidationServiceException extends Exception {

	public UserInputValidationServiceException(String text) {
		super(text);
	}

	public UserInputValidationServiceException(String text, Throwable error) {
		super(text, error);
	}
}
