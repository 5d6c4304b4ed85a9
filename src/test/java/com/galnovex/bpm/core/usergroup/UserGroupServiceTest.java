/*
 * Tests the user-group service: saving one group and a batch, lookups by id and code, a filtered,
 * ordered and paged query, deletion, and removal of group memberships either by group or by user.
 * Memberships are user links of the user-group type written through the user service, so the
 * second test checks the outcome through that service's lookups.
 */
package com.galnovex.bpm.core.usergroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserGroupEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.impl.UserGroupQueryParam;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class UserGroupServiceTest {

	private static UserGroupService service;

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
		service = BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService();
	}

	/**
	 * Builds an unsaved, enabled group in the shared test tenant.
	 */
	private static UserGroupEntity group(String code, String name) {
		UserGroupEntity group = new UserGroupEntity();
		group.setCode(code);
		group.setName(name);
		group.setTenantId("h3g-tenant");
		group.setEnable(true);
		return group;
	}

	@Test
	public void savesFindsQueriesAndDeletesUserGroups() {
		UserGroupEntity reviewers = group("h3g-reviewers", "Reviewers");
		assertEquals(1, service.save(reviewers));
		assertEquals(2, service.insertUserGroups(Arrays.asList(group("h3g-approvers", "Approvers"), group("h3g-readers", "Readers"))));

		assertEquals("Reviewers", service.getUserGroupById(reviewers.getId()).getName());
		assertEquals(reviewers.getId(), service.getUserGroupByCode("h3g-reviewers").getId());

		UserGroupQueryParam query = new UserGroupQueryParam().orderByCreateTimeDesc();
		query.setTenantId("h3g-tenant");
		// All three names, Reviewers, Approvers and Readers, end in ers, so the count is 3.
		query.setNameLike("%ers");
		assertEquals(3, service.count(query));
		// Adding a code list to the same query narrows it to two groups; maxResults then caps
		// query at one row while count still reports 2.
		query.setCodes(Arrays.asList("h3g-readers", "h3g-approvers"));
		query.setMaxResults(1);
		List<UserGroupEntity> page = service.query(query);
		assertEquals(1, page.size());
		assertEquals(2, service.count(query));

		assertEquals(1, service.delete(reviewers));
		assertNull(service.getUserGroupById(reviewers.getId()));
	}

	@Test
	public void removesTheMembershipsOfGroupsAndOfUsers() {
		IUserService userService = BpmServiceUtils.getUserService();
		UserEntity eve = new UserEntity();
		eve.setCode("h3g-eve");
		eve.setName("Eve");
		userService.saveUser(eve);
		for (String groupId : new String[] { "h3g-g1", "h3g-g2" }) {
			UserLinkEntity link = new UserLinkEntity();
			link.setUserId(eve.getId());
			link.setTargetId(groupId);
			link.setType(UserLinkQueryParam.TYPE_USERGROUP);
			userService.save(link);
		}
		UserLinkEntity org = new UserLinkEntity();
		org.setUserId(eve.getId());
		org.setTargetId("h3g-org");
		org.setType(UserLinkQueryParam.TYPE_ORG);
		userService.save(org);

		// Deleting by group id removes only that group's memberships, so Eve is still found in g2.
		service.deleteByUserGroupId("h3g-g1");
		assertEquals(0, userService.getUsersByUserGroupIds("h3g-g1").size());
		assertEquals(1, userService.getUsersByUserGroupIds("h3g-g2").size());

		// Deleting by user id removes Eve's remaining group link.
		service.deleteByUserId(eve.getId());
		assertEquals(0, userService.getUsersByUserGroupIds("h3g-g2").size());
		// only the group memberships go
		assertEquals(1, userService.getUsersByUserOrgIds("h3g-org").size());
	}
}
