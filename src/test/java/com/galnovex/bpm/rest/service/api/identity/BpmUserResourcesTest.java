/*
 * Tests the user resources over the signed REST servlet. It covers create with an org given by
 * code, the code-exists check, login by code and password, update, list, query and delete, plus
 * batch save and its required-field errors. Class setup creates one org, whose id the tests
 * compare against the user's org field.
 */
package com.galnovex.bpm.rest.service.api.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users through the REST servlet: /identity/ext/users (code check, login check), /query/ext/users,
 * /batch/ext/users.
 */
public class BpmUserResourcesTest extends IdentityRestTestSupport {

	private static String orgId;

	@BeforeClass
	public static void startRest() throws Exception {
		start("rest10_user");
		orgId = call(POST, "/identity/ext/orgs", "{'code':'r10u_org','name':'org'}", 201).get("id").asText();
	}

	@Test
	public void createWithOrgCodeAndDefaultPasswordThenCheckQueryAndDelete() throws Exception {
		JsonNode user = call(POST, "/identity/ext/users", "{'code':'r10u_a','name':'A','orgCode':'r10u_org'}", 201);
		// The org code in the body is resolved to the id of the org created in class setup.
		assertEquals(orgId, user.get("org").asText());
		String userUrl = "/identity/ext/users/" + user.get("id").asText();

		// The code check answers 1 for an existing code and 0 for an unknown one.
		assertEquals(1, call(GET, "/identity/ext/users/usercodecheck/r10u_a", null, 200).asInt());
		assertEquals(0, call(GET, "/identity/ext/users/usercodecheck/r10u_none", null, 200).asInt());
		// the code is the initial password
		assertEquals(user.get("id").asText(), call(POST, "/identity/ext/users/usercode",
				"{'code':'r10u_a','password':'r10u_a'}", 200).get("id").asText());
		// A wrong password gets a 404 rather than the user.
		call(POST, "/identity/ext/users/usercode", "{'code':'r10u_a','password':'wrong'}", 404);

		assertEquals("A", call(GET, userUrl, null, 200).get("name").asText());
		// only the name and mail: stored
		call(PUT, userUrl, "{'name':'A2','mail':'a2@r10u'}", 200);
		JsonNode stored = call(GET, userUrl, null, 200);
		assertEquals("A2 a2@r10u", stored.get("name").asText() + " " + stored.get("mail").asText());
		assertEquals("r10u_a", call(GET, "/identity/ext/users?code=r10u_a", null, 200).get("data").get(0).get("code")
				.asText());
		// The query combines the org id with a name pattern; A% matches the renamed user A2,
		// giving one result.
		assertEquals(1, call(POST, "/query/ext/users", "{'org':'" + orgId + "','nameLike':'A%'}", 200).get("total")
				.asInt());

		call(DELETE, userUrl, null, 204);
		call(GET, userUrl, null, 404);
	}

	@Test
	public void batchAndRequiredFields() throws Exception {
		// Both items carry orgCode, password and salt. Index 1 checks that the second item also
		// got the resolved org id.
		JsonNode saved = call(POST, "/batch/ext/users", "{'reuqestBody':["
				+ "{'code':'r10u_b1','name':'B1','orgCode':'r10u_org','password':'p','salt':'s'},"
				+ "{'code':'r10u_b2','name':'B2','orgCode':'r10u_org','password':'p','salt':'s'}]}", 201);
		assertEquals(orgId, saved.get("responseBody").get(1).get("org").asText());
		// Repeating a code within one batch is refused with the user duplicate message.
		assertEquals("用户ID不能重复！", failure(POST, "/batch/ext/users",
				"{'reuqestBody':[{'code':'r10u_b3','name':'B3'},{'code':'r10u_b3','name':'B3'}]}"));

		// With neither org nor orgCode the create fails; contains is used because the message may
		// carry more than the org requirement text.
		String error = failure(POST, "/identity/ext/users", "{'code':'r10u_c','name':'C'}");
		assertTrue(error, error.contains("org、orgCode不能同时为空！"));
		// With an org but no name, the message names the name field.
		error = failure(POST, "/identity/ext/users", "{'code':'r10u_c','orgCode':'r10u_org'}");
		assertTrue(error, error.contains("用户name不能为空！"));
	}
}
