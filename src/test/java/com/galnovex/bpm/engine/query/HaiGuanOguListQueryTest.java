/*
 * Checks the customs list queries over the organisation directory: a user's views, root
 * organisations, child organisations of a root within a view, and users found by organisation,
 * role or group. Each test calls ListQueryUtil.getQuery and loadDatas with a conditions map built
 * by the helper imported from HaiGuanAccreditListQueryTest, then checks totalCount and fields of
 * the content nodes. For the user query, the kind of lookup travels in the map as queryType
 * instead of through a setter.
 */
package com.galnovex.bpm.engine.query;

import static com.galnovex.bpm.engine.query.HaiGuanAccreditListQueryTest.USER_CHEN;
import static com.galnovex.bpm.engine.query.HaiGuanAccreditListQueryTest.USER_LIU;
import static com.galnovex.bpm.engine.query.HaiGuanAccreditListQueryTest.conditions;
import static com.galnovex.bpm.engine.query.HaiGuanAccreditListQueryTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.service.util.ListQueryUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The customs list queries over the organisation directory (views, root and child organisations, users in an
 * organisation, a role or a group), taken through ListQueryUtil.
 */
public class HaiGuanOguListQueryTest {

	/**
	 * Pks of an organisation used as a root, a child organisation and a user group from the seeded
	 * directory.
	 */
	private static final String ORG_HGZS = "0a000000-0000-4000-8000-000000000000";
	private static final String ORG_TGC = "0a000000-0000-4000-8000-000000000201";
	private static final String GROUP_TGZB = "0c000000-0000-4000-8000-000000000002";

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
	}

	@Test
	public void viewsOfAUserArePagedAndSearched() {
		// A page size of one over USER_LIU's two views returns the first view only, while
		// totalCount still reports both.
		ObjectNode page = ListQueryUtil.getQuery(QueryKey.viewQuery).loadDatas(0, 1, null, conditions("userValue", USER_LIU));
		assertEquals(2, page.get("totalCount").asInt());
		JsonNode view = page.get("content").get(0);
		assertEquals("HGZS_XZ", view.get("code").asText());
		// the view's own properties stay on the node (the configurator reads view_code)
		assertEquals("HGZS_XZ", view.get("view_code").asText());
		assertEquals("haiguan_view", view.get("type").asText());

		// Search text within the same user's views leaves only HGZS_YW.
		ObjectNode found = ListQueryUtil.getQuery(QueryKey.viewQuery).loadDatas(0, 10, "通关", conditions("userValue", USER_LIU));
		assertEquals("HGZS_YW", values(found, "code"));
	}

	@Test
	public void rootOrganisationsOfTheViews() {
		// queryPart root asks for root organisations; the first page of one holds code 000000 out
		// of two.
		ObjectNode page = ListQueryUtil.getQuery(QueryKey.orgQuery).loadDatas(0, 1, null, conditions("queryPart", "root"));
		assertEquals(2, page.get("totalCount").asInt());
		assertEquals("000000", values(page, "code"));
		assertEquals("haiguan_rootDepartment", page.get("content").get(0).get("type").asText());

		// The two-argument form searches without paging and leaves the root with code 000200.
		ObjectNode found = ListQueryUtil.getQuery(QueryKey.orgQuery).loadDatas("监管", conditions("queryPart", "root"));
		assertEquals("000200", values(found, "code"));
	}

	@Test
	public void childrenOfAnOrganisation() {
		// rootOrgValue is the parent's pk and viewValue the view code; the isParent flag comes
		// back on each child node, as checked below.
		ObjectNode children = ListQueryUtil.getQuery(QueryKey.orgQuery).loadDatas(0, 10, null,
				conditions("rootOrgValue", ORG_HGZS, "viewValue", "HGZS_XZ", "OrgNodeProperty_isParent", true));
		assertEquals(2, children.get("totalCount").asInt());
		assertEquals("000100,000200", values(children, "code"));
		JsonNode org = children.get("content").get(0);
		assertEquals("organization", org.get("nodeType").asText());
		// pId points each child back to the parent pk passed as rootOrgValue.
		assertEquals(ORG_HGZS, org.get("pId").asText());
		assertTrue(org.get("isParent").asBoolean());

		// Search text within the same parent and view narrows the children to 000100.
		ObjectNode found = ListQueryUtil.getQuery(QueryKey.orgQuery).loadDatas(0, 10, "办公",
				conditions("rootOrgValue", ORG_HGZS, "viewValue", "HGZS_XZ"));
		assertEquals("000100", values(found, "code"));
	}

	@Test
	public void usersInAnOrganisationLeaveOutTheLogicallyDeleted() {
		// queryType selects the lookup and listObjectCategory asks for users; page 1 of size 1
		// holds HG0005, and totalCount of 2 is the count the test expects under its name.
		ObjectNode page = ListQueryUtil.getQuery(QueryKey.userQuery).loadDatas(1, 1, null, conditions("queryType",
				"getUserInOrg", "rootOrgValue", ORG_TGC, "listObjectCategory", BpmQueryCategory.HGListObjectCategory.Users));
		assertEquals(2, page.get("totalCount").asInt());
		assertEquals("HG0005", values(page, "code"));
		assertEquals("user", page.get("content").get(0).get("nodeType").asText());
	}

	@Test
	public void usersInARole() {
		// roleValue takes the role code, not its pk.
		ObjectNode page = ListQueryUtil.getQuery(QueryKey.userQuery).loadDatas(0, 1, null,
				conditions("queryType", "getUserInRole", "roleValue", "CLEAR_OFFICER"));
		assertEquals(2, page.get("totalCount").asInt());
		assertEquals("HG0004", values(page, "code"));

		// Search text among the role's users leaves only USER_CHEN.
		ObjectNode found = ListQueryUtil.getQuery(QueryKey.userQuery).loadDatas("陈",
				conditions("queryType", "getUserInRole", "roleValue", "CLEAR_OFFICER"));
		assertEquals(USER_CHEN, values(found, "pk"));
	}

	@Test
	public void usersInAGroup() {
		// userGroupValue takes the group's pk; the single node of page 1 with size 1 is USER_CHEN.
		ObjectNode page = ListQueryUtil.getQuery(QueryKey.userQuery).loadDatas(1, 1, null,
				conditions("queryType", "getUserInGroup", "userGroupValue", GROUP_TGZB));
		assertEquals(2, page.get("totalCount").asInt());
		assertEquals(USER_CHEN, values(page, "pk"));

		// Searching the same group leaves USER_LIU.
		ObjectNode found = ListQueryUtil.getQuery(QueryKey.userQuery).loadDatas("刘",
				conditions("queryType", "getUserInGroup", "userGroupValue", GROUP_TGZB));
		assertEquals(USER_LIU, values(found, "pk"));
	}
}
