/*
 * Checks that Jackson writes an org response with the entity's id, code, name and revision as
 * top-level JSON properties, with no servlet or engine involved.
 */
package com.galnovex.bpm.rest.service.api.identity;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.rest.service.api.identity.org.BpmOrgResponse;

import org.junit.Test;

public class BpmBaseResponseTest {

	@Test
	public void responseJsonCarriesTheEntityProperties() throws Exception {
		OrgEntity org = new OrgEntity();
		org.setId("rest9_org_id");
		org.setCode("rest9_org");
		org.setName("组织");
		org.setRevision(3);
		// Writing to a string and reading it back gives a tree whose fields can be checked by
		// name.
		JsonNode json = new ObjectMapper().readTree(new ObjectMapper().writeValueAsString(new BpmOrgResponse(org)));
		assertEquals("rest9_org_id", json.get("id").asText());
		assertEquals("rest9_org", json.get("code").asText());
		assertEquals("组织", json.get("name").asText());
		assertEquals(3, json.get("revision").asInt());
	}
}
