/*
 * Integration tests of the category service. The first saves a category with a role link and a
 * user link, reads and queries it, checks that a second update from the same stale object is
 * refused, and deletes it along with its links. The second builds the core implementation directly
 * and checks which categories it finds for a user id and a list of role ids.
 */
package com.galnovex.bpm.core.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.entity.CategoryLinkEntity;
import com.galnovex.bpm.core.impl.CategoryLinkQueryParam;
import com.galnovex.bpm.core.impl.CategoryQueryParam;
import com.galnovex.bpm.core.impl.CategoryServiceImpl;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CategoryServiceTest {

	private static CategoryService service;

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
		service = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService();
	}

	/**
	 * Saves a category under the shared test tenant, asserting one row, with the name derived from
	 * the code.
	 */
	private static CategoryEntity category(String code) {
		CategoryEntity category = new CategoryEntity();
		category.setCode(code);
		category.setName(code + " name");
		category.setTenantId("h4c-tenant");
		assertEquals(1, service.save(category));
		return category;
	}

	/**
	 * The link name is a small JSON object holding the link id as code, for example
	 * {"code":"h4c-role"}.
	 */
	private static CategoryLink link(String categoryId, String type, String linkId) {
		CategoryLink link = new CategoryLinkEntity();
		link.setCategoryId(categoryId);
		link.setType(type);
		link.setLinkId(linkId);
		link.setLinkName("{\"code\":\"" + linkId + "\"}");
		return link;
	}

	/**
	 * Casts each element to Category to collect ids, so the list may only hold categories.
	 */
	private static List<String> ids(List<?> categories) {
		List<String> ids = new ArrayList<String>();
		for (Object category : categories) {
			ids.add(((Category) category).getId());
		}
		return ids;
	}

	@Test
	public void savesQueriesAndDeletesACategoryWithItsLinks() {
		CategoryEntity category = category("h4c-main");
		// Both links are saved with one call; its result is not checked.
		service.save(Arrays.asList(link(category.getId(), "role", "h4c-role"), link(category.getId(), "user", "h4c-u")));

		CategoryEntity read = (CategoryEntity) service.getCategoryById(category.getId());
		assertEquals("h4c-main name", read.getName());
		// A freshly saved category reads back at revision 1.
		assertEquals(1, read.getRevision());
		CategoryQueryParam byCode = new CategoryQueryParam().tenantId("h4c-tenant").enable();
		byCode.setCode("h4c-main");
		assertEquals(Arrays.asList(category.getId()), ids(service.getList(byCode)));

		CategoryLinkQueryParam linksOf = new CategoryLinkQueryParam();
		linksOf.setCategoryId(category.getId());
		assertEquals(2, service.getList(linksOf).size());

		// an update is refused once the row has been changed since it was read
		read.setName("renamed");
		assertEquals(1, service.save(read));
		// The second save of the same object affects zero rows, and the first rename stays in
		// place.
		assertEquals(0, service.save(read));
		assertEquals("renamed", service.getCategoryById(category.getId()).getName());

		assertEquals(1, service.delete(read));
		assertNull(service.getCategoryById(category.getId()));
		// Deleting the category also removed both of its links.
		assertEquals(0, service.getList(linksOf).size());
	}

	@Test
	public void findsTheCategoriesLinkedToTheUserOrItsRoles() {
		// the core rule (a plug-in's configurator may put its own category service on the engine)
		BpmEngineConfiguration conf = BpmServiceUtils.getBpmEngineConfiguration();
		// Built from the engine's session factory and command executor, so it does not depend on
		// which category service the configuration holds.
		CategoryServiceImpl core = new CategoryServiceImpl(conf.getSqlSessionFactory());
		core.setCommandExecutor(conf.getCommandExecutor());
		CategoryEntity byRole = category("h4c-by-role");
		CategoryEntity byUser = category("h4c-by-user");
		CategoryEntity otherRole = category("h4c-other-role");
		CategoryEntity roleIdAsUser = category("h4c-role-id-as-user");
		// The role link id is stored in upper case while the query passes it in lower case, and
		// one user link uses the role id as its user id. Only byRole and byUser are found, so role
		// ids match regardless of case and are not compared with user links.
		service.save(Arrays.asList(link(byRole.getId(), "role", "H4C-ROLE-A"), link(byUser.getId(), "user", "h4c-u1"),
				link(otherRole.getId(), "role", "h4c-role-b"), link(roleIdAsUser.getId(), "user", "h4c-role-a")));

		CategoryLinkQueryParam param = new CategoryLinkQueryParam();
		param.setUserId("h4c-u1");
		param.setRoleIds(new String[] { "h4c-role-a" });
		List<String> found = ids(core.findAuthorizedCategoriesByUserId(param));
		assertEquals(2, found.size());
		assertTrue(found.containsAll(Arrays.asList(byRole.getId(), byUser.getId())));

		// With neither a user id nor role ids set, nothing is found.
		assertEquals(0, core.findAuthorizedCategoriesByUserId(new CategoryLinkQueryParam()).size());
	}
}
