/*
 * Serves authorization lookups (applications, roles, users in roles, roles of a user, and a role
 * membership check) from local tables of stored XML results when HGHelper.useHGTempData() is true,
 * and otherwise passes each call unchanged to the AccreditBeanReaderHelper parent. Each override
 * runs one SELECT on a table named after its operation and parses every row's Result column into
 * local entity classes through HGHelper.getEntity. Most then keep only ids found in
 * comma-separated lists, compared in lower case, and skip ids already seen in earlier rows. The
 * result set, statement and connection are closed in a finally block, and an exception inside the
 * try block is logged and ends in an empty array or false.
 */
package com.galnovex.bpm.helper;

import cn.gov.customs.casp.sdk.h4a.AccreditBeanReaderHelper;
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
import cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory;
import cn.gov.customs.casp.sdk.h4a.enumdefines.DelegationCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.RoleCategories;

import com.galnovex.bpm.helper.entity.Applications;
import com.galnovex.bpm.helper.entity.Datatable;
import com.galnovex.bpm.helper.entity.Diffgr_diffgram;
import com.galnovex.bpm.helper.entity.Documentelement;
import com.galnovex.bpm.helper.entity.Role;
import com.galnovex.bpm.helper.entity.Usersinroles;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName HGAccreditBeanReaderHelper
 * @Description 启用临时数据时从本地临时表读取授权数据，否则交由父类处理。
 *              
 */
public class HGAccreditBeanReaderHelper extends AccreditBeanReaderHelper {
	private static final long serialVersionUID = 1L;

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Reads every row of _GetApplications without a WHERE clause, so appValue is the only filter
	 * in the local branch. Each kept entity is converted with HGHelper.changeApplication. The
	 * first occurrence of an app id, in scan order, wins.
	 */
	@Override
	public Application[] getBeanApplications(String appValue, AccreditCategory appCategory, String extraAttributes)
			throws IAccreditReaderGetApplicationsCupaaFaultArgsFaultFaultMessage {
		if (HGHelper.useHGTempData()) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT guid,Result FROM _GetApplications");

			// Null means no id filter. Splitting does not trim, so "a1, b2" yields " b2", which
			// matches no id.
			List<String> appValue_list = null;
			if (StringUtils.isNotEmpty(appValue)) {
				String[] vs = appValue.toLowerCase().split(",");
				appValue_list = Arrays.asList(vs);
			}

			// The connection is opened outside the try, so a failure here propagates to the caller
			// instead of being logged.
			Connection conn = HGHelper.getConnection();

			Statement stmt = null;
			ResultSet rs = null;
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql.toString());
				// Collects app ids across all rows, so an application repeated in several rows is
				// returned only once.
				List<String> ids = new ArrayList<String>();
				List<Application> list = new ArrayList<Application>();
				String xmlStr = null;
				com.galnovex.bpm.helper.entity.Application obj = null;
				while (rs.next()) {
					xmlStr = rs.getString("Result");

					Applications as = HGHelper.getEntity(xmlStr, "<APPLICATIONS", Applications.class);

					com.galnovex.bpm.helper.entity.Application[] apps = as.getApplication();
					// A row whose XML holds no APPLICATION elements contributes nothing.
					int len = apps != null ? apps.length : 0;
					if (len > 0) {
						List<com.galnovex.bpm.helper.entity.Application> temp = new ArrayList<com.galnovex.bpm.helper.entity.Application>(
								Arrays.asList(apps));
						int size = temp != null ? temp.size() : 0;
						// The loop walks backwards so that temp.remove(i) shifts only entries that
						// have already been visited. As a result, apps from one row are added in
						// reverse document order.
						for (int i = size - 1; i >= 0; i--) {
							obj = temp.get(i);
							if (obj == null) {
								temp.remove(i);
								continue;
							} else if (appValue_list != null) {
								if (obj.getApp_id() == null
										|| appValue_list.indexOf(obj.getApp_id().toLowerCase()) == -1) {
									temp.remove(i);
									continue;
								}
							}

							// This duplicate check compares the raw id, case-sensitively, unlike
							// the filter above. So "B2" and "b2" are treated as different apps
							// here.
							if (ids.contains(obj.getApp_id())) {
								continue;
							} else {
								ids.add(obj.getApp_id());
							}
							list.add(HGHelper.changeApplication(obj));
						}
					}
				}
				// Returns only when the whole result set has been read. The finally block still
				// runs before the return.
				return list.toArray(new Application[0]);
			} catch (Exception e) {
				logger.error("执行Sql异常，请检查Sql语句！", e);
			} finally {
				HGHelper.close(new AutoCloseable[] { rs, stmt, conn });
			}
			// Reached only after an exception has been logged.
			return new Application[0];
		}
		return super.getBeanApplications(appValue, appCategory, extraAttributes);
	}

	/**
	 * Filters rows in SQL by view through HGHelper.getCondition and filters roles in memory by
	 * roleValues. The local Role entities are returned directly as the SDK Roles type, with no
	 * conversion. viewCategory must be non-null, because ordinal() is called before the try block.
	 */
	@Override
	public Roles[] getBeanRoles(String roleValues, AccreditCategory roleCategory, String appValue,
			AccreditCategory appCategory, String viewValue, AccreditCategory viewCategory,
			RoleCategories roleCategories, String extraAttributes)
			throws IAccreditReaderGetRolesCupaaFaultArgsFaultFaultMessage {
		if (HGHelper.useHGTempData()) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT guid,Result FROM _GetRoles");

			sql.append(" where ");
			// The view condition is the only SQL filter. The role ids are applied afterwards in
			// Java.
			sql.append(HGHelper.getCondition(viewValue, "viewValue", viewCategory.ordinal(),
					AccreditCategory.None.ordinal()));

			List<String> roleValue_list = null;
			if (StringUtils.isNotEmpty(roleValues)) {
				String[] vs = roleValues.toLowerCase().split(",");
				roleValue_list = Arrays.asList(vs);
			}

			Connection conn = HGHelper.getConnection();

			Statement stmt = null;
			ResultSet rs = null;
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql.toString());
				List<String> ids = new ArrayList<String>();
				List<Role> list = new ArrayList<Role>();
				String xmlStr = null;
				while (rs.next()) {
					xmlStr = rs.getString("Result");

					com.galnovex.bpm.helper.entity.Roles roles = HGHelper.getEntity(xmlStr, "<ROLES",
							com.galnovex.bpm.helper.entity.Roles.class);

					Role[] rss = roles.getRole();
					int len = rss != null ? rss.length : 0;
					if (len > 0) {
						// A modifiable copy, because the array-backed list from Arrays.asList
						// cannot have entries removed.
						List<Role> temp = new ArrayList<Role>(Arrays.asList(rss));
						int size = temp.size();
						Role obj = null;
						for (int i = size - 1; i >= 0; i--) {
							obj = temp.get(i);
							if (obj == null) {
								temp.remove(i);
								continue;
							} else if (roleValue_list != null) {
								if (obj.getRole_id() == null
										|| roleValue_list.indexOf(obj.getRole_id().toLowerCase()) == -1) {
									temp.remove(i);
									continue;
								}
							}
							// Unlike getBeanApplications, repeats are also removed from temp,
							// because temp is added as a whole below.
							if (ids.contains(obj.getRole_id())) {
								temp.remove(i);
								continue;
							} else {
								ids.add(obj.getRole_id());
							}

						}
						// temp is never null here; the check only avoids addAll on an empty list.
						if (temp != null && temp.size() > 0) {
							list.addAll(temp);
						}
					}
				}
				return list.toArray(new Role[0]);
			} catch (Exception e) {
				logger.error("执行Sql异常，请检查Sql语句！", e);
			} finally {
				HGHelper.close(new AutoCloseable[] { rs, stmt, conn });
			}
			return new Role[0];
		}
		return super.getBeanRoles(roleValues, roleCategory, appValue, appCategory, viewValue, viewCategory, roleCategories,
				extraAttributes);
	}

	/**
	 * Filters in SQL by view, then in memory by parent organization guid and role value. Each user
	 * guid appears at most once across all rows, even if the user holds several matching roles.
	 * viewCategory must be non-null.
	 */
	@Override
	public UsersInRoles[] getBeanUsersInRoles(String parentOrganizationValue,
			OrganizationCategory parentOrganizationCategory, String appValue, AccreditCategory appCategory,
			String viewValue, AccreditCategory viewCategory, String roleValues, AccreditCategory roleCategory,
			DelegationCategories delegationCategories, String extraAttributes)
			throws IAccreditReaderGetUsersInRolesCupaaFaultArgsFaultFaultMessage {
		if (HGHelper.useHGTempData()) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT guid,Result FROM _GetUsersInRoles");

			sql.append(" where ");
			sql.append(HGHelper.getCondition(viewValue, "viewValue", viewCategory.ordinal(),
					AccreditCategory.None.ordinal()));

			List<String> pOrgValue_list = null;
			if (StringUtils.isNotEmpty(parentOrganizationValue)) {
				String[] vs = parentOrganizationValue.toLowerCase().split(",");
				pOrgValue_list = Arrays.asList(vs);
			}
			List<String> roleValue_list = null;
			if (StringUtils.isNotEmpty(roleValues)) {
				String[] vs = roleValues.toLowerCase().split(",");
				roleValue_list = Arrays.asList(vs);
			}

			Connection conn = HGHelper.getConnection();

			Statement stmt = null;
			ResultSet rs = null;
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql.toString());
				List<String> ids = new ArrayList<String>();
				List<Usersinroles> list = new ArrayList<Usersinroles>();
				String xmlStr = null;

				while (rs.next()) {
					xmlStr = rs.getString("Result");

					// The stored XML wraps its records in a DataTable, then diffgram, then
					// document element. A row whose diffgram or document element is missing is
					// skipped.
					Datatable dt = HGHelper.getEntity(xmlStr, "<DataTable", Datatable.class);

					Diffgr_diffgram dd = dt.getDiffgr_diffgram();
					if (dd != null) {
						Documentelement de = dd.getDocumentelement();
						if (de != null) {
							Usersinroles[] urs = de.getUsersinroles();
							if (urs != null && urs.length > 0) {
								List<Usersinroles> temp = new ArrayList<Usersinroles>(Arrays.asList(urs));
								int size = temp.size();
								Usersinroles obj = null;
								for (int i = size - 1; i >= 0; i--) {
									obj = temp.get(i);
									if (obj == null) {
										temp.remove(i);
										continue;
									} else if (pOrgValue_list != null) {
										if (obj.getParent_guid() == null
												|| pOrgValue_list.indexOf(obj.getParent_guid().toLowerCase()) == -1) {
											temp.remove(i);
											continue;
										}
									}
									if (roleValue_list != null) {
										if (obj.getRole_value() == null
												|| roleValue_list.indexOf(obj.getRole_value().toLowerCase()) == -1) {
											temp.remove(i);
											continue;
										}
									}
									// Deduplication is by user guid, not by user and role pair.
									// For users in several matching roles, only the first record
									// seen is kept.
									if (ids.contains(obj.getUser_guid())) {
										temp.remove(i);
										continue;
									} else {
										ids.add(obj.getUser_guid());
									}

								}
								if (temp != null && temp.size() > 0) {
									list.addAll(temp);
								}
							}
						}
					}
				}
				// The local Usersinroles entities are returned as the SDK UsersInRoles type, with
				// no conversion.
				return list.toArray(new Usersinroles[0]);
			} catch (Exception e) {
				logger.error("执行Sql异常，请检查Sql语句！", e);
			} finally {
				HGHelper.close(new AutoCloseable[] { rs, stmt, conn });
			}
			return new Usersinroles[0];
		}
		return super.getBeanUsersInRoles(parentOrganizationValue, parentOrganizationCategory, appValue, appCategory,
				viewValue, viewCategory, roleValues, roleCategory, delegationCategories, extraAttributes);
	}

	/**
	 * Selects rows matching both the view and the user conditions, joined by " and ". There is no
	 * role filter; it only removes repeated role ids and converts each role with
	 * HGHelper.changeRole. Both viewCategory and userCategory must be non-null.
	 */
	@Override
	public RolesOfUser[] getBeanRolesOfUser(String userValue, UserCategory userCategory, String parentOrganizationValue,
			OrganizationCategory organizationCategory, String appValue, AccreditCategory appCategory, String viewValue,
			AccreditCategory viewCategory, RoleCategories roleCategories, DelegationCategories delegationCategories,
			String extraAttributes) throws IAccreditReaderGetRolesOfUserCupaaFaultArgsFaultFaultMessage {
		if (HGHelper.useHGTempData()) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT guid,Result FROM _GetRolesOfUser");
			sql.append(" where ");
			sql.append(HGHelper.getCondition(viewValue, "viewValue", viewCategory.ordinal(),
					AccreditCategory.None.ordinal()));
			sql.append(" and ");
			// The user condition uses UserCategory.NONE as its default ordinal, where the view
			// condition uses AccreditCategory.None.
			sql.append(HGHelper.getCondition(userValue, "userValue", userCategory.ordinal(), UserCategory.NONE.ordinal()));

			Connection conn = HGHelper.getConnection();

			Statement stmt = null;
			ResultSet rs = null;
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql.toString());
				List<String> ids = new ArrayList<String>();
				List<RolesOfUser> list = new ArrayList<RolesOfUser>();
				while (rs.next()) {
					String xmlStr = rs.getString("Result");
					com.galnovex.bpm.helper.entity.Roles r = HGHelper.getEntity(xmlStr, "<ROLES",
							com.galnovex.bpm.helper.entity.Roles.class);
					Role[] roles = r.getRole();
					if (roles != null && roles.length > 0) {
						List<Role> temp = new ArrayList<Role>(Arrays.asList(roles));
						int size = temp.size();
						Role obj = null;
						for (int i = size - 1; i >= 0; i--) {
							obj = temp.get(i);
							if (obj == null) {
								temp.remove(i);
								continue;
							} else if (ids.contains(obj.getRole_id())) {
								temp.remove(i);
								continue;
							} else {
								ids.add(obj.getRole_id());
							}
							list.add(HGHelper.changeRole(obj));
						}
					}
				}
				return list.toArray(new RolesOfUser[0]);
			} catch (Exception e) {
				logger.error("执行Sql异常，请检查Sql语句！", e);
			} finally {
				HGHelper.close(new AutoCloseable[] { rs, stmt, conn });
			}
			return new RolesOfUser[0];
		}
		return super.getBeanRolesOfUser(userValue, userCategory, parentOrganizationValue, organizationCategory, appValue,
				appCategory, viewValue, viewCategory, roleCategories, delegationCategories, extraAttributes);
	}

	/**
	 * Answers true as soon as any role of the matching user rows has an id in roleValues, compared
	 * in lower case. For example, roleValues "Admin" matches a role id "ADMIN".
	 */
	@Override
	public Boolean isUserInRolesBean(String userValue, UserCategory userCategory, String parentOrganizationValue,
			OrganizationCategory organizationCategory, String appValue, AccreditCategory appCategory, String viewValue,
			AccreditCategory viewCategory, String roleValues, AccreditCategory roleCategory,
			DelegationCategories delegationCategories)
			throws IAccreditReaderIsUserInRolesCupaaFaultArgsFaultFaultMessage {
		if (HGHelper.useHGTempData()) {
			// An empty roleValues returns false without opening a connection.
			if (StringUtils.isEmpty(roleValues)) {
				return false;
			}
			// Unlike the other methods, the list is built unconditionally, since the empty case
			// has already returned.
			List<String> roleValue_list = Arrays.asList(roleValues.toLowerCase().split(","));

			StringBuilder sql = new StringBuilder();
			// Reads the same table and conditions as getBeanRolesOfUser, so both methods see the
			// same roles for a user.
			sql.append("SELECT guid,Result FROM _GetRolesOfUser");
			sql.append(" where ");
			sql.append(HGHelper.getCondition(viewValue, "viewValue", viewCategory.ordinal(),
					AccreditCategory.None.ordinal()));
			sql.append(" and ");
			sql.append(HGHelper.getCondition(userValue, "userValue", userCategory.ordinal(), UserCategory.NONE.ordinal()));

			Connection conn = HGHelper.getConnection();

			Statement stmt = null;
			ResultSet rs = null;
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql.toString());
				while (rs.next()) {
					String xmlStr = rs.getString("Result");
					com.galnovex.bpm.helper.entity.Roles r = HGHelper.getEntity(xmlStr, "<ROLES",
							com.galnovex.bpm.helper.entity.Roles.class);
					Role[] roles = r.getRole();
					if (roles != null) {
						for (Role obj : roles) {
							if (obj != null && obj.getRole_id() != null
									&& roleValue_list.contains(obj.getRole_id().toLowerCase())) {
								// Returning from inside the loop still runs the finally block,
								// which closes the result set, statement and connection.
								return true;
							}
						}
					}
				}
			} catch (Exception e) {
				logger.error("执行Sql异常，请检查Sql语句！", e);
			} finally {
				HGHelper.close(new AutoCloseable[] { rs, stmt, conn });
			}
			// Reached when no role matched, or after an exception was logged.
			return false;
		}
		return super.isUserInRolesBean(userValue, userCategory, parentOrganizationValue, organizationCategory, appValue,
				appCategory, viewValue, viewCategory, roleValues, roleCategory, delegationCategories);
	}
}
