/*
 * Exercises the org resources over the signed REST servlet: single create, update, get, list and
 * query, then delete, plus batch saving and required-field checks. Child orgs name their parent by
 * code, and the resource resolves that code to the parent's id.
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
 * Orgs through the REST servlet: /identity/ext/orgs, /query/ext/orgs, /batch/ext/orgs.
 */
public class BpmOrgResourcesTest extends IdentityRestTestSupport {

	@BeforeClass
	public static void startRest() throws Exception {
		start("rest10_org");
	}

	@Test
	public void createUnderParentCodeUpdateQueryAndDelete() throws Exception {
		JsonNode parent = call(POST, "/identity/ext/orgs", "{'code':'r10o_p','name':'parent'}", 201);
		JsonNode child = call(POST, "/identity/ext/orgs", "{'code':'r10o_c','name':'child','parentCode':'r10o_p'}", 201);
		// The child was posted with parentCode only, yet its parent field holds the parent's
		// generated id.
		assertEquals(parent.get("id").asText(), child.get("parent").asText());
		String childUrl = "/identity/ext/orgs/" + child.get("id").asText();

		// A PUT with only the name returns the renamed org, and the GET shows the change was
		// stored.
		assertEquals("renamed", call(PUT, childUrl, "{'name':'renamed'}", 200).get("name").asText());
		assertEquals("renamed", call(GET, childUrl, null, 200).get("name").asText());
		// only enable: stored
		call(PUT, childUrl, "{'enable':true}", 200);
		assertTrue(call(GET, childUrl, null, 200).get("enable").asBoolean());
		JsonNode found = call(GET, "/identity/ext/orgs?code=r10o_c", null, 200);
		assertEquals(1, found.get("total").asInt());
		// The POST query filters on the parent id, so the child comes back as its first row.
		found = call(POST, "/query/ext/orgs", "{'parent':'" + parent.get("id").asText() + "'}", 200);
		assertEquals("r10o_c", found.get("data").get(0).get("code").asText());

		call(DELETE, childUrl, null, 204);
		call(GET, childUrl, null, 404);
	}

	@Test
	public void batchRefusesDuplicateCodes() throws Exception {
		// A batch of two distinct codes saves both and echoes them in responseBody.
		JsonNode saved = call(POST, "/batch/ext/orgs",
				"{'reuqestBody':[{'code':'r10o_b1','name':'b1'},{'code':'r10o_b2','name':'b2'}]}",
				201);
		assertEquals(2, saved.get("responseBody").size());
		// Two items sharing one code in a single batch fail the whole request with the expected
		// 500 message.
		assertEquals("组织Id不能重复！", failure(POST, "/batch/ext/orgs",
				"{'reuqestBody':[{'code':'r10o_b3','name':'b3'},{'code':'r10o_b3','name':'b3 again'}]}"));
		// already stored
		String error = failure(POST, "/batch/ext/orgs", "{'reuqestBody':[{'code':'r10o_b1','name':'b1'}]}");
		// The message for a code already stored names that code.
		assertTrue(error, error.contains("r10o_b1"));
	}

	@Test
	public void missingCodeIsRefused() throws Exception {
		// A body with only a name fails with the resource's general save error, not a
		// field-specific one.
		assertEquals("保存组织时出错了", failure(POST, "/identity/ext/orgs", "{'name':'no code'}"));
	}
}
