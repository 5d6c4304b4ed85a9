/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * This class holds that file (read once from the classpath) and the look-ups both readers share.
 */
package cn.gov.customs.casp.sdk.h4a;

import cn.gov.customs.casp.sdk.h4a.enumdefines.AccreditCategory;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ObjectStatusCategories;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ViewCategory;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

final class LocalDirectory {

	static final String RESOURCE = "/customs-h4a-directory.json";

	private static volatile LocalDirectory instance;

	static class View {
		public String guid;
		public String code;
		public String name;
		/** guids of the organisations the view starts from: the view holds them and everything below them */
		public List<String> roots = new ArrayList<String>();
	}

	static class Org {
		public String guid;
		public String code;
		public String name;
		public String parent;
		public String globalSort;
		public String customsCode;
		public String status = "Common";
	}

	static class User {
		public String guid;
		public String code;
		public String name;
		public String personId;
		public String org;
		public String globalSort;
		public String rank;
		public String status = "Common";
		/** organisations where the user holds a side post */
		public List<String> sidelines = new ArrayList<String>();
	}

	static class Group {
		public String guid;
		public String code;
		public String name;
		public String org;
		public List<String> members = new ArrayList<String>();
	}

	static class ViewApp {
		public String guid;
		public String name;
		public String view;
	}

	static class App {
		public String guid;
		public String code;
		public String name;
		public String description;
		public String sort;
		public String parentGuid;
		public String parentCode;
		public List<ViewApp> viewApps = new ArrayList<ViewApp>();
	}

	static class Role {
		public String guid;
		public String code;
		public String name;
		public String parent;
		public String viewApp;
		/** System or Application */
		public String category;
	}

	static class Grant {
		public String role;
		public String user;
		/** Original or Delegated */
		public String delegation = "Original";
	}

	public List<View> views = new ArrayList<View>();
	public List<Org> orgs = new ArrayList<Org>();
	public List<User> users = new ArrayList<User>();
	public List<Group> groups = new ArrayList<Group>();
	public List<App> applications = new ArrayList<App>();
	public List<Role> roles = new ArrayList<Role>();
	public List<Grant> grants = new ArrayList<Grant>();

	/**
	 * The directory; when the file cannot be read, the caller's fault is thrown (as the web service would).
	 */
	static <E extends Exception> LocalDirectory get(Function<String, E> fault) throws E {
		if (instance == null) {
			synchronized (LocalDirectory.class) {
				if (instance == null) {
					InputStream in = LocalDirectory.class.getResourceAsStream(RESOURCE);
					if (in == null) {
						throw fault.apply("customs H4A directory not found on the classpath: " + RESOURCE);
					}
					try {
						instance = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
								.readValue(in, LocalDirectory.class);
					} catch (IOException e) {
						E ex = fault.apply("customs H4A directory cannot be read: " + e.getMessage());
						ex.initCause(e);
						throw ex;
					} finally {
						try {
							in.close();
						} catch (IOException e) {
							// nothing left to do
						}
					}
				}
			}
		}
		return instance;
	}

	// ---- values -------------------------------------------------------------------------------------------

	/** A comma separated value as a list of trimmed lower-case items, or null when blank (no filter). */
	static List<String> values(String csv) {
		if (csv == null || csv.trim().isEmpty()) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (String s : csv.split(",")) {
			if (!s.trim().isEmpty()) {
				list.add(s.trim().toLowerCase());
			}
		}
		return list.isEmpty() ? null : list;
	}

	/** Whether s is one of the values; null values let everything pass. */
	static boolean in(List<String> values, String s) {
		return values == null || (s != null && values.contains(s.toLowerCase()));
	}

	/** Application, view or role filter: None lets everything pass; Code and Level compare the code. */
	static boolean accredit(AccreditCategory category, List<String> values, String guid, String code) {
		if (category == null || category == AccreditCategory.None) {
			return true;
		}
		return in(values, category == AccreditCategory.Guid ? guid : code);
	}

	/** None and All let every status pass. */
	static boolean status(String status, ObjectStatusCategories category) {
		return category == null || category == ObjectStatusCategories.None || category == ObjectStatusCategories.All
				|| category.name().equalsIgnoreCase(status);
	}

	// ---- views ---------------------------------------------------------------------------------------------

	List<View> views(String values, ViewCategory category) {
		List<String> vs = values(values);
		List<View> list = new ArrayList<View>();
		for (View v : views) {
			if (category == null || category == ViewCategory.None
					|| in(vs, category == ViewCategory.ViewGuid ? v.guid : v.code)) {
				list.add(v);
			}
		}
		return list;
	}

	View view(String guid) {
		for (View v : views) {
			if (v.guid.equalsIgnoreCase(guid)) {
				return v;
			}
		}
		return null;
	}

	/** Whether the organisation is in the view (one of its roots or below one). */
	boolean inView(View view, Org org) {
		for (String root : view.roots) {
			if (under(org, org(root))) {
				return true;
			}
		}
		return false;
	}

	// ---- organisations ---------------------------------------------------------------------------------

	Org org(String guid) {
		if (guid == null) {
			return null;
		}
		for (Org o : orgs) {
			if (o.guid.equalsIgnoreCase(guid)) {
				return o;
			}
		}
		return null;
	}

	List<Org> orgs(List<String> guids) {
		List<Org> list = new ArrayList<Org>();
		for (String guid : guids) {
			Org o = org(guid);
			if (o != null) {
				list.add(o);
			}
		}
		return list;
	}

	/**
	 * Organisations given by value and category name (the ogu and accredit OrganizationCategory share their names);
	 * null when no organisation is given (category NONE or a blank value).
	 */
	List<Org> orgs(String values, String category) {
		List<String> vs = values(values);
		if (category == null || "NONE".equals(category) || vs == null) {
			return null;
		}
		List<Org> list = new ArrayList<Org>();
		for (Org o : orgs) {
			String key;
			if ("ORG_ORIGINAL_SORT".equals(category)) {
				key = o.code;
			} else if ("ORG_ALL_PATH_NAME".equals(category)) {
				key = path(o);
			} else if ("ORG_GLOBAL_SORT".equals(category)) {
				key = o.globalSort;
			} else if ("ORG_CUSTOMS_CODE".equals(category)) {
				key = o.customsCode;
			} else {
				key = o.guid;
			}
			if (in(vs, key)) {
				list.add(o);
			}
		}
		return list;
	}

	List<Org> children(Org parent) {
		List<Org> list = new ArrayList<Org>();
		for (Org o : orgs) {
			if (parent.guid.equalsIgnoreCase(o.parent)) {
				list.add(o);
			}
		}
		return list;
	}

	/** Whether org is the ancestor or below it. */
	boolean under(Org org, Org ancestor) {
		for (Org o = org; o != null && ancestor != null; o = org(o.parent)) {
			if (o.guid.equalsIgnoreCase(ancestor.guid)) {
				return true;
			}
		}
		return false;
	}

	/** Whether org is one of the organisations or below one; null organisations let everything pass. */
	boolean under(Org org, List<Org> ancestors) {
		if (ancestors == null) {
			return true;
		}
		for (Org a : ancestors) {
			if (under(org, a)) {
				return true;
			}
		}
		return false;
	}

	/** The names from the root down to the organisation, joined by backslashes. */
	String path(Org org) {
		Org parent = org(org.parent);
		return parent == null ? org.name : path(parent) + "\\" + org.name;
	}

	// ---- users -----------------------------------------------------------------------------------------

	User user(String guid) {
		for (User u : users) {
			if (u.guid.equalsIgnoreCase(guid)) {
				return u;
			}
		}
		return null;
	}

	/**
	 * Users given by value and category name (the ogu and accredit UserCategory share their names); every user
	 * when none is given (category NONE or a blank value). A user's identity is its guid here.
	 */
	List<User> users(String values, String category) {
		List<String> vs = values(values);
		List<User> list = new ArrayList<User>();
		for (User u : users) {
			String key;
			if ("USER_ORIGINAL_SORT".equals(category)) {
				key = u.code;
			} else if ("USER_ALL_PATH_NAME".equals(category)) {
				key = path(u);
			} else if ("USER_GLOBAL_SORT".equals(category)) {
				key = u.globalSort;
			} else {
				key = u.guid;
			}
			if (category == null || "NONE".equals(category) || in(vs, key)) {
				list.add(u);
			}
		}
		return list;
	}

	/** The user's organisation path and its name, joined by a backslash. */
	String path(User user) {
		Org org = org(user.org);
		return org == null ? user.name : path(org) + "\\" + user.name;
	}

	// ---- applications and roles ------------------------------------------------------------------------

	App appOf(ViewApp viewApp) {
		for (App a : applications) {
			if (a.viewApps.contains(viewApp)) {
				return a;
			}
		}
		return null;
	}

	ViewApp viewApp(String guid) {
		for (App a : applications) {
			for (ViewApp va : a.viewApps) {
				if (va.guid.equalsIgnoreCase(guid)) {
					return va;
				}
			}
		}
		return null;
	}

	Role role(String guid) {
		for (Role r : roles) {
			if (r.guid.equalsIgnoreCase(guid)) {
				return r;
			}
		}
		return null;
	}
}
