/*
 * Exercises the organization service against an engine started once for the class. It builds a
 * three-level tree of organizations in one tenant, then checks lookup by id, child and parent
 * queries, name-pattern and code-list filters with paging, and deletion. Later steps read the ids
 * that save and insertOrgs fill into the entities, so the saves must run first.
 */
package com.galnovex.bpm.core.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.core.impl.OrgQueryParam;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class OrgServiceTest {

	private static OrgService service;

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
		service = BpmServiceUtils.getBpmEngineConfiguration().getOrgService();
	}

	/**
	 * Builds an unsaved, enabled organization in the shared test tenant; parent is the parent's
	 * id, or null for a root.
	 */
	private static OrgEntity org(String code, String name, String parent) {
		OrgEntity org = new OrgEntity();
		org.setCode(code);
		org.setName(name);
		org.setParent(parent);
		org.setTenantId("h3o-tenant");
		org.setEnable(true);
		return org;
	}

	@Test
	public void savesQueriesAndDeletesAnOrgTree() {
		OrgEntity root = org("h3o-root", "Head office", null);
		assertEquals(1, service.save(root));
		OrgEntity sales = org("h3o-sales", "Sales dept", root.getId());
		OrgEntity it = org("h3o-it", "IT dept", root.getId());
		// insertOrgs is expected to return the row count, 2 here, and to set each id; team uses
		// the IT id below as its parent.
		assertEquals(2, service.insertOrgs(Arrays.asList(sales, it)));
		OrgEntity team = org("h3o-team", "Web team", it.getId());
		service.save(team);

		Org byId = service.getOrgById(it.getId());
		assertEquals("h3o-it", byId.getCode());
		assertEquals(root.getId(), byId.getParent());

		OrgQueryParam children = new OrgQueryParam();
		children.parent(root.getId());
		assertEquals(2, service.count(children));

		// childId selects the parent of the given organization rather than its children, so for
		// team the one result is the IT organization.
		OrgQueryParam parentOfTeam = new OrgQueryParam();
		parentOfTeam.childId(team.getId());
		List<OrgEntity> parents = service.query(parentOfTeam);
		assertEquals(1, parents.size());
		assertEquals(it.getId(), parents.get(0).getId());

		OrgQueryParam depts = new OrgQueryParam().orderByCreateTime();
		depts.setTenantId("h3o-tenant");
		// The pattern matches Sales dept and IT dept but not Head office or Web team, hence 2.
		depts.setNameLike("% dept");
		assertEquals(2, service.count(depts));

		OrgQueryParam byCodes = new OrgQueryParam();
		byCodes.setCodes(Arrays.asList("h3o-root", "h3o-team"));
		byCodes.setFirstResult(1);
		byCodes.setMaxResults(5);
		// Paging applies only to query: of the two matching codes, skipping the first leaves 1
		// row, while count ignores firstResult and maxResults and reports 2.
		assertEquals(1, service.query(byCodes).size());
		assertEquals(2, service.count(byCodes));

		assertEquals(1, service.delete(team));
		assertNull(service.getOrgById(team.getId()));
	}
}
