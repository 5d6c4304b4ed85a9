/*
 * Exercises the console's group-membership endpoints and checks each HTTP answer against the links
 * actually stored, counted through the user service. A once-per-class setup saves one group and
 * three users whose ids live in static fields shared by both tests. The first test walks one group
 * from empty to two members and back to empty, so its counts assume no other test adds to that
 * group. The second test uses a group of its own, so it can run in any order relative to the
 * first.
 */
package com.galnovex.bpm.web.ctrl.bpm.usergroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserGroupEntity;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.ConsoleCtrlTestSupport;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console's group memberships (/orgmanage/usergroup): add users in batch, check, list by group and by user,
 * remove.
 */
public class BpmIdUserGroupControllerTest extends ConsoleCtrlTestSupport {

	private static final String URL = "/orgmanage/usergroup/";

	/**
	 * Filled once by createGroupAndUsers; the second test reuses users but never groupId.
	 */
	private static String groupId;
	private static String[] users = new String[3];

	/**
	 * Saves through the services directly, not over HTTP, and reads each id back after save.
	 */
	@BeforeClass
	public static void createGroupAndUsers() {
		UserGroupEntity group = new UserGroupEntity();
		group.setCode("m13-group");
		group.setName("成员测试组");
		group.setTenantId("default_tenant");
		BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService().save(group);
		groupId = group.getId();
		for (int i = 0; i < users.length; i++) {
			UserEntity user = new UserEntity();
			// These codes (m13-user0, m13-user1, m13-user2) are what the listing assertions
			// compare against.
			user.setCode("m13-user" + i);
			user.setName("成员测试" + i);
			user.setTenantId("default_tenant");
			user.setEnable(true);
			BpmServiceUtils.getUserService().saveUser(user);
			users[i] = user.getId();
		}
	}

	/**
	 * userIds is one comma-joined string; a refused batch comes back with an "error" field.
	 */
	private static JsonNode addUsers(String userIds) throws Exception {
		return json(post(URL + "batchSaveByGroup").param("groupId", groupId).param("userIds", userIds));
	}

	/**
	 * Counts links for groupId straight from the service, independent of what the controller
	 * lists.
	 */
	private static long members() {
		UserLinkQueryParam query = new UserLinkQueryParam();
		query.setGroupId(groupId);
		return BpmServiceUtils.getUserService().count(query);
	}

	/**
	 * Collects into a set so the assertions ignore the order of the page's content array.
	 */
	private static Set<String> codes(JsonNode page) {
		Set<String> codes = new HashSet<String>();
		for (JsonNode user : page.get("content")) {
			codes.add(user.get("code").asText());
		}
		return codes;
	}

	@Test
	public void membersAddedListedAndRemoved() throws Exception {
		// the users to choose from: the tenant's enabled users, searched by name
		JsonNode all = json(get(URL + "getAllUsers/").param("username", URLEncoder.encode("成员测试", "UTF-8")));
		// Three only while no other enabled user in the tenant has a name matching the search.
		assertEquals(3, all.get("totalCount").asInt());

		// a user twice in the batch: refused, nothing added
		assertTrue(addUsers(users[0] + "," + users[0]).get("error").asText().endsWith("已存在"));
		// The batch is all-or-nothing: the repeated id rejects it before either copy is stored.
		assertEquals(0, members());

		assertFalse(addUsers(users[0] + "," + users[1]).has("error"));
		assertEquals(2, members());
		// checkre answers "repeat" for an existing member and an empty message otherwise.
		assertEquals("repeat", json(post(URL + "checkre/" + groupId + "/" + users[0])).get("message").asText());
		assertEquals("", json(post(URL + "checkre/" + groupId + "/" + users[2])).get("message").asText());
		// a member again, with a new one: refused, nothing added
		assertTrue(addUsers(users[1] + "," + users[2]).get("error").asText().contains("userId='" + users[1] + "'"));
		assertEquals(2, members());

		// by group and by user
		JsonNode byGroup = json(get(URL + "byGroup/").param("groupId", groupId));
		assertEquals(2, byGroup.get("totalCount").asInt());
		assertEquals(new HashSet<String>(Arrays.asList("m13-user0", "m13-user1")), codes(byGroup));
		// The username filter narrows the group's two members to the one whose name contains the
		// search text.
		byGroup = json(get(URL + "byGroup/").param("groupId", groupId).param("username", URLEncoder.encode("测试1", "UTF-8")));
		assertEquals(1, byGroup.get("totalCount").asInt());
		assertEquals(Collections.singleton("m13-user1"), codes(byGroup));
		// byUser answers a plain array of links, each holding the group id in targetId.
		JsonNode byUser = json(get(URL + "byUser/" + users[0]));
		assertEquals(1, byUser.size());
		assertEquals(groupId, byUser.get(0).get("targetId").asText());

		// removed by group and user, and by the link's id
		assertFalse(json(delete(URL + "delete/" + groupId + "/" + users[0])).has("error"));
		assertEquals(1, members());
		// Deleting the same user and group pair again fails because the link is gone.
		assertTrue(json(delete(URL + "delete/" + groupId + "/" + users[0])).get("error").asText().contains("已经被删除"));
		// Only user1's link is left, so the first entry of content is the link to delete.
		String linkId = json(get(URL + "byGroup/").param("groupId", groupId)).get("content").get(0).get("id").asText();
		assertFalse(json(delete(URL + "deletelink/" + linkId)).has("error"));
		assertEquals(0, members());
	}

	@Test
	public void membersAddedByUserAndOneByOneAreListed() throws Exception {
		UserGroupEntity group = new UserGroupEntity();
		group.setCode("m22-group");
		group.setName("成员测试组二");
		group.setTenantId("default_tenant");
		BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService().save(group);
		// batchSaveByUser links one user to a list of groups, here a list of one.
		json(post(URL + "batchSaveByUser").param("userId", users[0]).param("groupIds", group.getId()));
		Map<String, Object> link = new HashMap<String, Object>();
		link.put("userId", users[1]);
		link.put("userGroupId", group.getId());
		// create takes a JSON body naming userId and userGroupId.
		json(jsonPost(URL + "create", link));

		JsonNode byGroup = json(get(URL + "byGroup/").param("groupId", group.getId()));
		assertEquals(new HashSet<String>(Arrays.asList("m13-user0", "m13-user1")), codes(byGroup));
		UserLinkQueryParam query = new UserLinkQueryParam();
		query.setGroupId(group.getId());
		// Adding the tenant to the filter still finds both links, one from each way of adding.
		query.setTenantId("default_tenant");
		assertEquals(2, BpmServiceUtils.getUserService().count(query));
	}
}
