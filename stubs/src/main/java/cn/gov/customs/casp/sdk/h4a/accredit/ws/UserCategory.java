/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * How a user value is given: NONE (not given), or by guid, code (original sort), all-path name, global sort
 * or identity (in the local directory a user's identity is its guid).
 */
package cn.gov.customs.casp.sdk.h4a.accredit.ws;

public enum UserCategory {
	NONE, USER_GUID, USER_ORIGINAL_SORT, USER_ALL_PATH_NAME, USER_GLOBAL_SORT, USER_IDENTITY
}
