/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * There is no customs sign-in (passport) service here; a ticket is what a sign-in hands to IPassportSSO.Login.
 */
package cn.gov.customs.casp.sdk.h4a.sso.passport;

import java.io.Serializable;

public class Ticket implements Serializable {

	private static final long serialVersionUID = 1L;
}
