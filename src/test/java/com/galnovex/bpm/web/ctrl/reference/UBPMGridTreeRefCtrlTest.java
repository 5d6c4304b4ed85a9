/*
 * Posts maps built by ref to the /reference/grid and /reference/tree endpoints through the
 * jsonPost and json helpers of ConsoleCtrlTestSupport, and checks the counts and names in the
 * answers. Grid answers carry totalCount, totalPages and a content array of rows. Tree answers are
 * a plain array of nodes with name, isParent and children. Every expected value comes from the
 * seeded directory data, so a change to that data changes these assertions.
 */
package com.galnovex.bpm.web.ctrl.reference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.reference.UBPMAppGridRef;
import com.galnovex.bpm.reference.UBPMRoleRef;
import com.galnovex.bpm.reference.UBPMViewGridRef;
import com.galnovex.bpm.web.ctrl.ConsoleCtrlTestSupport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The console's reference pickers (/reference/grid, /reference/tree) with the application and view references
 * (UBPMRefCtrlTest has the role grid), and the tree of each reference, over the customs directory.
 */
public class UBPMGridTreeRefCtrlTest extends ConsoleCtrlTestSupport {

	/**
	 * Builds the body both reference endpoints take. refClass is sent as the fully qualified class
	 * name, and a null searchText or queryConditions is still put into the map as a null entry
	 * rather than left out.
	 */
	private static Map<String, Object> ref(Class<?> refClass, int currentPage, int pageSize, String searchText,
			Map<String, Object> queryConditions) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("refClass", refClass.getName());
		data.put("currentPage", currentPage);
		data.put("pageSize", pageSize);
		data.put("searchText", searchText);
		data.put("queryConditions", queryConditions);
		return data;
	}

	/**
	 * Joins the name of each node with commas in array order, so one assertEquals checks both
	 * which nodes came back and their order; an empty array gives an empty string.
	 */
	private static String names(JsonNode nodes) {
		StringBuilder sb = new StringBuilder();
		for (JsonNode node : nodes) {
			sb.append(sb.length() > 0 ? "," : "").append(node.get("name").asText());
		}
		return sb.toString();
	}

	@Test
	public void gridPagesTheReferences() throws Exception {
		// applications, searched
		JsonNode apps = json(jsonPost("/reference/grid", ref(UBPMAppGridRef.class, 1, 10, "通关", null)));
		// The search text narrows the application grid to a single match.
		assertEquals(1, apps.get("totalCount").asInt());
		assertEquals("通关作业系统", names(apps.get("content")));

		// views
		JsonNode views = json(jsonPost("/reference/grid", ref(UBPMViewGridRef.class, 1, 1, null, null)));
		// Two views with a page size of 1 give two pages, since 2 / 1 = 2.
		assertEquals(2, views.get("totalCount").asInt());
		assertEquals(2, views.get("totalPages").asInt());

		// no or an unknown reference class
		assertTrue(json(jsonPost("/reference/grid", Collections.singletonMap("pageSize", 10))).has("errorMsg"));
		Map<String, Object> unknown = ref(UBPMViewGridRef.class, 1, 10, null, null);
		unknown.put("refClass", "com.galnovex.bpm.reference.NoSuchRef");
		assertTrue(json(jsonPost("/reference/grid", unknown)).has("errorMsg"));
	}

	@Test
	public void treeGivesTheReferencesNodes() throws Exception {
		// applications with their view-applications as children
		JsonNode apps = json(jsonPost("/reference/tree", ref(UBPMAppGridRef.class, 1, 0, null, null)));
		// The top-level nodes are the applications, in the order the endpoint returns them.
		assertEquals("流程管理平台,通关作业系统", names(apps));
		assertTrue(apps.get(0).get("isParent").asBoolean());
		// The first application node carries its two view-applications as children.
		assertEquals(2, apps.get(0).get("children").size());
		// a node type the application reference does not expand: no nodes
		Map<String, Object> expand = ref(UBPMAppGridRef.class, 1, 0, null, null);
		// Asking to expand a node type the reference does not handle gives an empty array.
		expand.put("nodeType", "application");
		assertEquals(0, json(jsonPost("/reference/tree", expand)).size());

		JsonNode roles = json(jsonPost("/reference/tree",
				ref(UBPMRoleRef.class, 1, 0, "审", Collections.<String, Object>singletonMap("appValue", "BPM"))));
		assertEquals("业务审批人", names(roles));

		JsonNode views = json(jsonPost("/reference/tree", ref(UBPMViewGridRef.class, 1, 0, null, null)));
		// The view tree has as many top-level nodes as the view grid's totalCount above.
		assertEquals(2, views.size());
	}
}
