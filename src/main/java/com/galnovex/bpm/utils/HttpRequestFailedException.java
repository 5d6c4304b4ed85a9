/*
 * Unchecked exception for a failed HTTP request, built from a status code, a message and an
 * optional cause; only the message and the cause reach RuntimeException.
 */
package com.galnovex.bpm.utils;

/**
 * HTTP请求失败（HttpUtils按响应状态statusCode抛出）
 */
public class HttpRequestFailedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HttpRequestFailedException(int statusCode, String message) {
		super(message);
	}

	public HttpRequestFailedException(int statusCode, String message, Throwable cause) {
		super(message, cause);
	}

}
