/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * The organisation (OGU) reader: views, organisations, users and user groups.
 */
package cn.gov.customs.casp.sdk.h4a.passport;

import cn.gov.customs.casp.sdk.h4a.entity.OrganizationChildren;
import cn.gov.customs.casp.sdk.h4a.entity.OuView;
import cn.gov.customs.casp.sdk.h4a.entity.RootDepartment;
import cn.gov.customs.casp.sdk.h4a.entity.UserIdentityInfos;
import cn.gov.customs.casp.sdk.h4a.entity.UsersInGroups;
import cn.gov.customs.casp.sdk.h4a.entity.ViewInfosByUser;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ListObjectCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ObjectStatusCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ViewCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.GroupCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetOrganizationChildrenCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetOuViewCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetRootDepartmentCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetUserIdentityInfosCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetUsersInGroupsCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.OrganizationCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory;

public interface IOguBeanReader {

	/** The views given by guid or code (every view for None). */
	OuView[] getBeanOuView(String viewValues, ViewCategory viewCategory)
			throws IOguReaderGetOuViewCupaaFaultArgsFaultFaultMessage;

	/** The root organisations of the views. */
	RootDepartment[] getBeanRootDepartment(String viewValue, ViewCategory viewCategory, String extraAttributes)
			throws IOguReaderGetRootDepartmentCupaaFaultArgsFaultFaultMessage;

	/**
	 * The objects below the organisations (the views' roots when none is given), orgDepth levels deep
	 * (0 or less: the whole subtree).
	 */
	OrganizationChildren[] getBeanOrganizationChildren(String viewValue, ViewCategory viewCategory, String orgValues,
			OrganizationCategory orgCategory, ListObjectCategories listObjCategories,
			ObjectStatusCategories objectStatusCategories, Integer orgDepth, String orgRank, String userRank,
			String orgType, Integer orgClass, String extraAttributes)
			throws IOguReaderGetOrganizationChildrenCupaaFaultArgsFaultFaultMessage;

	/** The members of the user groups (of every group for NONE). */
	UsersInGroups[] getBeanUsersInGroups(String viewValue, ViewCategory viewCategory, String groupValues,
			GroupCategory groupCategory, String userRank, ObjectStatusCategories objectStatusCategories,
			String extraAttributes) throws IOguReaderGetUsersInGroupsCupaaFaultArgsFaultFaultMessage;

	/** The identities of the users: each in its own organisation and in its side posts. */
	UserIdentityInfos[] getBeanUserIdentityInfos(String userValue, UserCategory userCategory)
			throws IOguReaderGetUserIdentityInfosCupaaFaultArgsFaultFaultMessage;

	/** The views in which the users' organisations are (and those of their side posts, if asked). */
	ViewInfosByUser[] getBeanViewInfosByUser(String userValue, UserCategory userCategory, boolean includeSideline);
}
