/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * The accredit reader. A role belongs to one view-application, which gives its application and its view;
 * role grants name a user directly. A parent organisation, when given, holds the users in it and below it.
 */
package cn.gov.customs.casp.sdk.h4a;

import cn.gov.customs.casp.sdk.h4a.LocalDirectory.App;
import cn.gov.customs.casp.sdk.h4a.LocalDirectory.Grant;
import cn.gov.customs.casp.sdk.h4a.LocalDirectory.Org;
import cn.gov.customs.casp.sdk.h4a.LocalDirectory.Role;
import cn.gov.customs.casp.sdk.h4a.LocalDirectory.User;
import cn.gov.customs.casp.sdk.h4a.LocalDirectory.View;
import cn.gov.customs.casp.sdk.h4a.LocalDirectory.ViewApp;
import cn.gov.customs.casp.sdk.h4a.accredit.ws.IAccreditReaderGetApplicationsCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.accredit.ws.IAccreditReaderGetRolesCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.accredit.ws.IAccreditReaderGetRolesOfUserCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.accredit.ws.IAccreditReaderGetUsersInRolesCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.accredit.ws.IAccreditReaderIsUserInRolesCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.accredit.ws.OrganizationCategory;
import cn.gov.customs.casp.sdk.h4a.accredit.ws.UserCategory;
import cn.gov.customs.casp.sdk.h4a.entity.Application;
import cn.gov.customs.casp.sdk.h4a.entity.Roles;
import cn.gov.customs.casp.sdk.h4a.entity.RolesOfUser;
import cn.gov.customs.casp.sdk.h4a.entity.UsersInRoles;
import cn.gov.customs.casp.sdk.h4a.entity.ViewApplication;
import cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory;
import cn.gov.customs.casp.sdk.h4a.enumdefines.DelegationCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.RoleCategories;
import cn.gov.customs.casp.sdk.h4a.passport.IAccreditBeanReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccreditBeanReaderHelper implements IAccreditBeanReader, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public Application[] getBeanApplications(String appValue, AccreditCategory appCategory, String extraAttributes)
			throws IAccreditReaderGetApplicationsCupaaFaultArgsFaultFaultMessage {
		LocalDirectory d = LocalDirectory.get(IAccreditReaderGetApplicationsCupaaFaultArgsFaultFaultMessage::new);
		List<String> apps = LocalDirectory.values(appValue);
		List<Application> list = new ArrayList<Application>();
		for (App a : d.applications) {
			if (LocalDirectory.accredit(appCategory, apps, a.guid, a.code)) {
				list.add(application(d, a, a.viewApps));
			}
		}
		return list.toArray(new Application[0]);
	}

	@Override
	public Application[] getBeanApplicationsByUser(String userValue, UserCategory userCategory,
			String parentOrganizationValue, OrganizationCategory organizationCategory, String appValue,
			AccreditCategory appCategory, DelegationCategories delegationCategories, String extraAttributes) {
		LocalDirectory d = LocalDirectory.get(IllegalStateException::new);
		List<Grant> grants = grants(d, userValue, userCategory, parentOrganizationValue, organizationCategory,
				delegationCategories);
		List<String> apps = LocalDirectory.values(appValue);
		List<Application> list = new ArrayList<Application>();
		for (App a : d.applications) {
			if (!LocalDirectory.accredit(appCategory, apps, a.guid, a.code)) {
				continue;
			}
			List<ViewApp> held = new ArrayList<ViewApp>();
			for (ViewApp va : a.viewApps) {
				for (Grant g : grants) {
					Role r = d.role(g.role);
					if (r != null && va.guid.equalsIgnoreCase(r.viewApp) && !held.contains(va)) {
						held.add(va);
					}
				}
			}
			if (!held.isEmpty()) {
				list.add(application(d, a, held));
			}
		}
		return list.toArray(new Application[0]);
	}

	@Override
	public Roles[] getBeanRoles(String roleValues, AccreditCategory roleCategory, String appValue,
			AccreditCategory appCategory, String viewValue, AccreditCategory viewCategory,
			RoleCategories roleCategories, String extraAttributes)
			throws IAccreditReaderGetRolesCupaaFaultArgsFaultFaultMessage {
		LocalDirectory d = LocalDirectory.get(IAccreditReaderGetRolesCupaaFaultArgsFaultFaultMessage::new);
		List<Roles> list = new ArrayList<Roles>();
		for (Role r : d.roles) {
			if (matches(d, r, roleValues, roleCategory, appValue, appCategory, viewValue, viewCategory, roleCategories)) {
				Roles role = new Roles();
				role.setRole_id(r.guid);
				role.setRole_name(r.name);
				role.setCode_name(r.code);
				role.setParent_id(r.parent);
				role.setApp_ouview_id(r.viewApp);
				list.add(role);
			}
		}
		return list.toArray(new Roles[0]);
	}

	@Override
	public UsersInRoles[] getBeanUsersInRoles(String parentOrganizationValue,
			OrganizationCategory parentOrganizationCategory, String appValue, AccreditCategory appCategory,
			String viewValue, AccreditCategory viewCategory, String roleValues, AccreditCategory roleCategory,
			DelegationCategories delegationCategories, String extraAttributes)
			throws IAccreditReaderGetUsersInRolesCupaaFaultArgsFaultFaultMessage {
		LocalDirectory d = LocalDirectory.get(IAccreditReaderGetUsersInRolesCupaaFaultArgsFaultFaultMessage::new);
		Set<String> seen = new HashSet<String>();
		List<UsersInRoles> list = new ArrayList<UsersInRoles>();
		for (Grant g : grants(d, null, null, parentOrganizationValue, parentOrganizationCategory,
				delegationCategories)) {
			Role r = d.role(g.role);
			User u = d.user(g.user);
			if (r == null || !matches(d, r, roleValues, roleCategory, appValue, appCategory, viewValue, viewCategory,
					null) || !seen.add(u.guid)) {
				continue;
			}
			UsersInRoles ur = new UsersInRoles();
			ur.setUser_guid(u.guid);
			ur.setDisplay_name(u.name);
			ur.setOriginal_sort(u.code);
			ur.setParent_guid(u.org);
			ur.setView_guid(d.viewApp(r.viewApp).view);
			ur.setRole_value(roleCategory == AccreditCategory.Code || roleCategory == AccreditCategory.Level ? r.code
					: r.guid);
			list.add(ur);
		}
		return list.toArray(new UsersInRoles[0]);
	}

	@Override
	public RolesOfUser[] getBeanRolesOfUser(String userValue, UserCategory userCategory,
			String parentOrganizationValue, OrganizationCategory organizationCategory, String appValue,
			AccreditCategory appCategory, String viewValue, AccreditCategory viewCategory,
			RoleCategories roleCategories, DelegationCategories delegationCategories, String extraAttributes)
			throws IAccreditReaderGetRolesOfUserCupaaFaultArgsFaultFaultMessage {
		LocalDirectory d = LocalDirectory.get(IAccreditReaderGetRolesOfUserCupaaFaultArgsFaultFaultMessage::new);
		Set<String> seen = new HashSet<String>();
		List<RolesOfUser> list = new ArrayList<RolesOfUser>();
		for (Grant g : grants(d, userValue, userCategory, parentOrganizationValue, organizationCategory,
				delegationCategories)) {
			Role r = d.role(g.role);
			if (r == null || !matches(d, r, null, null, appValue, appCategory, viewValue, viewCategory, roleCategories)
					|| !seen.add(r.guid)) {
				continue;
			}
			RolesOfUser role = new RolesOfUser();
			role.setRole_id(r.guid);
			role.setRole_name(r.name);
			role.setCode_name(r.code);
			role.setParent_id(r.parent);
			role.setApp_ouview_id(r.viewApp);
			list.add(role);
		}
		return list.toArray(new RolesOfUser[0]);
	}

	/**
	 * Whether one of the users holds one of the roles.
	 */
	public Boolean isUserInRolesBean(String userValue, UserCategory userCategory, String parentOrganizationValue,
			OrganizationCategory organizationCategory, String appValue, AccreditCategory appCategory,
			String viewValue, AccreditCategory viewCategory, String roleValues, AccreditCategory roleCategory,
			DelegationCategories delegationCategories)
			throws IAccreditReaderIsUserInRolesCupaaFaultArgsFaultFaultMessage {
		LocalDirectory d = LocalDirectory.get(IAccreditReaderIsUserInRolesCupaaFaultArgsFaultFaultMessage::new);
		for (Grant g : grants(d, userValue, userCategory, parentOrganizationValue, organizationCategory,
				delegationCategories)) {
			Role r = d.role(g.role);
			if (r != null && matches(d, r, roleValues, roleCategory, appValue, appCategory, viewValue, viewCategory,
					null)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * The grants of the users (every user when none is given) in or below the organisations (when given),
	 * of the delegation asked for (None and All: every grant).
	 */
	private static List<Grant> grants(LocalDirectory d, String userValue, UserCategory userCategory, String orgValue,
			OrganizationCategory orgCategory, DelegationCategories delegation) {
		List<User> users = d.users(userValue, userCategory == null ? null : userCategory.name());
		List<Org> parents = d.orgs(orgValue, orgCategory == null ? null : orgCategory.name());
		List<Grant> list = new ArrayList<Grant>();
		for (Grant g : d.grants) {
			User u = d.user(g.user);
			Org org = u == null ? null : d.org(u.org);
			if (u != null && users.contains(u) && org != null && d.under(org, parents)
					&& (delegation == null || delegation == DelegationCategories.None
							|| delegation == DelegationCategories.All || delegation.name().equalsIgnoreCase(g.delegation))) {
				list.add(g);
			}
		}
		return list;
	}

	/** Whether the role is one of those given and its application, view and category are those asked for. */
	private static boolean matches(LocalDirectory d, Role r, String roleValues, AccreditCategory roleCategory,
			String appValue, AccreditCategory appCategory, String viewValue, AccreditCategory viewCategory,
			RoleCategories roleCategories) {
		ViewApp va = d.viewApp(r.viewApp);
		App app = va == null ? null : d.appOf(va);
		View view = va == null ? null : d.view(va.view);
		return app != null && view != null
				&& LocalDirectory.accredit(roleCategory, LocalDirectory.values(roleValues), r.guid, r.code)
				&& LocalDirectory.accredit(appCategory, LocalDirectory.values(appValue), app.guid, app.code)
				&& LocalDirectory.accredit(viewCategory, LocalDirectory.values(viewValue), view.guid, view.code)
				&& (roleCategories == null || roleCategories == RoleCategories.None
						|| roleCategories == RoleCategories.All || roleCategories.name().equalsIgnoreCase(r.category));
	}

	private static Application application(LocalDirectory d, App a, List<ViewApp> viewApps) {
		Application app = new Application();
		app.setApp_id(a.guid);
		app.setApplication_name(a.name);
		app.setCode_name(a.code);
		app.setApp_description(a.description);
		app.setSort_id(a.sort);
		app.setParent_id(a.parentGuid);
		app.setParent_code(a.parentCode);
		List<ViewApplication> vas = new ArrayList<ViewApplication>();
		for (ViewApp va : viewApps) {
			View view = d.view(va.view);
			ViewApplication v = new ViewApplication();
			v.setApp_ouview_id(va.guid);
			v.setApp_id(a.guid);
			v.setName(va.name);
			v.setView_id(va.view);
			v.setView_code(view == null ? null : view.code);
			vas.add(v);
		}
		app.setViewapplications(vas.toArray(new ViewApplication[0]));
		return app;
	}
}
