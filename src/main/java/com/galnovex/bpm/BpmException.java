/*
 * Unchecked exception for BPM errors; its constructors pass the message and cause straight to
 * RuntimeException, so callers need no throws clause.
 */
package com.galnovex.bpm;

/**
 * BPM 的运行时异常（非受检异常）.
 */
public class BpmException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BpmException() {
		super();
	}

	public BpmException(String message) {
		super(message);
	}

	public BpmException(String message, Throwable cause) {
		super(message, cause);
	}

}
