/*
 * Stand-in for the maker's web library (com.galnovex.web), written from its callers in this project.
 */
package com.galnovex.web.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class HttpUtil {

	/** Name of the cookie (and header) that carries the login token the console's login filter hands out. */
	public static final String TOKEN_NAME = "authorization";

	private HttpUtil() {
	}

	/**
	 * Whether the request came from an XMLHttpRequest (header X-Requested-With: XMLHttpRequest).
	 */
	public static boolean isAjax(ServletRequest request) {
		if (!(request instanceof HttpServletRequest)) {
			return false;
		}
		return "XMLHttpRequest".equalsIgnoreCase(((HttpServletRequest) request).getHeader("X-Requested-With"));
	}

	/**
	 * The login token of the request: the "authorization" cookie (URL-decoded, as the login filter
	 * URL-encodes it), else an "authorization" header; null when there is none.
	 */
	public static String getRequestToken(ServletRequest request) {
		if (!(request instanceof HttpServletRequest)) {
			return null;
		}
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		Cookie[] cookies = httpRequest.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (TOKEN_NAME.equals(cookie.getName()) && StringUtils.isNotBlank(cookie.getValue())) {
					try {
						return URLDecoder.decode(cookie.getValue(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						return cookie.getValue();
					}
				}
			}
		}
		String header = httpRequest.getHeader(TOKEN_NAME);
		if (StringUtils.isNotBlank(header)) {
			return header;
		}
		return null;
	}
}
