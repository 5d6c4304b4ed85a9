/*
 * Takes user groups through create, get, updates, list, batch save, query by code pattern and
 * delete over the signed REST servlet. It also checks that the name is required. The batch codes
 * share a prefix, so one LIKE query counts exactly those two groups.
 */
package com.galnovex.bpm.rest.service.api.identity;

import static org.junit.Assert.assertEquals;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * User groups through the REST servlet: /identity/ext/usergroups, /query/ext/usergroups, /batch/ext/usergroups.
 */
public class BpmUserGroupResourcesTest extends IdentityRestTestSupport {

	@BeforeClass
	public static void startRest() throws Exception {
		start("rest10_group");
	}

	@Test
	public void createGetUpdateQueryBatchAndDelete() throws Exception {
		JsonNode group = call(POST, "/identity/ext/usergroups", "{'code':'r10g_a','name':'A','enable':true}", 201);
		String groupUrl = "/identity/ext/usergroups/" + group.get("id").asText();
		assertEquals("r10g_a", call(GET, groupUrl, null, 200).get("code").asText());
		// This update changes the name and disables the group; only the name is read back.
		call(PUT, groupUrl, "{'name':'A2','enable':false}", 200);
		assertEquals("A2", call(GET, groupUrl, null, 200).get("name").asText());
		// only the name and memo: stored
		call(PUT, groupUrl, "{'name':'A3','memo':'m3'}", 200);
		JsonNode stored = call(GET, groupUrl, null, 200);
		// Name and memo are joined so that one assertion checks both stored values.
		assertEquals("A3 m3", stored.get("name").asText() + " " + stored.get("memo").asText());
		assertEquals(1, call(GET, "/identity/ext/usergroups?code=r10g_a", null, 200).get("total").asInt());

		call(POST, "/batch/ext/usergroups", "{'reuqestBody':[{'code':'r10g_b1','name':'B1'},{'code':'r10g_b2','name':'B2'}]}",
				201);
		// codeLike takes a SQL-style pattern: r10g_b% matches the two batch codes but not r10g_a.
		assertEquals(2, call(POST, "/query/ext/usergroups", "{'codeLike':'r10g_b%'}", 200).get("total").asInt());
		// Repeating a code inside one batch fails with the group duplicate message.
		assertEquals("用户组Id不能重复！", failure(POST, "/batch/ext/usergroups",
				"{'reuqestBody':[{'code':'r10g_b3','name':'B3'},{'code':'r10g_b3','name':'B3'}]}"));

		call(DELETE, groupUrl, null, 204);
		call(GET, groupUrl, null, 404);
	}

	@Test
	public void missingNameIsRefused() throws Exception {
		// A body with only a code is refused, so the name is a required field.
		assertEquals("保存用户组时出错了", failure(POST, "/identity/ext/usergroups", "{'code':'r10g_c'}"));
	}
}
