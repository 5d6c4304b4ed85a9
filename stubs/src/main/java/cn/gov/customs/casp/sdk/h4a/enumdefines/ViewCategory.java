/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * How a view value is given: None (every view), by ViewGuid or by ViewCode.
 */
package cn.gov.customs.casp.sdk.h4a.enumdefines;

public enum ViewCategory {
	None, ViewGuid, ViewCode
}
