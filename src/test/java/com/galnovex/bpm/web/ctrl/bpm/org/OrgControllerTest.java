/*
 * Drives the console's organisation endpoints through MockMvc and checks each answer against what
 * the engine configuration's org service has stored. The org helper builds the create body, tree
 * asks the category listing for nodes matching a name fragment, and stored reads the persisted
 * entity directly, so every HTTP answer can be compared with the saved state. The first test
 * creates a root and a child, reads the tree, then moves the child to the top level. The second
 * test shows a delete refused while a user belongs to the org, then accepted once that user is
 * removed.
 */
package com.galnovex.bpm.web.ctrl.bpm.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.ConsoleCtrlTestSupport;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The console's organisation tree (/orgmanage/org): tree, create, update, delete refused while the org has users.
 */
public class OrgControllerTest extends ConsoleCtrlTestSupport {

	private static final String URL = "/orgmanage/org/";

	/**
	 * The parent id goes under the "category" key, and null makes a top-level org, as the root in
	 * orgTree shows.
	 */
	private static Map<String, Object> org(String parent, String code, String name) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("category", parent);
		data.put("code", code);
		data.put("name", name);
		return data;
	}

	/** the tree nodes whose name holds the text */
	private static JsonNode tree(String name) throws Exception {
		// The fragment is URL-encoded as UTF-8 before it is sent as deptName, and only the content
		// array of the answer is handed back.
		return json(get(URL + "categorys").param("deptName", URLEncoder.encode(name, "UTF-8"))).get("content");
	}

	/**
	 * Reads through the org service rather than the controller, so the assertions see what was
	 * persisted; the cast expects the service to hand back an OrgEntity.
	 */
	private static OrgEntity stored(String id) {
		return (OrgEntity) BpmServiceUtils.getBpmEngineConfiguration().getOrgService().getOrgById(id);
	}

	@Test
	public void orgTree() throws Exception {
		// create a root org and a child org: answered as tree nodes
		JsonNode root = MAPPER.readTree(json(jsonPost(URL + "create", org(null, "o13-root", "组织测试总部"))).get("entity").asText());
		String rootId = root.get("id").asText();
		assertEquals("组织测试总部", root.get("title").asText());
		JsonNode child = MAPPER.readTree(json(jsonPost(URL + "create", org(rootId, "o13-child", "组织测试分部"))).get("entity").asText());
		String childId = child.get("id").asText();
		assertEquals(rootId, child.get("pid").asText());
		assertEquals("default_tenant", stored(childId).getTenantId());
		assertEquals("admin", stored(childId).getCreator());

		// the tree: both nodes, the child under the root
		Map<String, String> parents = new HashMap<String, String>();
		// Maps node id to parent id; path() gives empty text rather than failing when a node has
		// no pid, as the root has none.
		for (JsonNode node : tree("组织测试")) {
			parents.put(node.get("id").asText(), node.path("pid").asText());
		}
		// The fragment matches both created names, so the count is two only while no other stored
		// org name contains it.
		assertEquals(2, parents.size());
		assertEquals(rootId, parents.get(childId));

		// edit: the form, then the saved changes (moved to the top)
		assertEquals("o13-child", json(get(URL + "update/" + childId)).get("code").asText());
		Map<String, Object> edit = new HashMap<String, Object>();
		edit.put("id", childId);
		// A null parentId moves the org to the top level, which the null parent checked below
		// confirms.
		edit.put("parentId", null);
		edit.put("code", "o13-child");
		edit.put("name", "组织测试分部改");
		JsonNode saved = json(jsonPost(URL + "update", edit));
		assertEquals("edit", saved.get("type").asText());
		assertEquals("组织测试分部改", stored(childId).getName());
		assertNull(stored(childId).getParent());
		assertEquals("admin", stored(childId).getModifier());
	}

	@Test
	public void orgWithUsersIsNotDeleted() throws Exception {
		String orgId = MAPPER.readTree(json(jsonPost(URL + "create", org(null, "o13-busy", "有人的组织"))).get("entity").asText())
				.get("id").asText();
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("code", "o13-member");
		user.put("name", "组织成员");
		user.put("orgId", orgId);
		String userId = MAPPER.readTree(json(jsonPost("/orgmanage/user/create", user)).get("entity").asText()).get("id").asText();

		// the org's users page lists the member
		JsonNode users = json(get(URL + "searchProcess").param("categoryid", orgId)).get("content");
		assertEquals(1, users.size());
		assertEquals("o13-member", users.get(0).get("code").asText());

		// While the member still points at the org, delete answers with this error and the org
		// stays stored.
		assertEquals("此部门下存在用户,不能删除!", json(delete(URL + "delete/" + orgId)).get("error").asText());
		assertEquals(orgId, stored(orgId).getId());

		// Removing the user first is what lets the second delete of the org go through.
		assertFalse(json(delete("/orgmanage/user/delete/" + userId)).has("error"));
		assertFalse(json(delete(URL + "delete/" + orgId)).has("error"));
		assertNull(stored(orgId));
	}
}
