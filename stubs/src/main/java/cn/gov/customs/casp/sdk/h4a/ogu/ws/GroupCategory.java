/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * How a user group value is given: NONE (not given) or by GROUP_GUID.
 */
package cn.gov.customs.casp.sdk.h4a.ogu.ws;

public enum GroupCategory {
	NONE, GROUP_GUID
}
