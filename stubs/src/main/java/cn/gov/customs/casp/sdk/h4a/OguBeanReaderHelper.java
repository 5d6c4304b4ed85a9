/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * The organisation (OGU) reader. Organisation ranks, types and classes are not kept in the local directory,
 * so orgRank, orgType and orgClass filter nothing; userRank compares each user's rank code.
 * Objects that several of the asked views hold are listed once (under the first view).
 */
package cn.gov.customs.casp.sdk.h4a;

import cn.gov.customs.casp.sdk.h4a.LocalDirectory.Group;
import cn.gov.customs.casp.sdk.h4a.LocalDirectory.Org;
import cn.gov.customs.casp.sdk.h4a.LocalDirectory.User;
import cn.gov.customs.casp.sdk.h4a.LocalDirectory.View;
import cn.gov.customs.casp.sdk.h4a.entity.ObjectsDetail;
import cn.gov.customs.casp.sdk.h4a.entity.OrganizationChildren;
import cn.gov.customs.casp.sdk.h4a.entity.OuView;
import cn.gov.customs.casp.sdk.h4a.entity.QueryOguByCondition;
import cn.gov.customs.casp.sdk.h4a.entity.RootDepartment;
import cn.gov.customs.casp.sdk.h4a.entity.UserIdentityInfos;
import cn.gov.customs.casp.sdk.h4a.entity.UsersInGroups;
import cn.gov.customs.casp.sdk.h4a.entity.ViewInfosByUser;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ListObjectCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ObjectStatusCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ViewCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.GroupCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetObjectsDetailCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetOrganizationChildrenCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetOuViewCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetRootDepartmentCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetUserIdentityInfosCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetUsersInGroupsCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderQueryOguByConditionCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.ObjectCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.OrganizationCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.UserCategory;
import cn.gov.customs.casp.sdk.h4a.passport.IOguBeanReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OguBeanReaderHelper implements IOguBeanReader, Serializable {

	private static final long serialVersionUID = 1L;

	private static final String ORGANIZATIONS = ListObjectCategories.Organizations.name().toUpperCase();
	private static final String USERS = ListObjectCategories.Users.name().toUpperCase();
	private static final String SIDELINE = ListObjectCategories.Sideline.name().toUpperCase();
	private static final String GROUPS = ListObjectCategories.Groups.name().toUpperCase();

	@Override
	public OuView[] getBeanOuView(String viewValues, ViewCategory viewCategory)
			throws IOguReaderGetOuViewCupaaFaultArgsFaultFaultMessage {
		LocalDirectory d = LocalDirectory.get(IOguReaderGetOuViewCupaaFaultArgsFaultFaultMessage::new);
		List<OuView> list = new ArrayList<OuView>();
		for (View v : d.views(viewValues, viewCategory)) {
			OuView o = new OuView();
			o.setView_guid(v.guid);
			o.setView_code(v.code);
			o.setDisplay_name(v.name);
			o.setTreeroot(v.roots.isEmpty() ? null : v.roots.get(0));
			list.add(o);
		}
		return list.toArray(new OuView[0]);
	}

	@Override
	public RootDepartment[] getBeanRootDepartment(String viewValue, ViewCategory viewCategory, String extraAttributes)
			throws IOguReaderGetRootDepartmentCupaaFaultArgsFaultFaultMessage {
		LocalDirectory d = LocalDirectory.get(IOguReaderGetRootDepartmentCupaaFaultArgsFaultFaultMessage::new);
		List<RootDepartment> list = new ArrayList<RootDepartment>();
		for (View v : d.views(viewValue, viewCategory)) {
			for (Org o : d.orgs(v.roots)) {
				RootDepartment r = new RootDepartment();
				r.setOrg_guid(o.guid);
				r.setDisplay_name(o.name);
				r.setOriginal_sort(o.code);
				r.setView_guid(v.guid);
				list.add(r);
			}
		}
		return list.toArray(new RootDepartment[0]);
	}

	@Override
	public OrganizationChildren[] getBeanOrganizationChildren(String viewValue, ViewCategory viewCategory,
			String orgValues, OrganizationCategory orgCategory, ListObjectCategories listObjCategories,
			ObjectStatusCategories objectStatusCategories, Integer orgDepth, String orgRank, String userRank,
			String orgType, Integer orgClass, String extraAttributes)
			throws IOguReaderGetOrganizationChildrenCupaaFaultArgsFaultFaultMessage {
		LocalDirectory d = LocalDirectory.get(IOguReaderGetOrganizationChildrenCupaaFaultArgsFaultFaultMessage::new);
		List<OrganizationChildren> list = children(d, viewValue, viewCategory, orgValues, orgCategory,
				objectStatusCategories, orgDepth == null ? 1 : orgDepth.intValue(), userRank);
		List<OrganizationChildren> result = new ArrayList<OrganizationChildren>();
		for (OrganizationChildren oc : list) {
			if (listObjCategories == null || listObjCategories == ListObjectCategories.All
					|| listObjCategories.name().equalsIgnoreCase(oc.getObjectclass())) {
				result.add(oc);
			}
		}
		return result.toArray(new OrganizationChildren[0]);
	}

	@Override
	public UsersInGroups[] getBeanUsersInGroups(String viewValue, ViewCategory viewCategory, String groupValues,
			GroupCategory groupCategory, String userRank, ObjectStatusCategories objectStatusCategories,
			String extraAttributes) throws IOguReaderGetUsersInGroupsCupaaFaultArgsFaultFaultMessage {
		LocalDirectory d = LocalDirectory.get(IOguReaderGetUsersInGroupsCupaaFaultArgsFaultFaultMessage::new);
		List<String> groups = groupCategory == null || groupCategory == GroupCategory.NONE ? null
				: LocalDirectory.values(groupValues);
		List<String> ranks = LocalDirectory.values(userRank);
		Set<String> seen = new HashSet<String>();
		List<UsersInGroups> list = new ArrayList<UsersInGroups>();
		for (View v : d.views(viewValue, viewCategory)) {
			for (Group g : d.groups) {
				Org org = d.org(g.org);
				if (!LocalDirectory.in(groups, g.guid) || org == null || !d.inView(v, org)) {
					continue;
				}
				for (String member : g.members) {
					User u = d.user(member);
					if (u == null || !LocalDirectory.status(u.status, objectStatusCategories)
							|| !LocalDirectory.in(ranks, u.rank) || !seen.add(g.guid + "/" + u.guid)) {
						continue;
					}
					UsersInGroups ug = new UsersInGroups();
					ug.setUser_guid(u.guid);
					ug.setDisplay_name(u.name);
					ug.setPerson_id(u.personId);
					ug.setParent_guid(g.guid);
					ug.setView_guid(v.guid);
					list.add(ug);
				}
			}
		}
		return list.toArray(new UsersInGroups[0]);
	}

	@Override
	public UserIdentityInfos[] getBeanUserIdentityInfos(String userValue, UserCategory userCategory)
			throws IOguReaderGetUserIdentityInfosCupaaFaultArgsFaultFaultMessage {
		LocalDirectory d = LocalDirectory.get(IOguReaderGetUserIdentityInfosCupaaFaultArgsFaultFaultMessage::new);
		List<UserIdentityInfos> list = new ArrayList<UserIdentityInfos>();
		for (User u : d.users(userValue, userCategory == null ? null : userCategory.name())) {
			List<String> orgs = new ArrayList<String>();
			orgs.add(u.org);
			orgs.addAll(u.sidelines);
			for (String org : orgs) {
				UserIdentityInfos info = new UserIdentityInfos();
				info.setUser_guid(u.guid);
				info.setDisplay_name(u.name);
				info.setParent_guid(org);
				list.add(info);
			}
		}
		return list.toArray(new UserIdentityInfos[0]);
	}

	@Override
	public ViewInfosByUser[] getBeanViewInfosByUser(String userValue, UserCategory userCategory,
			boolean includeSideline) {
		LocalDirectory d = LocalDirectory.get(IllegalStateException::new);
		List<User> users = d.users(userValue, userCategory == null ? null : userCategory.name());
		List<ViewInfosByUser> list = new ArrayList<ViewInfosByUser>();
		for (View v : d.views) {
			boolean holds = false;
			for (User u : users) {
				List<String> orgs = new ArrayList<String>();
				orgs.add(u.org);
				if (includeSideline) {
					orgs.addAll(u.sidelines);
				}
				for (Org o : d.orgs(orgs)) {
					holds = holds || d.inView(v, o);
				}
			}
			if (holds) {
				ViewInfosByUser vi = new ViewInfosByUser();
				vi.setView_guid(v.guid);
				vi.setView_code(v.code);
				vi.setDisplay_name(v.name);
				list.add(vi);
			}
		}
		return list.toArray(new ViewInfosByUser[0]);
	}

	/**
	 * Finds organisations, users and groups below the organisations (the views' roots when none is given) whose
	 * name or code is objValue (contains it when fuzzy); side posts are left out when only first persons are asked.
	 */
	public QueryOguByCondition[] getBeanQueryOguByCondition(String viewValue, ViewCategory viewCategory,
			String orgValues, OrganizationCategory orgCategory, String objValue, Boolean isFuzzy,
			Boolean isFirstPerson, String orgRank, String userRank, Integer depth,
			ListObjectCategories listObjCategories, String extraAttributes)
			throws IOguReaderQueryOguByConditionCupaaFaultArgsFaultFaultMessage {
		LocalDirectory d = LocalDirectory.get(IOguReaderQueryOguByConditionCupaaFaultArgsFaultFaultMessage::new);
		List<OrganizationChildren> found = children(d, viewValue, viewCategory, orgValues, orgCategory, null,
				depth == null ? 0 : depth.intValue(), userRank);
		String text = objValue == null ? "" : objValue.trim().toLowerCase();
		List<QueryOguByCondition> list = new ArrayList<QueryOguByCondition>();
		for (OrganizationChildren oc : found) {
			String name = oc.getDisplay_name() == null ? "" : oc.getDisplay_name().toLowerCase();
			String code = oc.getOriginal_sort() == null ? "" : oc.getOriginal_sort().toLowerCase();
			boolean match = text.isEmpty() || name.equals(text) || code.equals(text)
					|| (Boolean.TRUE.equals(isFuzzy) && (name.contains(text) || code.contains(text)));
			boolean listed = listObjCategories == null || listObjCategories == ListObjectCategories.All
					|| listObjCategories.name().equalsIgnoreCase(oc.getObjectclass());
			if (!match || !listed || (Boolean.TRUE.equals(isFirstPerson) && SIDELINE.equals(oc.getObjectclass()))) {
				continue;
			}
			QueryOguByCondition q = new QueryOguByCondition();
			q.setGuid(oc.getOrg_guid() != null ? oc.getOrg_guid()
					: oc.getGroup_guid() != null ? oc.getGroup_guid() : oc.getUser_guid());
			q.setObjectclass(oc.getObjectclass());
			q.setDisplay_name(oc.getDisplay_name());
			list.add(q);
		}
		return list.toArray(new QueryOguByCondition[0]);
	}

	/**
	 * Details of the users given by guid that are in the views and below the parent organisations (when given).
	 */
	public ObjectsDetail[] getBeanObjectsDetail(String viewValue, ViewCategory viewCategory, String objValues,
			ObjectCategory objCategory, String parentOrgValues, OrganizationCategory orgCategory,
			String extraAttributes) throws IOguReaderGetObjectsDetailCupaaFaultArgsFaultFaultMessage {
		LocalDirectory d = LocalDirectory.get(IOguReaderGetObjectsDetailCupaaFaultArgsFaultFaultMessage::new);
		List<String> guids = LocalDirectory.values(objValues);
		List<Org> parents = d.orgs(parentOrgValues, orgCategory == null ? null : orgCategory.name());
		List<View> views = d.views(viewValue, viewCategory);
		List<ObjectsDetail> list = new ArrayList<ObjectsDetail>();
		for (User u : d.users) {
			Org org = d.org(u.org);
			if (guids == null || !guids.contains(u.guid.toLowerCase()) || org == null || !d.under(org, parents)) {
				continue;
			}
			boolean inView = false;
			for (View v : views) {
				inView = inView || d.inView(v, org);
			}
			if (inView) {
				ObjectsDetail od = new ObjectsDetail();
				od.setUser_guid(u.guid);
				od.setDisplay_name(u.name);
				od.setOriginal_sort(u.code);
				od.setAll_path_name(d.path(u));
				list.add(od);
			}
		}
		return list.toArray(new ObjectsDetail[0]);
	}

	/**
	 * Every object (organisations, users, side posts, groups) below the parent organisations in the views,
	 * depth levels deep (0 or less: the whole subtree).
	 */
	private List<OrganizationChildren> children(LocalDirectory d, String viewValue, ViewCategory viewCategory,
			String orgValues, OrganizationCategory orgCategory, ObjectStatusCategories status, int depth,
			String userRank) {
		List<Org> parents = d.orgs(orgValues, orgCategory == null ? null : orgCategory.name());
		List<String> ranks = LocalDirectory.values(userRank);
		Set<String> seen = new HashSet<String>();
		List<OrganizationChildren> list = new ArrayList<OrganizationChildren>();
		for (View v : d.views(viewValue, viewCategory)) {
			for (Org p : parents != null ? parents : d.orgs(v.roots)) {
				if (d.inView(v, p)) {
					collect(d, v, p, depth, status, ranks, seen, list);
				}
			}
		}
		return list;
	}

	private void collect(LocalDirectory d, View v, Org parent, int depth, ObjectStatusCategories status,
			List<String> ranks, Set<String> seen, List<OrganizationChildren> list) {
		List<Org> children = d.children(parent);
		for (Org o : children) {
			if (LocalDirectory.status(o.status, status)) {
				OrganizationChildren oc = child(v, ORGANIZATIONS, parent, o.name, o.code);
				oc.setOrg_guid(o.guid);
				add(oc, o.guid, seen, list);
			}
		}
		for (User u : d.users) {
			boolean main = parent.guid.equalsIgnoreCase(u.org);
			boolean side = false;
			for (String s : u.sidelines) {
				side = side || parent.guid.equalsIgnoreCase(s);
			}
			if ((main || side) && LocalDirectory.status(u.status, status) && LocalDirectory.in(ranks, u.rank)) {
				OrganizationChildren oc = child(v, main ? USERS : SIDELINE, parent, u.name, u.code);
				oc.setUser_guid(u.guid);
				add(oc, u.guid, seen, list);
			}
		}
		for (Group g : d.groups) {
			if (parent.guid.equalsIgnoreCase(g.org)) {
				OrganizationChildren oc = child(v, GROUPS, parent, g.name, g.code);
				oc.setGroup_guid(g.guid);
				add(oc, g.guid, seen, list);
			}
		}
		if (depth != 1) {
			for (Org o : children) {
				collect(d, v, o, depth - 1, status, ranks, seen, list);
			}
		}
	}

	private static OrganizationChildren child(View v, String objectclass, Org parent, String name, String code) {
		OrganizationChildren oc = new OrganizationChildren();
		oc.setObjectclass(objectclass);
		oc.setDisplay_name(name);
		oc.setOriginal_sort(code);
		oc.setParent_guid(parent.guid);
		oc.setView_guid(v.guid);
		return oc;
	}

	private static void add(OrganizationChildren oc, String guid, Set<String> seen, List<OrganizationChildren> list) {
		if (seen.add(oc.getObjectclass() + "/" + oc.getParent_guid() + "/" + guid)) {
			list.add(oc);
		}
	}
}
