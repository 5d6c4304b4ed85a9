/*
 * Serves the SDK's organization and user reader calls from locally stored service results when
 * HGHelper.useHGTempData() is true, and otherwise passes each call unchanged to the inherited
 * remote implementation. Each of the six overridden readers builds a SELECT over a table whose
 * WcfResult column holds XML, parses each row through HGHelper.getEntity into a Datatable, and
 * walks the diffgram down to the entity array. It then filters those entities in memory and drops
 * repeats by guid across all rows. Any exception is logged and yields an empty array, and
 * HGHelper.close always releases the result set, statement and connection.
 */
package com.galnovex.bpm.helper;

import cn.gov.customs.casp.sdk.h4a.OguBeanReaderHelper;
import cn.gov.customs.casp.sdk.h4a.entity.OrganizationChildren;
import cn.gov.customs.casp.sdk.h4a.entity.OuView;
import cn.gov.customs.casp.sdk.h4a.entity.QueryOguByCondition;
import cn.gov.customs.casp.sdk.h4a.entity.RootDepartment;
import cn.gov.customs.casp.sdk.h4a.entity.UserIdentityInfos;
import cn.gov.customs.casp.sdk.h4a.entity.UsersInGroups;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ListObjectCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ObjectStatusCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ViewCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.GroupCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetOrganizationChildrenCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetOuViewCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetRootDepartmentCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetUserIdentityInfosCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetUsersInGroupsCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderQueryOguByConditionCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.OrganizationCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory;

import com.galnovex.bpm.helper.entity.Datatable;
import com.galnovex.bpm.helper.entity.Diffgr_diffgram;
import com.galnovex.bpm.helper.entity.Documentelement;
import com.galnovex.bpm.helper.entity.Newdataset;
import com.galnovex.bpm.helper.entity.Oguinfos;
import com.galnovex.bpm.helper.entity.Organizationchildren;
import com.galnovex.bpm.helper.entity.Ouviews;
import com.galnovex.bpm.helper.entity.Rootdepartment;
import com.galnovex.bpm.helper.entity.Useridentityinfos;
import com.galnovex.bpm.helper.entity.Usersingroups;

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
 * 组织机构接口
 *
 */
public class HGOguBeanReaderHelper extends OguBeanReaderHelper {

	private static final long serialVersionUID = 1L;
	/**
	 * Created from the runtime class, so a subclass logs under its own name rather than under this
	 * class.
	 */
	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public OuView[] getBeanOuView(String viewValues, ViewCategory viewCategory) throws IOguReaderGetOuViewCupaaFaultArgsFaultFaultMessage {
		// The local-data switch is checked on every call, so the source can change between calls
		// without recreating this helper.
		if (HGHelper.useHGTempData()) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT WcfResult FROM NewGetOuView");
			sql.append(" where ");
			// The WHERE clause comes entirely from HGHelper.getCondition, which is given the view
			// value, the column name and the category ordinal, with ViewCategory.None's ordinal as
			// the reference value.
			sql.append(HGHelper.getCondition(viewValues, "ViewValue", viewCategory.ordinal(), ViewCategory.None.ordinal()));
			Connection conn = HGHelper.getConnection();
			Statement stmt = null;
			ResultSet rs = null;
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql.toString());
				List<String> ids = new ArrayList<>();
				List<Ouviews> list = new ArrayList<>();
				// Rows are read in result-set order; a view guid already seen in an earlier row or
				// earlier in the same row is skipped, so the first occurrence wins.
				while (rs.next()) {
					String xmlStr = rs.getString("WcfResult");
					Datatable dt = HGHelper.getEntity(xmlStr, "<DataTable", Datatable.class);
					// The parsed Datatable is dereferenced without a null check; if it is null,
					// the resulting exception is caught below and the whole call returns an empty
					// array.
					Diffgr_diffgram dd = dt.getDiffgr_diffgram();
					if (dd != null) {
						Documentelement de = dd.getDocumentelement();
						if (de != null) {
							Ouviews[] vs = de.getOuviews();
							int len = vs != null ? vs.length : 0;
							if (len > 0) {
								for(Ouviews v : vs) {
									if(!(v == null) && !ids.contains(v.getView_guid())) {
										ids.add(v.getView_guid());
										list.add(v);
									}
								}
							}
						}
					}
				}
				return list.toArray(new Ouviews[0]);
			} catch (Exception e) {
				// Logging here and falling through discards every entity collected so far, so a
				// single bad row empties the entire result.
				logger.error("执行Sql异常，请检查Sql语句！", e);
			} finally {
				HGHelper.close(rs, stmt, conn);
			}
			return new Ouviews[0];
		} else {
			return super.getBeanOuView(viewValues, viewCategory);
		}
	}

	@Override
	public RootDepartment[] getBeanRootDepartment(String viewValue, ViewCategory viewCategory, String extraAttributes) throws IOguReaderGetRootDepartmentCupaaFaultArgsFaultFaultMessage {
		if (HGHelper.useHGTempData()) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT guid,WcfResult FROM NewGetRootDepartment");
			sql.append(" where ");
			sql.append(HGHelper.getCondition(viewValue, "ViewValue", viewCategory.ordinal(), ViewCategory.None.ordinal()));
			Connection conn = HGHelper.getConnection();
			Statement stmt = null;
			ResultSet rs = null;
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql.toString());
				List<String> ids = new ArrayList<>();
				List<Rootdepartment> list = new ArrayList<>();
				// Same pattern as the view reader, but duplicates are detected by org_guid, and
				// only the WcfResult column is used even though guid is also selected.
				while (rs.next()) {
					String xmlStr = rs.getString("WcfResult");
					Datatable dt = HGHelper.getEntity(xmlStr, "<DataTable", Datatable.class);
					Diffgr_diffgram dd = dt.getDiffgr_diffgram();
					if (dd != null) {
						Documentelement de = dd.getDocumentelement();
						if (de != null) {
							Rootdepartment[] rds = de.getRootdepartment();
							int len = rds != null ? rds.length : 0;
							if (len > 0) {
								for(Rootdepartment rd : rds) {
									if(!(rd == null) && !ids.contains(rd.getOrg_guid())) {
										ids.add(rd.getOrg_guid());
										list.add(rd);
									}
								}
							}
						}
					}
				}
				return list.toArray(new Rootdepartment[0]);
			} catch (Exception e) {
				logger.error("执行Sql异常，请检查Sql语句！", e);
			} finally {
				HGHelper.close(rs, stmt, conn);
			}
			return new RootDepartment[0];
		} else {
			return super.getBeanRootDepartment(viewValue, viewCategory, extraAttributes);
		}
	}

	@Override
	public OrganizationChildren[] getBeanOrganizationChildren(
		String viewValue, ViewCategory viewCategory, 
		String orgValues, OrganizationCategory orgCategory, 
		ListObjectCategories listObjCategories, ObjectStatusCategories objectStatusCategories, Integer orgDepth, 
		String orgRank, String userRank, String orgType, Integer orgClass, String extraAttributes)
		throws IOguReaderGetOrganizationChildrenCupaaFaultArgsFaultFaultMessage {
		if (HGHelper.useHGTempData()) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT guid,WcfResult FROM NewOrganizationChildren");
			sql.append(" where ");
			sql.append(HGHelper.getCondition(viewValue, "ViewValue", viewCategory.ordinal(), ViewCategory.None.ordinal()));
			
			// Parent guids are lowercased for comparison; when orgValues is empty, no parent
			// filter applies and every non-null child is a candidate.
			List<String> orgValue_list = null;
			if(StringUtils.isNotEmpty(orgValues)) {
				String[] vs = orgValues.toLowerCase().split(",");
				// Copied into a growable ArrayList because accepted organizations are appended
				// below, which the fixed-size list from Arrays.asList would reject.
				orgValue_list = new ArrayList<String>(Arrays.asList(vs));
			}
			Connection conn = HGHelper.getConnection();
			Statement stmt = null;
			ResultSet rs = null;
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql.toString());
				List<String> ids = new ArrayList<>();
				List<Organizationchildren> list = new ArrayList<>();
				while (rs.next()) {
					String xmlStr = rs.getString("WcfResult");
					Datatable dt = HGHelper.getEntity(xmlStr, "<DataTable", Datatable.class);
					Diffgr_diffgram dd = dt.getDiffgr_diffgram();
					if (dd != null) {
						Documentelement de = dd.getDocumentelement();
						if (de != null) {
							Organizationchildren[] ocs = de.getOrganizationchildren();
							int len = ocs != null ? ocs.length : 0;
							if (len > 0) {
								// Forward iteration matters here: a child is accepted only if its
								// parent was accepted before it. With orgValues "a" and children b
								// (parent a) then c (parent b), b is accepted and added as a
								// parent, then c matches; if c came first, it would be skipped.
								List<Organizationchildren> temp = new ArrayList<Organizationchildren>(Arrays.asList(ocs));
								int size = temp.size();
								for(int i = 0; i < size; i++) {
									Organizationchildren obj = temp.get(i);
									// Skips null entries, and when a parent filter exists, entries
									// whose lowercased parent_guid is absent or not in the current
									// parent list.
									if (obj == null || (orgValue_list != null && !(obj.getParent_guid() != null && orgValue_list.contains(obj.getParent_guid().toLowerCase())))) {
										continue;
									}
									// The category check runs only after the parent check passes,
									// and a child rejected here is not added as a parent, so its
									// own descendants are excluded as well.
									boolean filter = filterOrganizationChildren(viewValue, viewCategory, orgValues, orgCategory, listObjCategories,
										objectStatusCategories, orgDepth, orgRank, userRank, orgType, orgClass, extraAttributes, obj);
									if(filter && !ids.contains(obj.getOrg_guid())) {
										// 将已收录的机构作为父级，以便继续收录其下级
										if (orgValue_list != null) {
											// Extends the parent set so that deeper levels already
											// present in the data are collected in the same pass.
											orgValue_list.add(obj.getOrg_guid());
										}
										ids.add(obj.getOrg_guid());
										list.add(obj);
									}
								}
							}
						}
					}
				}
				return list.toArray(new Organizationchildren[0]);
			} catch (Exception e) {
				logger.error("执行Sql异常，请检查Sql语句！", e);
			} finally {
				HGHelper.close(rs, stmt, conn);
			}
			return new Organizationchildren[0];
		} else {
			return super.getBeanOrganizationChildren(viewValue, viewCategory, orgValues, orgCategory, listObjCategories,
				objectStatusCategories, orgDepth, orgRank, userRank, orgType, orgClass, extraAttributes);
		}
	}
	
	/**
	 * 数据过滤。
	 */
	protected boolean filterOrganizationChildren(
		String viewValue, ViewCategory viewCategory, 
		String orgValues, OrganizationCategory orgCategory, 
		ListObjectCategories listObjCategories, ObjectStatusCategories objectStatusCategories, Integer orgDepth, 
		String orgRank, String userRank, String orgType, Integer orgClass, String extraAttributes,
		OrganizationChildren obj) {
		
		// Starts as accepted and is narrowed only when a specific category other than All is
		// requested; a null category accepts everything.
		boolean temp = true;
		// Enum values are compared by ordinal, then the entity's objectclass is matched against
		// the enum name ignoring case; for example, Users accepts objectclass "USERS" but rejects
		// "Organizations".
		if(listObjCategories != null && ListObjectCategories.All.ordinal() != listObjCategories.ordinal()) {
			if(ListObjectCategories.Groups.ordinal() == listObjCategories.ordinal()) {
				temp = ListObjectCategories.Groups.name().equalsIgnoreCase(obj.getObjectclass()) && temp;
			} else if(ListObjectCategories.None.ordinal() == listObjCategories.ordinal()) {
				// The None category rejects every entity, so the caller ends up with an empty
				// array.
				temp = false;
			} else if(ListObjectCategories.Organizations.ordinal() == listObjCategories.ordinal()) {
				temp = ListObjectCategories.Organizations.name().equalsIgnoreCase(obj.getObjectclass()) && temp;
			} else if(ListObjectCategories.Sideline.ordinal() == listObjCategories.ordinal()) {
				temp = ListObjectCategories.Sideline.name().equalsIgnoreCase(obj.getObjectclass()) && temp;
			} else if(ListObjectCategories.Users.ordinal() == listObjCategories.ordinal()) {
				temp = ListObjectCategories.Users.name().equalsIgnoreCase(obj.getObjectclass()) && temp;
			}
		}
		return temp;
	}

	@Override
	public UsersInGroups[] getBeanUsersInGroups(
		String viewValue, ViewCategory viewCategory, 
		String groupValues, GroupCategory groupCategory, String userRank, ObjectStatusCategories objectStatusCategories, 
		String extraAttributes) throws IOguReaderGetUsersInGroupsCupaaFaultArgsFaultFaultMessage {
		if (HGHelper.useHGTempData()) {
			String field = "WcfResult";
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ").append(field).append(" FROM NewGetUsersInGroups");
			sql.append(" where ");
			sql.append(HGHelper.getCondition(viewValue, "viewValue", viewCategory.ordinal(), ViewCategory.None.ordinal()));
			
			List<String> groupValue_list = null;
			if(StringUtils.isNotEmpty(groupValues)) {
				String[] vs = groupValues.toLowerCase().split(",");
				// Left fixed-size because this list is only searched, never extended.
				groupValue_list = Arrays.asList(vs);
			}
			Connection conn = HGHelper.getConnection();
			Statement stmt = null;
			ResultSet rs = null;
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql.toString());
				List<String> ids = new ArrayList<>();
				List<Usersingroups> list = new ArrayList<>();
				while (rs.next()) {
					String xmlStr = rs.getString(field);
					Datatable dt = HGHelper.getEntity(xmlStr, "<DataTable", Datatable.class);
					Diffgr_diffgram dd = dt.getDiffgr_diffgram();
					if (dd != null) {
						Documentelement de = dd.getDocumentelement();
						if (de != null) {
							Usersingroups[] ugs = de.getUsersingroups();
							int len = ugs != null ? ugs.length : 0;
							if (len > 0) {
								List<Usersingroups> temp = new ArrayList<Usersingroups>(Arrays.asList(ugs));
								int size = temp.size();
								// Walks the list backwards so that removing index i does not shift
								// the entries still to be visited. Within one row, the later of
								// two duplicates is therefore kept, while across rows the earlier
								// row wins because ids persist.
								for(int i = size -1; i >= 0; i--) {
									Usersingroups obj = temp.get(i);
									if (obj == null) {
										temp.remove(i);
									} else if (groupValue_list != null && (obj.getParent_guid() == null || groupValue_list.indexOf(obj.getParent_guid().toLowerCase()) == -1)) {
										temp.remove(i);
									} else if (ids.contains(obj.getUser_guid())) {
										temp.remove(i);
									} else {
										ids.add(obj.getUser_guid());
									}
								}
								// temp is never null at this point; the surviving entries keep
								// their original relative order when appended.
								if(temp != null && temp.size() > 0) {
									list.addAll(temp);
								}
							}
						}
					}
				}
				return list.toArray(new Usersingroups[0]);
			} catch (Exception e) {
				logger.error("执行Sql异常，请检查Sql语句！", e);
			} finally {
				HGHelper.close(rs, stmt, conn);
			}
			return new Usersingroups[0];
		} else {
			return super.getBeanUsersInGroups(viewValue, viewCategory, 
				groupValues, groupCategory, userRank, objectStatusCategories, 
				extraAttributes);
		}
	}

	@Override
	public UserIdentityInfos[] getBeanUserIdentityInfos(String userValue, UserCategory userCategory)
		throws IOguReaderGetUserIdentityInfosCupaaFaultArgsFaultFaultMessage {
		if (HGHelper.useHGTempData()) {
			String field = "WcfResult";
			StringBuilder sql = new StringBuilder();
			// No WHERE clause is added, so every stored row is read and any narrowing happens in
			// memory below.
			sql.append("SELECT ").append(field).append(" FROM NewGetUserIdentityInfos");
			// 临时表中用户只有guid：按guid或身份给出的用户在内存中过滤
			boolean byGuid = userCategory == UserCategory.USER_GUID || userCategory == UserCategory.USER_IDENTITY;
			
			Connection conn = HGHelper.getConnection();
			Statement stmt = null;
			ResultSet rs = null;
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql.toString());
				List<String> ids = new ArrayList<>();
				List<UserIdentityInfos> list = new ArrayList<>();
				while (rs.next()) {
					String xmlStr = rs.getString(field);
					Datatable dt = HGHelper.getEntity(xmlStr, "<DataTable", Datatable.class);
					Diffgr_diffgram dd = dt.getDiffgr_diffgram();
					if (dd != null) {
						// User identity results sit under the diffgram's NewDataSet element rather
						// than the DocumentElement used by the other readers.
						Newdataset de = dd.getNewdataset();
						if (de != null) {
							Useridentityinfos[] identityInfos = de.getUseridentityinfos();
							int len = identityInfos != null ? identityInfos.length : 0;
							if (len > 0) {
								List<Useridentityinfos> temp = new ArrayList<Useridentityinfos>(Arrays.asList(identityInfos));
								int size = temp.size();
								for(int i = size -1; i >= 0; i--) {
									Useridentityinfos obj = temp.get(i);
									if (obj == null) {
										temp.remove(i);
									} else if (byGuid && !StringUtils.equalsIgnoreCase(userValue, obj.getUser_guid())) {
										temp.remove(i);
									} else if (ids.contains(obj.getUser_guid())) {
										temp.remove(i);
									} else {
										ids.add(obj.getUser_guid());
									}
								}
								if(temp != null && temp.size() > 0) {
									list.addAll(temp);
								}
							}
						}
					}
				}
				return list.toArray(new Useridentityinfos[0]);
			} catch (Exception e) {
				logger.error("执行Sql异常，请检查Sql语句！", e);
			} finally {
				HGHelper.close(rs, stmt, conn);
			}
			return new Useridentityinfos[0];
		} else {
			return super.getBeanUserIdentityInfos(userValue, userCategory);
		}
	}

	@Override
	public QueryOguByCondition[] getBeanQueryOguByCondition(
		String viewValue, ViewCategory viewCategory, 
		String orgValues, OrganizationCategory orgCategory, 
		String objValue, Boolean isFuzzy, Boolean isFirstPerson, 
		String orgRank, String userRank, 
		Integer depth, ListObjectCategories listObjCategories, 
		String extraAttributes) throws IOguReaderQueryOguByConditionCupaaFaultArgsFaultFaultMessage {
		if (HGHelper.useHGTempData()) {
			String field = "WcfResult";
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ").append(field).append(" FROM NewQueryOguByCondition");
			sql.append(" where ");
			sql.append(HGHelper.getCondition(viewValue, "viewValue", viewCategory.ordinal(), ViewCategory.None.ordinal()));
			// 对象值按名称在内存中过滤（模糊时包含即可）
			String text = StringUtils.isBlank(objValue) ? null : objValue.trim().toLowerCase();
			
			Connection conn = HGHelper.getConnection();
			Statement stmt = null;
			ResultSet rs = null;
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql.toString());
				List<String> ids = new ArrayList<>();
				List<Oguinfos> list = new ArrayList<>();
				while (rs.next()) {
					String xmlStr = rs.getString(field);
					Datatable dt = HGHelper.getEntity(xmlStr, "<DataTable", Datatable.class);
					Diffgr_diffgram dd = dt.getDiffgr_diffgram();
					if (dd != null) {
						Documentelement de = dd.getDocumentelement();
						if (de != null) {
							Oguinfos[] oguInfos = de.getOguinfos();
							int len = oguInfos != null ? oguInfos.length : 0;
							if (len > 0) {
								List<Oguinfos> temp = new ArrayList<Oguinfos>(Arrays.asList(oguInfos));
								int size = temp.size();
								for(int i = size -1; i >= 0; i--) {
									Oguinfos obj = temp.get(i);
									if (obj == null) {
										temp.remove(i);
									} else if (text != null && !(Boolean.TRUE.equals(isFuzzy) ? StringUtils.contains(obj.getDisplay_name(), text) : text.equals(obj.getDisplay_name()))) {
										temp.remove(i);
									} else if (ids.contains(obj.getGuid())) {
										temp.remove(i);
									} else {
										ids.add(obj.getGuid());
									}
								}
								if(temp != null && temp.size() > 0) {
									list.addAll(temp);
								}
							}
						}
					}
				}
				return list.toArray(new Oguinfos[0]);
			} catch (Exception e) {
				logger.error("执行Sql异常，请检查Sql语句！", e);
			} finally {
				HGHelper.close(rs, stmt, conn);
			}
			return new Oguinfos[0];
		} else {
			// The remote path receives every parameter unchanged, including those not consulted by
			// the local path above.
			return super.getBeanQueryOguByCondition(viewValue, viewCategory, 
				orgValues, orgCategory, 
				objValue, isFuzzy, isFirstPerson, 
				orgRank, userRank, 
				depth, listObjCategories, 
				extraAttributes);
		}
	}

}
