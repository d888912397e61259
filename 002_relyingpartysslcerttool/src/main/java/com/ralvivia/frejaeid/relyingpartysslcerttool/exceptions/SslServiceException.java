/*
 * Checked exception for connection failures; every message it builds starts with a fixed "Can't
 * connect to the server" line.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions;

public class SslServiceException extends Exception {

	/**
	 * The trailing newline puts the caller's text on its own line under this heading.
	 */
	private static final String SSL_ERROR = "Can't connect to the server. Reason:\n";

	public SslServiceException(String text) {
		super(SSL_ERROR+text);
	}

	public SslServiceException(String text, Throwable error) {
		super(SSL_ERROR+text, error);
	}
}
