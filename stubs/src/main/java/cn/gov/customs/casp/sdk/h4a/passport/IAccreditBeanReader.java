/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * The accredit reader: applications, their views, roles and role grants.
 */
package cn.gov.customs.casp.sdk.h4a.passport;

import cn.gov.customs.casp.sdk.h4a.accredit.ws.IAccreditReaderGetApplicationsCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.accredit.ws.IAccreditReaderGetRolesCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.accredit.ws.IAccreditReaderGetRolesOfUserCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.accredit.ws.IAccreditReaderGetUsersInRolesCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory;
import cn.gov.customs.casp.sdk.h4a.accredit.ws.UserCategory;
import cn.gov.customs.casp.sdk.h4a.entity.Application;
import cn.gov.customs.casp.sdk.h4a.entity.Roles;
import cn.gov.customs.casp.sdk.h4a.entity.RolesOfUser;
import cn.gov.customs.casp.sdk.h4a.entity.UsersInRoles;
import cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory;
import cn.gov.customs.casp.sdk.h4a.enumdefines.DelegationCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.RoleCategories;

public interface IAccreditBeanReader {

	/** The applications (every one for None), each with all its view-applications. */
	Application[] getBeanApplications(String appValue, AccreditCategory appCategory, String extraAttributes)
			throws IAccreditReaderGetApplicationsCupaaFaultArgsFaultFaultMessage;

	/** The applications in which the users hold roles, each with the view-applications of those roles. */
	Application[] getBeanApplicationsByUser(String userValue, UserCategory userCategory, String parentOrganizationValue,
			OrganizationCategory organizationCategory, String appValue, AccreditCategory appCategory,
			DelegationCategories delegationCategories, String extraAttributes);

	/** The roles, filtered by role, application, view and role category. */
	Roles[] getBeanRoles(String roleValues, AccreditCategory roleCategory, String appValue,
			AccreditCategory appCategory, String viewValue, AccreditCategory viewCategory,
			RoleCategories roleCategories, String extraAttributes)
			throws IAccreditReaderGetRolesCupaaFaultArgsFaultFaultMessage;

	/** The users granted the roles, in the parent organisation or below it (when given). */
	UsersInRoles[] getBeanUsersInRoles(String parentOrganizationValue, OrganizationCategory parentOrganizationCategory,
			String appValue, AccreditCategory appCategory, String viewValue, AccreditCategory viewCategory,
			String roleValues, AccreditCategory roleCategory, DelegationCategories delegationCategories,
			String extraAttributes) throws IAccreditReaderGetUsersInRolesCupaaFaultArgsFaultFaultMessage;

	/** The roles granted to the users. */
	RolesOfUser[] getBeanRolesOfUser(String userValue, UserCategory userCategory, String parentOrganizationValue,
			OrganizationCategory organizationCategory, String appValue, AccreditCategory appCategory,
			String viewValue, AccreditCategory viewCategory, RoleCategories roleCategories,
			DelegationCategories delegationCategories, String extraAttributes)
			throws IAccreditReaderGetRolesOfUserCupaaFaultArgsFaultFaultMessage;
}
