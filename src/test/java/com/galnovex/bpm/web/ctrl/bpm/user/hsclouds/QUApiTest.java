/*
 * Runs the QUApi sync against a local HTTP server that is started once for the class from the
 * configured store and user-store data, and exposes its address to the sync through a system
 * property. The assertions then read through the engine's services to find the tenants, orgs and
 * users the sync saved. A second test checks that an account id the server does not know makes the
 * sync throw.
 */
package com.galnovex.bpm.web.ctrl.bpm.user.hsclouds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.core.entity.TenantEntity;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.impl.OrgQueryParam;
import com.galnovex.bpm.core.impl.TenantQueryParam;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.core.user.UserLink;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.hsclouds.HsCloudsServer;

/**
 * The enterprise-cloud sync against the stand-in of its HTTP API (stubs: HsCloudsServer, hsclouds-directory.json):
 * its companies become tenants, its departments orgs and its users users linked to their orgs.
 */
public class QUApiTest {

	/**
	 * Passed to quStores; the test expects it as the tenant id and the source of the imported orgs
	 * and users.
	 */
	private static final String DOMAIN = "hsclouds-domain-13";

	private static HsCloudsServer server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// The engine starts first, because the assertions read through BpmServiceUtils.
		BpmTestHome.start();
		HsCloudsApi.HsCloudsConfig config = HsCloudsApi.HsCloudsConfig.load();
		server = new HsCloudsServer(config.getQustores(), config.getQsuserstores());
		// start returns the address that the sync reads from this property.
		System.setProperty("hsclouds.domain", server.start());
	}

	@AfterClass
	public static void stopStandIn() {
		// Cleared before the server stops, so later code does not reach a server that is gone.
		System.clearProperty("hsclouds.domain");
		server.stop();
	}

	private static OrgEntity org(String code) {
		OrgQueryParam query = new OrgQueryParam();
		query.setCode(code);
		List<?> orgs = BpmServiceUtils.getBpmEngineConfiguration().getOrgService().query(query);
		// Fails unless exactly one org has the code.
		assertEquals(1, orgs.size());
		return (OrgEntity) orgs.get(0);
	}

	@Test
	public void storesImportedAsTenantsOrgsAndUsers() throws Exception {
		new QUApi().quStores(90001L, DOMAIN);

		TenantQueryParam tenantQuery = new TenantQueryParam();
		tenantQuery.setCode("hc-corp-east");
		List<?> tenants = BpmServiceUtils.getBpmEngineConfiguration().getTenantService().query(tenantQuery);
		assertEquals(1, tenants.size());
		TenantEntity corp = (TenantEntity) tenants.get(0);
		assertEquals("华东汉森公司", corp.getName());

		// departments under the company, and under each other, in the domain's tenant
		OrgEntity sales = org("hc-dept-sales");
		assertEquals("销售部", sales.getName());
		assertEquals(corp.getId(), sales.getParent());
		assertEquals(DOMAIN, sales.getTenantId());
		OrgEntity rd = org("hc-dept-rd");
		// A department nested under another has that department's org, not the company, as its
		// parent.
		assertEquals(rd.getId(), org("hc-dept-rd-web").getParent());

		// users in their departments, linked to them; the password is the code
		IUserService users = BpmServiceUtils.getUserService();
		UserEntity zhang = users.getUserByCode("hc_zhangsan");
		assertEquals("张三", zhang.getName());
		assertEquals("13900000001", zhang.getPhone());
		assertEquals(sales.getId(), zhang.getOrg());
		assertEquals(DOMAIN, zhang.getTenantId());
		assertEquals(DOMAIN, zhang.getSource());
		UserLinkQueryParam linkQuery = new UserLinkQueryParam();
		linkQuery.setUserId(zhang.getId());
		// No link type is set, so the single result also shows the user has no links other than
		// the org link.
		List<? extends UserLink> links = users.query(linkQuery);
		assertEquals(1, links.size());
		assertEquals(sales.getId(), links.get(0).getTargetId());
		assertEquals("org", links.get(0).getType());
		assertEquals(org("hc-dept-rd-web").getId(), users.getUserByCode("hc_wangwu").getOrg());
	}

	@Test
	public void unknownAccountIsRefusedByTheApi() throws Exception {
		try {
			new QUApi().quStores(12345L, DOMAIN);
			// fail throws an AssertionError, which is not an Exception, so it passes by the catch
			// and fails the test.
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no such account: 12345"));
		}
	}
}
