/*
 * Runs one post through create, get, name update, list by code and delete over the signed REST
 * servlet, and checks that saving without a code fails. Each step uses the id from the create
 * response.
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
 * Posts through the REST servlet: /identity/ext/posts.
 */
public class BpmPostResourcesTest extends IdentityRestTestSupport {

	@BeforeClass
	public static void startRest() throws Exception {
		start("rest10_post");
	}

	@Test
	public void createGetUpdateQueryAndDelete() throws Exception {
		JsonNode post = call(POST, "/identity/ext/posts", "{'code':'r10p_a','name':'A'}", 201);
		String postUrl = "/identity/ext/posts/" + post.get("id").asText();
		assertEquals("r10p_a", call(GET, postUrl, null, 200).get("code").asText());
		// The update's own response is not checked; the GET after it shows the new name was
		// stored.
		call(PUT, postUrl, "{'name':'A2'}", 200);
		assertEquals("A2", call(GET, postUrl, null, 200).get("name").asText());
		JsonNode found = call(GET, "/identity/ext/posts?code=r10p_a", null, 200);
		assertEquals(1, found.get("total").asInt());
		// The list result reflects the update, so list and single reads see the same stored
		// record.
		assertEquals("A2", found.get("data").get(0).get("name").asText());

		call(DELETE, postUrl, null, 204);
		call(GET, postUrl, null, 404);
	}

	@Test
	public void missingCodeIsRefused() throws Exception {
		// A body that lacks the code is refused with the post save error message.
		assertEquals("保存岗位时出错了", failure(POST, "/identity/ext/posts", "{'name':'no code'}"));
	}
}
