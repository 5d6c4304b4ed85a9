/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * Which objects are listed by status: None and All (every status), Common (in use) or one of the logically deleted states.
 */
package cn.gov.customs.casp.sdk.h4a.enumdefines;

public enum ObjectStatusCategories {
	None, Common, DirectLogic, ConjunctOrgLogic, ConjunctUserLogic, All
}
