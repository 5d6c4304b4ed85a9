/*
 * Stand-in for the maker's web library (com.galnovex.web), written from its callers in this project.
 */
package com.galnovex.web.esapi;

/**
 * Raised when a token or cipher text cannot be made.
 */
public class EncryptException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncryptException(String message) {
		super(message);
	}

	public EncryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
