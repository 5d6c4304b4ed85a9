/*
 * Checks the customs list queries over the accredit directory against the directory data that
 * BpmTestHome.start() brings up. Each test fetches a query through ListQueryUtil.getQuery and
 * calls loadDatas with page arguments, an optional search text and a conditions map. It then reads
 * totalCount and the content array of the returned JSON. Some tests instead cast to RoleListQuery
 * and set the conditions through its fluent setters. The static conditions and values helpers and
 * the user GUIDs are also imported by HaiGuanOguListQueryTest, so changing their signatures
 * affects both classes.
 */
package com.galnovex.bpm.engine.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.engine.command.haiguan.HaiGuanCommandInvoker;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.service.util.ListQueryUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The customs list queries over the accredit directory (applications, view-applications, roles, roles of a user),
 * taken through ListQueryUtil from the list queries that BpmHaiGuanConfigurator registers in the engine.
 */
public class HaiGuanAccreditListQueryTest {

	/**
	 * User GUIDs from the seeded directory, package-visible so the organisation test can import
	 * them.
	 */
	static final String USER_WANG = "0b000000-0000-4000-8000-000000000003";
	static final String USER_LIU = "0b000000-0000-4000-8000-000000000004";
	static final String USER_CHEN = "0b000000-0000-4000-8000-000000000005";

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
	}

	/**
	 * Builds a map from alternating key/value arguments, e.g. conditions("a", 1, "b", 2) gives
	 * {a=1, b=2}. No arguments give an empty map. A repeated key keeps its last value. An odd
	 * count throws ArrayIndexOutOfBoundsException at keyValues[i + 1], and a non-String key throws
	 * ClassCastException.
	 */
	static Map<String, Object> conditions(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** the field of the result's nodes, comma separated */
	static String values(ObjectNode result, String field) {
		StringBuilder sb = new StringBuilder();
		// Separator goes only between items, so one node gives "x" and an empty content array
		// gives "". A node without the field makes node.get return null and the call fails.
		for (JsonNode node : result.get("content")) {
			sb.append(sb.length() > 0 ? "," : "").append(node.get(field).asText());
		}
		return sb.toString();
	}

	@Test
	public void theConfiguratorIsInstalled() {
		// The engine configuration's registered list queries are keyed by the QueryKey constant's
		// name().
		BpmEngineConfiguration engine = BpmServiceUtils.getBpmEngineConfiguration();
		Map<String, IListQuery> queries = engine.getListQueries();
		assertTrue(queries.get(QueryKey.viewQuery.name()) instanceof ViewListQuery);
		assertTrue(queries.get(QueryKey.appQuery.name()) instanceof AppListQuery);
		assertTrue(queries.get(QueryKey.viewAppQuery.name()) instanceof ViewAppListQuery);
		assertTrue(queries.get(QueryKey.orgQuery.name()) instanceof OrgListQuery);
		assertTrue(queries.get(QueryKey.roleQuery.name()) instanceof RoleListQuery);
		assertTrue(queries.get(QueryKey.userQuery.name()) instanceof UserListQuery);
		assertTrue(engine.getCommandInvoker() instanceof HaiGuanCommandInvoker);
		// engine commands run through the customs invoker
		assertEquals(0, engine.getRepositoryService().createProcessDefinitionQuery().processDefinitionKey("hg-none").count());
	}

	@Test
	public void applicationsOfAUserCarryTheirViewApplications() {
		// userValue restricts the applications to that user's. The two isParent flags come back as
		// isParent on the application nodes and on their view-application children, as asserted
		// below.
		Map<String, Object> conditions = conditions("userValue", USER_CHEN, "NodeProperty_isParent", true,
				"ViewApplication_NodeProperty_isParent", false);
		// With a page size of one, totalCount still counts every matching application (two), while
		// content holds only the single node of the page asked for.
		ObjectNode page = ListQueryUtil.getQuery(QueryKey.appQuery).loadDatas(1, 1, null, conditions);
		assertEquals(2, page.get("totalCount").asInt());
		JsonNode app = page.get("content").get(0);
		assertEquals("0d000000-0000-4000-8000-000000000002", app.get("pk").asText());
		assertEquals("通关作业系统", app.get("name").asText());
		assertEquals("haiguan_application", app.get("type").asText());
		assertTrue(app.get("isParent").asBoolean());
		JsonNode child = app.get("children").get(0);
		assertEquals("TGZY", child.get("appCode").asText());
		assertEquals("0e000000-0000-4000-8000-000000000021", child.get("pk").asText());
		assertEquals(false, child.get("isParent").asBoolean());

		// The search text narrows the applications to one, but that application still carries both
		// of its view-applications as children.
		ObjectNode found = ListQueryUtil.getQuery(QueryKey.appQuery).loadDatas(0, 10, "流程", conditions("userValue", USER_WANG));
		assertEquals(1, found.get("totalCount").asInt());
		assertEquals(2, found.get("content").get(0).get("children").size());
	}

	@Test
	public void viewApplicationsArePagedAndFilteredByApplication() {
		// Null conditions are accepted and match all three view-applications; a page size of 2
		// returns the first two, both with code BPM.
		ObjectNode page = ListQueryUtil.getQuery(QueryKey.viewAppQuery).loadDatas(0, 2, null, null);
		assertEquals(3, page.get("totalCount").asInt());
		assertEquals("BPM,BPM", values(page, "code"));

		// appValue takes an application code (TGZY), not a pk, and leaves a single
		// view-application.
		ObjectNode ofApp = ListQueryUtil.getQuery(QueryKey.viewAppQuery).loadDatas(0, 10, null, conditions("appValue", "TGZY"));
		assertEquals("0e000000-0000-4000-8000-000000000021", values(ofApp, "pk"));

		ObjectNode found = ListQueryUtil.getQuery(QueryKey.viewAppQuery).loadDatas(0, 10, "通关", null);
		assertEquals("TGZY", values(found, "code"));
	}

	@Test
	public void rolesOfAnApplicationArePagedAndSearched() {
		// Three roles belong to BPM; the first page of two holds superadmin and DEPT_LEADER in
		// that order, and each role node carries its application code as appValue.
		ObjectNode page = ListQueryUtil.getQuery(QueryKey.roleQuery).loadDatas(0, 2, null, conditions("appValue", "BPM"));
		assertEquals(3, page.get("totalCount").asInt());
		assertEquals("superadmin,DEPT_LEADER", values(page, "code"));
		assertEquals("BPM", page.get("content").get(0).get("appValue").asText());

		// The two-argument loadDatas takes search text and conditions without page arguments; here
		// it leaves only BIZ_APPROVER.
		ObjectNode found = ListQueryUtil.getQuery(QueryKey.roleQuery).loadDatas("审", conditions("appValue", "BPM"));
		assertEquals("BIZ_APPROVER", values(found, "code"));
	}

	@Test
	public void rolesOfAUserFollowTheDelegationAsked() {
		// Casting gives access to RoleListQuery's fluent setters; setQueryType switches the query
		// to the roles held by one user.
		RoleListQuery query = (RoleListQuery) ListQueryUtil.getQuery(QueryKey.roleQuery);
		query.setQueryType("getRolesInUser").rolesInUser_setUserValue(USER_WANG)
				.rolesInUser_setUserValueCategory(BpmQueryCategory.HGUserCategory.UserGuid);
		// Both arguments are null because the user and category were already set on the query
		// object itself.
		assertEquals("DEPT_LEADER,BIZ_APPROVER", values(query.loadDatas(null, null), "code"));

		// A second getQuery is needed, since the first query object still holds USER_WANG; with
		// the Original delegation category, USER_CHEN yields only CLEAR_OFFICER.
		RoleListQuery original = (RoleListQuery) ListQueryUtil.getQuery(QueryKey.roleQuery);
		original.setQueryType("getRolesInUser").rolesInUser_setUserValue(USER_CHEN)
				.rolesInUser_setDelegationCategory(BpmQueryCategory.HGDelegationCategory.Original);
		assertEquals("CLEAR_OFFICER", values(original.loadDatas(null, null), "code"));
	}

	@Test
	public void eachGetQueryIsAFreshQuery() {
		RoleListQuery used = (RoleListQuery) ListQueryUtil.getQuery(QueryKey.roleQuery);
		// The setters modify this instance only.
		used.setQueryType("getRolesInUser").rolesInUser_setUserValue(USER_WANG);
		IListQuery fresh = ListQueryUtil.getQuery(QueryKey.roleQuery);
		assertNotSame(used, fresh);
		// The fresh query is not the engine's registered instance either, so setting conditions on
		// a fetched query leaves the registered one unchanged.
		assertNotSame(BpmServiceUtils.getBpmEngineConfiguration().getListQueries().get(QueryKey.roleQuery.name()), fresh);
		// the fresh query keeps none of the other's conditions: all four roles, not the user's two
		assertEquals(4, fresh.loadDatas(null, conditions()).get("totalCount").asInt());
		// For modelQuery, getQuery returns null in this setup rather than throwing.
		assertNull(ListQueryUtil.getQuery(QueryKey.modelQuery));
	}
}
