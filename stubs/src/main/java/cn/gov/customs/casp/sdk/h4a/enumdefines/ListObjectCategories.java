/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * Which objects below an organisation are listed: None (nothing), Organizations, Users, Groups, Sideline (side posts) or All.
 */
package cn.gov.customs.casp.sdk.h4a.enumdefines;

public enum ListObjectCategories {
	None, Organizations, Users, Groups, Sideline, All
}
