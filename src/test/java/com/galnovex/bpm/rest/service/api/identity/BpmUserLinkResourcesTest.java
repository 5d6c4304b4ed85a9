/*
 * Tests user links, which tie a user to an org or a group, over the signed REST servlet. Class
 * setup creates an org, a user placed in it by code, and two groups, and keeps their generated ids
 * in static fields for both tests. Links can be posted by codes or by ids, and the resource
 * resolves codes to ids. The tests check that duplicates are refused, both in a single create and
 * inside batches.
 */
package com.galnovex.bpm.rest.service.api.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * User links through the REST servlet: /identity/ext/userlinks, /query/ext/userlinks[/{type}],
 * /batch/ext/userlinks.
 */
public class BpmUserLinkResourcesTest extends IdentityRestTestSupport {

	/**
	 * Ids generated during class setup; both tests compare response target ids against them.
	 */
	private static String orgId, userId, groupId, group2Id;

	@BeforeClass
	public static void startRest() throws Exception {
		start("rest10_link");
		// The org is created first because the user is posted with this org's code.
		orgId = call(POST, "/identity/ext/orgs", "{'code':'r10l_org','name':'org'}", 201).get("id").asText();
		userId = call(POST, "/identity/ext/users", "{'code':'r10l_u','name':'U','orgCode':'r10l_org'}", 201).get("id")
				.asText();
		groupId = call(POST, "/identity/ext/usergroups", "{'code':'r10l_g1','name':'G1'}", 201).get("id").asText();
		group2Id = call(POST, "/identity/ext/usergroups", "{'code':'r10l_g2','name':'G2'}", 201).get("id").asText();
	}

	@Test
	public void createByCodesQueryByTypeAndDelete() throws Exception {
		// Posted with codes only; the response carries the group's id, resolved from targetCode.
		JsonNode link = call(POST, "/identity/ext/userlinks",
				"{'userCode':'r10l_u','type':'UserGroup','targetCode':'r10l_g1','enable':true}", 201);
		assertEquals(groupId, link.get("targetId").asText());
		// The same link is given by ids, with the type in lower case, and is refused as existing;
		// the lower-case type also matches in the GET filter below.
		assertEquals("此用户关联关系已存在", failure(POST, "/identity/ext/userlinks",
				"{'userId':'" + userId + "','type':'usergroup','targetId':'" + groupId + "'}"));

		// the user's org link was made when the user was created
		JsonNode found = call(POST, "/query/ext/userlinks/org", "{'userId':'" + userId + "'}", 200);
		assertEquals(1, found.get("total").asInt());
		assertEquals(orgId, found.get("data").get(0).get("targetId").asText());
		// The GET list filters on user, type and target at once, and only the link made above
		// matches.
		found = call(GET, "/identity/ext/userlinks?userId=" + userId + "&type=usergroup&targetId=" + groupId, null, 200);
		assertEquals(1, found.get("total").asInt());
		assertEquals(link.get("id").asText(), found.get("data").get(0).get("id").asText());

		String linkUrl = "/identity/ext/userlinks/" + link.get("id").asText();
		call(DELETE, linkUrl, null, 204);
		call(GET, linkUrl, null, 404);
	}

	@Test
	public void batchRefusesDuplicates() throws Exception {
		// One item that adds the user to the second group by code; each batch below reuses it.
		String g2 = "{'userId':'" + userId + "','type':'usergroup','targetCode':'r10l_g2'}";
		// Two identical items in one batch fail with the existing-link text. Nothing is saved,
		// because the next batch with a single copy succeeds.
		String error = failure(POST, "/batch/ext/userlinks", "{'reuqestBody':[" + g2 + "," + g2 + "]}");
		assertTrue(error, error.endsWith("已存在"));
		JsonNode saved = call(POST, "/batch/ext/userlinks", "{'reuqestBody':[" + g2 + "]}", 201);
		assertEquals(group2Id, saved.get("responseBody").get(0).get("targetId").asText());
		// Posting the item again after it was saved fails, and the message names the group id
		// resolved from the code.
		error = failure(POST, "/batch/ext/userlinks", "{'reuqestBody':[" + g2 + "]}");
		assertTrue(error, error.contains(group2Id));
	}
}
