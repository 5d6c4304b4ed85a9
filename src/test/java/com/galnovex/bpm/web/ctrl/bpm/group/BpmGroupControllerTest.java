/*
 * Drives the user-group controller under /orgmanage/group/ as the signed-in administrator in one
 * ordered test: create, duplicate name and code checks, a search page, an edit, and a delete
 * refused while a member link exists. The results are checked in the JSON answers and also through
 * UserGroupService. The member and its link are saved through the user service directly, not
 * through the controller, and the link is removed before the delete that is meant to pass.
 */
package com.galnovex.bpm.web.ctrl.bpm.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserGroupEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.core.usergroup.UserGroupService;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.ConsoleCtrlTestSupport;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The console's user groups (/orgmanage/group): create, name/code checks, page, update, delete refused while the
 * group has users.
 */
public class BpmGroupControllerTest extends ConsoleCtrlTestSupport {

	private static final String URL = "/orgmanage/group/";

	/**
	 * The form body for both create and update; update adds "id".
	 */
	private static Map<String, Object> group(String code, String name) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("code", code);
		data.put("name", name);
		data.put("memo", "备注");
		return data;
	}

	@Test
	public void groupsCreatedCheckedEditedAndDeleted() throws Exception {
		UserGroupService groups = BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService();
		// the form of a new group carries the user's tenant
		assertEquals("default_tenant", MAPPER.readTree(json(get(URL + "create")).get("entity").asText()).get("tenantId").asText());

		JsonNode created = json(jsonPost(URL + "create", group("g13-sales", "组测试销售")));
		assertEquals("add", created.get("type").asText());
		String id = MAPPER.readTree(created.get("entity").asText()).get("id").asText();
		// The creator is filled in from the signed-in user and read back from the stored entity.
		assertEquals("admin", ((UserGroupEntity) groups.getUserGroupById(id)).getCreator());

		// checks: taken by another group, free for the group itself
		String name = URLEncoder.encode("组测试销售", "UTF-8");
		// With an empty id, any group holding the name is a repeat; with the group's own id, its
		// own name is free.
		assertEquals("repeat", json(post(URL + "checkrename/{name}", name).param("id", "")).get("error").asText());
		assertEquals("", json(post(URL + "checkrename/{name}", name).param("id", id)).get("error").asText());
		assertEquals("repeat", json(post(URL + "checkrecode/g13-sales").param("id", "")).get("error").asText());
		assertEquals("", json(post(URL + "checkrecode/g13-other").param("id", "")).get("error").asText());

		// the page, searched by name
		JsonNode page = json(get(URL + "page").param("searchText", URLEncoder.encode("组测试", "UTF-8")));
		// Only this group matches the search text, so there is exactly one result.
		assertEquals(1, page.get("totalCount").asInt());
		assertEquals("g13-sales", page.get("content").get(0).get("code").asText());

		// edit
		assertEquals("g13-sales", json(get(URL + "update/" + id)).get("code").asText());
		Map<String, Object> edit = group("g13-sales", "组测试销售改");
		edit.put("id", id);
		// The update answers "edit", and the stored entity then carries the new name and the
		// signed-in user as modifier.
		assertEquals("edit", json(jsonPost(URL + "update", edit)).get("type").asText());
		assertEquals("组测试销售改", groups.getUserGroupById(id).getName());
		assertEquals("admin", ((UserGroupEntity) groups.getUserGroupById(id)).getModifier());

		// a group with a member is not deleted
		UserEntity user = new UserEntity();
		user.setCode("g13-member");
		user.setName("组成员");
		user.setTenantId("default_tenant");
		BpmServiceUtils.getUserService().saveUser(user);
		UserLinkEntity link = new UserLinkEntity();
		link.setUserId(user.getId());
		link.setTargetId(id);
		// A link of the user-group type from the user to this group is what makes the delete
		// refuse.
		link.setType(UserLinkQueryParam.TYPE_USERGROUP);
		link.setTenantId("default_tenant");
		BpmServiceUtils.getUserService().save(link);
		assertEquals("此用户组下存在用户,不能删除!", json(delete(URL + "delete/" + id)).get("error").asText());

		// Removing the link lets the delete pass; a second delete of the same id answers with the
		// already-deleted message.
		BpmServiceUtils.getUserService().delete(link);
		assertFalse(json(delete(URL + "delete/" + id)).has("error"));
		assertNull(groups.getUserGroupById(id));
		assertTrue(json(delete(URL + "delete/" + id)).get("error").asText().contains("已经被删除"));
	}
}
