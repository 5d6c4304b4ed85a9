/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * How the object values of a details query are given.
 */
package cn.gov.customs.casp.sdk.h4a.ogu.ws;

public enum ObjectCategory {
	USER_GUID
}
