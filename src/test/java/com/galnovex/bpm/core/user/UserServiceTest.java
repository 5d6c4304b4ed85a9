/*
 * Tests the user service against fixtures made once for the class: two users in one tenant and
 * organization, Ann with organization, user-group and post links, and Bob with an organization
 * link and a different group link. The tests cover lookups by id and code, filtered and paged
 * queries, finding users through their links, the tenant link written on save, the duplicate code
 * and phone checks, deletion together with links, and batch save and update of the second user
 * entity type. Because the tests share the fixtures and the database, each test that writes data
 * builds its own users with distinct codes.
 */
package com.galnovex.bpm.core.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.bpm.BpmException;
import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.cmdimpl.BpmUserLinkQueryImpl;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.impl.TenantLinkQueryParam;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.core.tenant.TenantLinkTypeEnum;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class UserServiceTest {

	private static IUserService service;

	private static UserEntity ann;

	private static UserEntity bob;

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
		service = BpmServiceUtils.getUserService();
		// Bob's phone is empty, which the duplicate-phone test relies on.
		ann = user("h3u-ann", "Ann", "13911110001");
		bob = user("h3u-bob", "Bob", "");
		// The links below read each user's id, which saveUser must set first.
		service.saveUser(ann);
		service.saveUser(bob);
		link(ann, UserLinkTypeEnum.org, "h3u-org-1");
		link(ann, UserLinkTypeEnum.usergroup, "h3u-group-1");
		link(ann, UserLinkTypeEnum.post, "h3u-post-1");
		link(bob, UserLinkTypeEnum.org, "h3u-org-1");
		link(bob, UserLinkTypeEnum.usergroup, "h3u-group-2");
	}

	private static UserEntity user(String code, String name, String phone) {
		UserEntity user = new UserEntity();
		user.setCode(code);
		user.setName(name);
		user.setPhone(phone);
		user.setOrg("h3u-org-1");
		user.setTenantId("h3u-tenant");
		user.setEnable(true);
		return user;
	}

	/**
	 * Saves a link from a saved user to a target of the given type in the user's tenant, storing
	 * the type by its enum name, and expects one row written.
	 */
	private static void link(UserEntity user, UserLinkTypeEnum type, String targetId) {
		UserLinkEntity link = new UserLinkEntity();
		link.setUserId(user.getId());
		link.setTargetId(targetId);
		link.setType(type.name());
		link.setTenantId(user.getTenantId());
		link.setEnable(true);
		assertEquals(1, service.save(link));
	}

	/**
	 * Collects user codes into a set so the assertions ignore result order.
	 */
	private static Set<String> codes(List<? extends User> users) {
		Set<String> codes = new HashSet<String>();
		for (User user : users) {
			codes.add(user.getCode());
		}
		return codes;
	}

	@Test
	public void findsSavedUsersByIdCodeAndQuery() {
		assertEquals("Ann", service.getUserById(ann.getId()).getName());
		assertEquals(ann.getId(), service.getUserByCode("h3u-ann").getId());
		// the customs plug-in's name for the same user
		com.galnovex.bpm.core.user.entity.UserEntity same = service.findUserById(bob.getId());
		assertEquals("h3u-bob", same.getCode());

		UserQueryParam query = new UserQueryParam();
		query.setTenantId("h3u-tenant");
		// An empty org string is expected not to filter: Bob, whose org is h3u-org-1, is still
		// returned, as the only fixture name containing an o.
		query.setOrg("");
		query.setNameLike("%o%");
		assertEquals(new HashSet<String>(Arrays.asList("h3u-bob")), codes(service.query(query)));

		UserQueryParam paged = new UserQueryParam().maxResults(1).orderByCreateTime();
		paged.setCodes(Arrays.asList("h3u-ann", "h3u-bob"));
		assertEquals(1, service.query(paged).size());
		// maxResults caps query at 1 row, but count reports both codes.
		assertEquals(2, service.count(paged));

		// groupIds filters users by their user-group links, and only Bob is linked to group 2.
		UserQueryParam inGroup = new UserQueryParam().groupIds(Arrays.asList("h3u-group-2"));
		assertEquals(new HashSet<String>(Arrays.asList("h3u-bob")), codes(service.query(inGroup)));
	}

	@Test
	public void findsUsersThroughTheirLinks() {
		assertEquals(new HashSet<String>(Arrays.asList("h3u-ann")), codes(service.getUsersByUserGroupIds("h3u-group-1")));
		assertEquals(new HashSet<String>(Arrays.asList("h3u-ann", "h3u-bob")),
				codes(service.getUsersByUserGroupIds("h3u-group-1", "h3u-group-2")));
		assertEquals(new HashSet<String>(Arrays.asList("h3u-ann", "h3u-bob")), codes(service.getUsersByUserOrgIds("h3u-org-1")));
		assertEquals(new HashSet<String>(Arrays.asList("h3u-ann")), codes(service.getUsersByPosts("h3u-post-1")));

		UserLinkQueryParam links = new UserLinkQueryParam();
		links.userId(ann.getId());
		// Ann has exactly three links: organization, user group and post.
		assertEquals(3, service.count(links));

		// an existing (user, target, type) is found among the candidates, as the batch resources check for duplicates
		BpmUserLinkQueryImpl.UserLinkTemp existing = links.newUserLinkTemp();
		existing.setUserId(ann.getId());
		existing.setTargetId("h3u-group-1");
		existing.setType(UserLinkQueryParam.TYPE_USERGROUP);
		BpmUserLinkQueryImpl.UserLinkTemp fresh = links.newUserLinkTemp();
		fresh.setUserId(bob.getId());
		fresh.setTargetId("h3u-group-1");
		fresh.setType(UserLinkQueryParam.TYPE_USERGROUP);
		UserLinkQueryParam duplicates = new UserLinkQueryParam();
		duplicates.setUserLinkTemps(Arrays.asList(existing, fresh));
		// Given candidate user, target and type triples, the query returns only those already
		// stored: Ann's group-1 link exists and Bob's does not, so one row comes back.
		List<?> found = service.query(duplicates);
		assertEquals(1, found.size());
		assertEquals(ann.getId(), ((UserLink) found.get(0)).getUserId());
	}

	@Test
	public void savingAUserLinksItToItsTenant() {
		TenantLinkQueryParam query = new TenantLinkQueryParam();
		query.tenantId("h3u-tenant");
		query.type(TenantLinkTypeEnum.user.toString());
		query.targetId(ann.getId());
		// saveUser is expected to add a user-type tenant link from the user's tenant to the user's
		// id.
		assertEquals(1, BpmServiceUtils.getBpmEngineConfiguration().getTenantService().count(query));
	}

	@Test
	public void refusesADuplicateCodeOrPhone() {
		try {
			// The code check applies even with a null phone, and the error message names the
			// clashing code.
			service.saveUser(user("h3u-ann", "Another Ann", null));
			fail("duplicate code saved");
		} catch (BpmException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("h3u-ann"));
		}
		try {
			service.saveUser(user("h3u-ann2", "Ann's twin", "13911110001"));
			fail("duplicate phone saved");
		} catch (BpmException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("13911110001"));
		}
		// an empty phone is no phone: Bob has one too
		assertEquals(1, service.saveUser(user("h3u-carl", "Carl", "")));
	}

	@Test
	public void deletesAUserWithItsLinks() {
		UserEntity dan = user("h3u-dan", "Dan", null);
		service.saveUser(dan);
		link(dan, UserLinkTypeEnum.usergroup, "h3u-group-1");
		link(dan, UserLinkTypeEnum.org, "h3u-org-2");

		// Deleting returns 1 and must also remove the user's links, which are counted by user id
		// afterwards.
		assertEquals(1, service.deleteUser(dan));
		assertNull(service.getUserById(dan.getId()));
		UserLinkQueryParam links = new UserLinkQueryParam();
		links.userId(dan.getId());
		assertEquals(0, service.count(links));
	}

	@Test
	public void batchSavesAndUpdatesUsersForTheCustomsDirectory() {
		List<com.galnovex.bpm.core.user.entity.UserEntity> users = new ArrayList<com.galnovex.bpm.core.user.entity.UserEntity>();
		// Ids are set by hand, as the code plus -guid, so the rows can be found again by id.
		for (String code : new String[] { "h3u-hg1", "h3u-hg2" }) {
			com.galnovex.bpm.core.user.entity.UserEntity user = new com.galnovex.bpm.core.user.entity.UserEntity();
			user.setId(code + "-guid");
			user.setCode(code);
			user.setName(code);
			users.add(user);
		}
		// Each batch method is expected to return the number of rows written, 2 here.
		assertEquals(2, service.sqlserverBatchSaveUser(users));

		List<com.galnovex.bpm.core.user.entity.UserEntity> changed = new ArrayList<com.galnovex.bpm.core.user.entity.UserEntity>();
		for (com.galnovex.bpm.core.user.entity.UserEntity user : users) {
			com.galnovex.bpm.core.user.entity.UserEntity stored = service.findUserById(user.getId());
			stored.setName("Renamed " + stored.getCode());
			changed.add(stored);
		}
		// The update takes the re-read entities with only the name changed; the final lookup
		// confirms the second row.
		assertEquals(2, service.oracleBatchUpdateUser(changed));
		assertEquals("Renamed h3u-hg2", service.findUserById("h3u-hg2-guid").getName());
	}
}
