/*
 * Checks the tenant service: saving, finding, querying, paging and deleting tenants, the revision
 * check on save, eviction of a cached token on save, tenant links, and the default tenant seeded
 * at startup. The engine is started once and the service kept in a static field, so the tests
 * share one database and use distinct codes to keep their rows apart. A save made while a security
 * tenant id is set on the current thread records that id as the tenant's owner, and the id is
 * removed afterwards.
 */
package com.galnovex.bpm.core.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.BPMConstants;
import com.galnovex.bpm.core.entity.TenantEntity;
import com.galnovex.bpm.core.entity.TenantLinkEntity;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.impl.TenantLinkQueryParam;
import com.galnovex.bpm.core.impl.TenantQueryParam;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springside.modules.security.utils.Digests;
import org.springside.modules.utils.Encodes;

public class TenantServiceTest {

	private static TenantService service;

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
		service = BpmServiceUtils.getBpmEngineConfiguration().getTenantService();
	}

	/**
	 * Builds an unsaved, enabled tenant; its owning tenant id is left unset here.
	 */
	private static TenantEntity tenant(String code, String name) {
		TenantEntity tenant = new TenantEntity();
		tenant.setCode(code);
		tenant.setName(name);
		tenant.setEnable(true);
		return tenant;
	}

	@Test
	public void savesFindsQueriesAndDeletesTenants() {
		BpmAuthentication.setSecurityTenantId("h3t-owner");
		try {
			assertEquals(1, service.save(tenant("h3t-a", "Alpha tenant")));
			assertEquals(1, service.save(tenant("h3t-b", "Beta tenant")));
			assertEquals(1, service.save(tenant("h3t-c", "Gamma")));
		} finally {
			BpmAuthentication.removeSecurityTenantId();
		}

		TenantQueryParam byCode = new TenantQueryParam();
		byCode.setCode("h3t-a");
		List<TenantEntity> found = service.query(byCode);
		assertEquals(1, found.size());
		TenantEntity a = found.get(0);
		assertEquals("h3t-owner", a.getTenantId());
		// A fresh save starts the revision at 1.
		assertEquals(1, a.getRevision());
		assertEquals("Alpha tenant", ((TenantEntity) service.getTenantById(a.getId())).getName());

		TenantQueryParam byName = new TenantQueryParam();
		byName.setTenantId("h3t-owner");
		// Alpha tenant and Beta tenant end in tenant; Gamma does not, so the count is 2.
		byName.setNameLike("%tenant");
		assertEquals(2, service.count(byName));

		TenantQueryParam byCodes = new TenantQueryParam();
		byCodes.setCodes(Arrays.asList("h3t-b", "h3t-c", "h3t-none"));
		// A code that matches nothing, such as h3t-none, adds no row: 2 of the 3 codes exist.
		assertEquals(2, service.count(byCodes));

		TenantQueryParam page = new TenantQueryParam().firstResult(1).maxResults(1).orderByCreateTime();
		page.setTenantId("h3t-owner");
		List<TenantEntity> second = service.query(page);
		assertEquals(1, second.size());
		// firstResult 1 with maxResults 1 returns the second of the three owned tenants, while
		// count disregards paging and returns all 3.
		assertEquals(3, service.count(page));

		assertEquals(1, service.delete(a));
		assertNull(service.getTenantById(a.getId()));
	}

	/**
	 * Two copies of one row are read at the same revision; saving the first moves the revision on,
	 * so saving the stale copy updates nothing and returns 0, and the first rename is kept.
	 */
	@Test
	public void aStaleRevisionIsNotSaved() {
		service.save(tenant("h3t-rev", "Revisions"));
		TenantQueryParam byCode = new TenantQueryParam();
		byCode.setCode("h3t-rev");
		TenantEntity read = (TenantEntity) service.query(byCode).get(0);
		TenantEntity stale = (TenantEntity) service.getTenantById(read.getId());

		read.setName("Renamed");
		assertEquals(1, service.save(read));
		stale.setName("Lost update");
		assertEquals(0, service.save(stale));
		assertEquals("Renamed", ((TenantEntity) service.getTenantById(read.getId())).getName());
	}

	@Test
	public void savingATenantDropsItsCachedToken() {
		// Saving a tenant whose code is h3t-cache is expected to evict the token cached under
		// TOKEN_ followed by that code.
		TenantCache.putToken("TOKEN_h3t-cache", "old-token");
		service.save(tenant("h3t-cache", "Cached"));
		assertNull(TenantCache.getToken("TOKEN_h3t-cache"));
	}

	@Test
	public void savesQueriesAndDeletesTenantLinks() {
		TenantLinkEntity link = new TenantLinkEntity();
		link.setTenantId("h3t-links");
		link.setTargetId("h3t-user-1");
		link.setType(TenantLinkTypeEnum.user.toString());
		link.setEnable(true);
		assertEquals(1, service.insertLink(link));

		TenantLinkEntity two = new TenantLinkEntity();
		two.setTenantId("h3t-links");
		two.setTargetId("h3t-user-2");
		two.setType(TenantLinkTypeEnum.user.toString());
		TenantLinkEntity three = new TenantLinkEntity();
		three.setTenantId("h3t-links");
		three.setTargetId("h3t-user-3");
		three.setType(TenantLinkTypeEnum.user.toString());
		// The explicit type argument makes the list a List of TenantLink rather than of
		// TenantLinkEntity; two and three are saved without setEnable.
		assertEquals(2, service.insertLinks(Arrays.<TenantLink> asList(two, three)));

		TenantLinkEntity byId = (TenantLinkEntity) service.queryLinkById(link.getId());
		assertEquals("h3t-user-1", byId.getTargetId());
		assertTrue(byId.isEnable());

		TenantLinkQueryParam query = new TenantLinkQueryParam();
		query.tenantId("h3t-links");
		assertEquals(3, service.count(query));
		// targetId narrows the same query object, so the filter now needs both the tenant and user
		// 2.
		query.targetId("h3t-user-2");
		List<TenantLink> links = service.queryLinks(query);
		assertEquals(1, links.size());
		assertEquals(two.getId(), ((TenantLinkEntity) links.get(0)).getId());

		assertEquals(1, service.deleteLink(link.getId()));
		assertNull(service.queryLinkById(link.getId()));
	}

	/**
	 * Relies on seed data made at engine start: the default tenant and an admin user whose stored
	 * password is the hex SHA-1 of admin, salted with the user's hex-decoded salt and iterated
	 * 1024 times.
	 */
	@Test
	public void seedsTheDefaultTenantAndItsAdministrator() {
		Tenant tenant = service.getTenantById(BPMConstants.DEFAULTTENANT);
		assertEquals("default_tenant", tenant.getCode());

		UserEntity admin = BpmServiceUtils.getUserService().getUserByCode("admin");
		assertTrue(admin.isSysadmin());
		assertEquals(BPMConstants.DEFAULTTENANT, admin.getTenantId());
		String hash = Encodes.encodeHex(Digests.sha1("admin".getBytes(), Encodes.decodeHex(admin.getSalt()), 1024));
		assertEquals(admin.getPassword(), hash);
	}
}
