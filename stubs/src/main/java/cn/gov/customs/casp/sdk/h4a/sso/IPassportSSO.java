/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * There is no customs sign-in (passport) service here: an application implements this to be told of
 * sign-ins and sign-outs.
 */
package cn.gov.customs.casp.sdk.h4a.sso;

import cn.gov.customs.casp.sdk.h4a.sso.passport.Ticket;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IPassportSSO {

	void LogOut(HttpServletRequest request, HttpServletResponse response);

	void Login(Ticket ticket, HttpServletRequest request, HttpServletResponse response, String time);
}
