/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * How an organisation value is given: NONE (not given), or by guid, code (original sort), all-path name
 * (names joined by backslashes), global sort or customs code.
 */
package cn.gov.customs.casp.sdk.h4a.accredit.ws;

public enum OrganizationCategory {
	NONE, ORG_GUID, ORG_ORIGINAL_SORT, ORG_ALL_PATH_NAME, ORG_GLOBAL_SORT, ORG_CUSTOMS_CODE
}
