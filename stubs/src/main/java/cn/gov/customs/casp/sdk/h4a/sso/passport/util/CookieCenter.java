/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * There is no customs sign-in (passport) service here: the passport's cookies are those whose names start
 * with "H4A", and clearCookie() expires the ones the request carries.
 */
package cn.gov.customs.casp.sdk.h4a.sso.passport.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieCenter {

	private static final String PREFIX = "H4A";

	private final HttpServletRequest request;
	private final HttpServletResponse response;

	public CookieCenter(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public void clearCookie() {
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return;
		}
		for (Cookie c : cookies) {
			if (c.getName() != null && c.getName().toUpperCase().startsWith(PREFIX)) {
				Cookie expired = new Cookie(c.getName(), "");
				expired.setMaxAge(0);
				expired.setPath("/");
				response.addCookie(expired);
			}
		}
	}
}
