/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * Which role grants count: None and All (every grant), Original (granted directly) or Delegated.
 */
package cn.gov.customs.casp.sdk.h4a.enumdefines;

public enum DelegationCategories {
	None, Original, Delegated, All
}
