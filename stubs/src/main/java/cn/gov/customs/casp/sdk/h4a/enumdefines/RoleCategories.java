/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * Which roles are listed: None and All (every role), System roles or Application roles.
 */
package cn.gov.customs.casp.sdk.h4a.enumdefines;

public enum RoleCategories {
	None, System, Application, All
}
