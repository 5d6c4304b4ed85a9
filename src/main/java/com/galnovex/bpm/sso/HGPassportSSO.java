/*
 * Implements the passport single sign-on callbacks: logout blanks the session's ticket attribute
 * and clears the passport cookies, while the login callback does nothing.
 */
package com.galnovex.bpm.sso;

import cn.gov.customs.casp.sdk.h4a.sso.IPassportSSO;
import cn.gov.customs.casp.sdk.h4a.sso.passport.Ticket;
import cn.gov.customs.casp.sdk.h4a.sso.passport.util.CookieCenter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HGPassportSSO implements IPassportSSO {
	@Override
	public void LogOut(HttpServletRequest request,
			HttpServletResponse response) {
		// Passing true creates a session when none exists, so the ticket can be cleared without a
		// null check.
		HttpSession session = request.getSession(true);
		// 将session内的ticket置null
		session.setAttribute("TICKET", null);
		// clear cookie
		CookieCenter cc = new CookieCenter(request, response);
		cc.clearCookie();
	}
	
	@Override
	public void Login(Ticket ticket, HttpServletRequest request,
			HttpServletResponse response, String time) {
	}
}
