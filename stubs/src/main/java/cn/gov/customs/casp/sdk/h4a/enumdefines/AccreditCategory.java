/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * How an accredit value (application, view, role) is given: None (not given), by Guid, by Code, or by Level
 * (the level code; in the local directory that is the code).
 */
package cn.gov.customs.casp.sdk.h4a.enumdefines;

public enum AccreditCategory {
	None, Guid, Code, Level
}
