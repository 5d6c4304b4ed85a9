/*
 * Runs one agent through its whole REST life: create, read, partial update, list and query
 * filtered by owner and enabled flag, sort by creation time, then delete until a read gives 404.
 */
package com.galnovex.bpm.rest.service.api.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Agents through the REST servlet: /identity/ext/agents, /query/ext/agents.
 */
public class BpmAgentResourcesTest extends IdentityRestTestSupport {

	@BeforeClass
	public static void startRest() throws Exception {
		start("rest10_agent");
	}

	@Test
	public void createGetUpdateQueryAndDelete() throws Exception {
		JsonNode agent = call(POST, "/identity/ext/agents",
				"{'name':'holiday','userId':'r10a_boss','agentUserId':'r10a_deputy','enable':true}", 201);
		String id = agent.get("id").asText();
		// If the returned url does not end with the new id, the assertion message shows that url.
		assertTrue(agent.get("url").asText(), agent.get("url").asText().endsWith(id));
		String agentUrl = "/identity/ext/agents/" + id;
		assertEquals("r10a_deputy", call(GET, agentUrl, null, 200).get("agentUserId").asText());

		JsonNode updated = call(PUT, agentUrl, "{'agentUserId':'r10a_other','enable':false}", 200);
		// The PUT sent no name, yet the name stays "holiday", so fields left out of the body are
		// kept.
		assertEquals("holiday", updated.get("name").asText());
		assertFalse(call(GET, agentUrl, null, 200).get("enable").asBoolean());

		JsonNode found = call(GET, "/identity/ext/agents?userId=r10a_boss&enable=false", null, 200);
		assertEquals(1, found.get("total").asInt());
		assertEquals("r10a_other", found.get("data").get(0).get("agentUserId").asText());
		// The only agent of r10a_boss was just disabled, so a query for enabled ones finds 0.
		assertEquals(0, call(POST, "/query/ext/agents", "{'userId':'r10a_boss','enable':true}", 200).get("total")
				.asInt());

		// sorted by creation, newest first when an order is asked for, as the answer says
		Thread.sleep(10);
		call(POST, "/identity/ext/agents", "{'name':'later','userId':'r10a_boss','agentUserId':'r10a_deputy'}", 201);
		JsonNode sorted = call(GET, "/identity/ext/agents?userId=r10a_boss&sort=createTime&order=desc", null, 200);
		assertEquals("desc", sorted.get("order").asText());
		assertEquals("later", sorted.get("data").get(0).get("name").asText());

		call(DELETE, agentUrl, null, 204);
		call(GET, agentUrl, null, 404);
	}
}
