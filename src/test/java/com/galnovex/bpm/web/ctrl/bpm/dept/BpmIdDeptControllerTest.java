/*
 * Drives the department controller under /orgmanage/dept/ as the signed-in administrator in one
 * ordered test: three departments in a tree, duplicate checks, paging, the leaf list, a move, and
 * delete. create() posts a department, checks the tenant and creator the controller fills in from
 * the signed-in user, and returns the new id for the later steps. The counts asserted hold only
 * while no other department matches the search text.
 */
package com.galnovex.bpm.web.ctrl.bpm.dept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.web.ctrl.ConsoleCtrlTestSupport;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * The console's departments (/orgmanage/dept, table BPM_ID_DEPT): create, name/code checks, page, leaf list, update,
 * delete.
 */
public class BpmIdDeptControllerTest extends ConsoleCtrlTestSupport {

	private static final String URL = "/orgmanage/dept/";

	/**
	 * A null parentId makes a top-level department.
	 */
	private static String create(String parentId, String code, String name) throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("parentId", parentId);
		data.put("code", code);
		data.put("name", name);
		data.put("memo", "部门备注");
		// The entity comes back as JSON text in "entity" and is parsed again.
		JsonNode entity = MAPPER.readTree(json(jsonPost(URL + "create", data)).get("entity").asText());
		assertEquals("default_tenant", entity.get("tenantId").asText());
		assertEquals("admin", entity.get("creator").asText());
		return entity.get("id").asText();
	}

	/**
	 * Collecting codes into a set makes the checks independent of the order the controller
	 * returns.
	 */
	private static Set<String> codes(JsonNode list) {
		Set<String> codes = new HashSet<String>();
		for (JsonNode dept : list) {
			codes.add(dept.get("code").asText());
		}
		return codes;
	}

	@Test
	public void departments() throws Exception {
		assertEquals("default_tenant", MAPPER.readTree(json(get(URL + "create")).get("entity").asText()).get("tenantId").asText());
		String top = create(null, "d13-top", "部门测试总部");
		String left = create(top, "d13-left", "部门测试左");
		String right = create(top, "d13-right", "部门测试右");

		// checks: taken by another department, free for the department itself
		String name = URLEncoder.encode("部门测试左", "UTF-8");
		// The name is URL-encoded once and filled into the {name} variable; with an empty id any
		// holder counts as a repeat, while the department's own id does not.
		assertEquals("repeat", json(post(URL + "checkrename/{name}", name).param("id", "")).get("error").asText());
		assertEquals("", json(post(URL + "checkrename/{name}", name).param("id", left)).get("error").asText());
		// The top department does not own code d13-right, so passing its id still reports a
		// repeat.
		assertEquals("repeat", json(post(URL + "checkrecode/d13-right").param("id", top)).get("error").asText());
		assertEquals("", json(post(URL + "checkrecode/d13-none").param("id", "")).get("error").asText());

		// pages of two, searched by name
		String search = URLEncoder.encode("部门测试", "UTF-8");
		// Three matches at two per page give totalPages 2, and the union of both pages must hold
		// all three codes, so no department is repeated or skipped.
		JsonNode first = json(get(URL + "page").param("searchText", search).param("page.size", "2"));
		assertEquals(3, first.get("totalCount").asInt());
		assertEquals(2, first.get("totalPages").asInt());
		JsonNode second = json(get(URL + "page").param("searchText", search).param("page.size", "2").param("page", "2"));
		Set<String> all = codes(first.get("content"));
		all.addAll(codes(second.get("content")));
		assertEquals(3, all.size());

		// leaves: the departments without sub-departments
		Set<String> leaves = codes(json(get(URL + "leafdept")).get("content"));
		// The top department has children, so it is not a leaf, while both of its childless
		// children are.
		assertTrue(leaves.contains("d13-left") && leaves.contains("d13-right"));
		assertFalse(leaves.contains("d13-top"));

		// edit: the right one moves under the left one, which stops being a leaf
		assertEquals("d13-right", json(get(URL + "update/" + right)).get("code").asText());
		Map<String, Object> edit = new HashMap<String, Object>();
		edit.put("id", right);
		edit.put("parentId", left);
		edit.put("code", "d13-right");
		edit.put("name", "部门测试右改");
		JsonNode saved = MAPPER.readTree(json(jsonPost(URL + "update", edit)).get("entity").asText());
		assertEquals("admin", saved.get("modifier").asText());
		JsonNode stored = json(get(URL + "update/" + right));
		assertEquals("部门测试右改", stored.get("name").asText());
		assertEquals(left, stored.get("parentId").asText());
		// After the move the left department has a child, so it drops out of the leaf list.
		leaves = codes(json(get(URL + "leafdept")).get("content"));
		assertFalse(leaves.contains("d13-left"));

		// delete
		assertFalse(json(delete(URL + "delete/" + right)).has("error"));
		assertTrue(json(get(URL + "update/" + right)).get("error").asText().contains("已经被删除"));
		assertTrue(json(delete(URL + "delete/" + right)).get("error").asText().contains("已经被删除"));
		edit.put("name", "已删除的部门");
		assertTrue(json(jsonPost(URL + "update", edit)).get("error").asText().contains("已经被删除"));
	}
}
