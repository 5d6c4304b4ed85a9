/*
 * Drives the category controller under /bpmmanage/processcategory/ through the signed-in
 * administrator's MockMvc from the support class, and checks the results both in the JSON answers
 * and directly through the engine's CategoryService and RepositoryService. The first test takes
 * one small category tree through its whole life, each step relying on the ones before it: create,
 * search, duplicate checks, an update tied to the revision, the application key, role links, and a
 * delete that needs confirmation. The second creates a console user with a customs user code and
 * checks that its category page shows only the categories linked to its roles. It removes that
 * user and category in a finally block.
 */
package com.galnovex.bpm.web.ctrl.bpm.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.core.category.CategoryService;
import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.impl.CategoryLinkQueryParam;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.rest.security.DigestUtils;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.ConsoleCtrlTestSupport;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Model;
import org.junit.Test;

/**
 * The console's process categories (/bpmmanage/processcategory): the category tree, its application key and its
 * role links.
 */
public class ProcessCategoryControllerTest extends ConsoleCtrlTestSupport {

	/**
	 * The base path; each endpoint name is appended to it.
	 */
	private static final String URL = "/bpmmanage/processcategory/";

	/**
	 * The pks of the roles linked to categories; the role tree and grid return them under "pk",
	 * which checked() collects.
	 */
	private static final String ROLE_SUPERADMIN = "0f000000-0000-4000-8000-000000000001";
	private static final String ROLE_DEPT_LEADER = "0f000000-0000-4000-8000-000000000002";

	/**
	 * One role link in the shape the link save posts it; the type is always "haiguan_role".
	 */
	private static Map<String, Object> role(String pk, String code, String name) {
		Map<String, Object> role = new LinkedHashMap<String, Object>();
		role.put("pk", pk);
		role.put("code", code);
		role.put("name", name);
		role.put("type", "haiguan_role");
		return role;
	}

	/**
	 * content() unwraps the list whether the controller sent it as JSON text or as an array.
	 */
	private static JsonNode page(String code, String name) throws Exception {
		return content(json(get(URL + "page").param("categorycode", code).param("categoryname", name)));
	}

	/**
	 * The controller puts the saved entity into "entity" as JSON text, so it is parsed a second
	 * time.
	 */
	private static JsonNode entity(JsonNode answer) throws Exception {
		return MAPPER.readTree(answer.get("entity").asText());
	}

	/** the checked roles' pks, comma separated */
	private static String checked(JsonNode roles) {
		// For example, roles A checked, B unchecked, C checked give "A,C"; path() reads a missing
		// "checked" as false, so such a role is skipped.
		StringBuilder sb = new StringBuilder();
		for (JsonNode role : roles) {
			if (role.path("checked").asBoolean()) {
				sb.append(sb.length() > 0 ? "," : "").append(role.get("pk").asText());
			}
		}
		return sb.toString();
	}

	@Test
	public void categoriesTheirKeysAndRoleLinks() throws Exception {
		CategoryService categories = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService();
		RepositoryService repository = BpmServiceUtils.getRepositoryService();

		// create a root category and a child, as the add form does: the form carries the user's tenant
		String tenant = MAPPER.readTree(json(get(URL + "createOrg/0")).get("entity").asText()).get("tenantId").asText();
		// The blank form's tenant is the signed-in administrator's tenant, and it is posted back
		// with each new category.
		assertEquals("default_tenant", tenant);
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("name", "目录测试根");
		root.put("code", "pcc_root");
		root.put("tenantId", tenant);
		// An empty "par" makes a root category, whose entity then has type "0".
		root.put("par", "");
		JsonNode created = json(jsonPost(URL + "createOrg", root));
		assertEquals("add", created.get("type").asText());
		JsonNode rootEntity = entity(created);
		String rootId = rootEntity.get("id").asText();
		assertEquals("0", rootEntity.get("type").asText());

		// The add form for a parent that exists answers without an "error" field, unlike the
		// missing parent posted below.
		assertNull(json(get(URL + "createOrg/" + rootId)).get("error"));
		Map<String, Object> child = new HashMap<String, Object>();
		child.put("name", "目录测试子");
		child.put("code", "pcc_child");
		child.put("tenantId", tenant);
		child.put("par", rootId);
		String childId = entity(json(jsonPost(URL + "createOrg", child))).get("id").asText();
		// The parent link is read from the stored entity, not only from the answer.
		assertEquals(rootId, ((CategoryEntity) categories.getCategoryById(childId)).getParent());
		// a child of a category that is gone is refused
		child.put("par", "pcc-no-such-category");
		assertNotNull(json(jsonPost(URL + "createOrg", child)).get("error"));

		// the page: the tenant's categories, searched by code and name
		JsonNode page = page("pcc_", "");
		// The code search "pcc_" matches both categories, the root first and the child second,
		// whose parent is the root.
		assertEquals(2, page.size());
		assertEquals(rootId, page.get(0).get("id").asText());
		assertEquals(rootId, page.get(1).get("parent").asText());
		// The name search "测试子" matches the child alone.
		assertEquals(1, page("", "测试子").size());

		// check: a name or code in use by another category repeats; its own does not
		assertEquals("repeat", json(post(URL + "checkre/pcc_root").param("cn", "code").param("id", childId))
				.get("message").asText());
		// The same code checked with the category's own id is not a repeat, because the check
		// leaves out the id passed.
		assertEquals("", json(post(URL + "checkre/pcc_root").param("cn", "code").param("id", rootId))
				.get("message").asText());
		// pathText encodes the name twice, and building a URI keeps MockMvc from encoding it
		// again; a name no category uses gives an empty message.
		assertEquals("", json(post(new URI(URL + "checkre/" + pathText("目录测试新"))).param("cn", "name").param("id", ""))
				.get("message").asText());

		// update: the form with its links, then the save against the revision read
		JsonNode form = json(get(URL + "update/" + childId));
		assertEquals("pcc_child", form.get("code").asText());
		Map<String, Object> update = new HashMap<String, Object>();
		update.put("id", childId);
		// The revision from the form goes back with the save; the second post below reuses it and
		// is refused.
		update.put("revision", form.get("revision").asText());
		update.put("name", "目录测试子改");
		update.put("code", "pcc_child2");
		assertEquals("edit", json(jsonPost(URL + "update", update)).get("type").asText());
		assertEquals("目录测试子改", categories.getCategoryById(childId).getName());
		// the same (now stale) revision again: refused
		assertNotNull(json(jsonPost(URL + "update", update)).get("error"));

		// the application key: none to export yet, create it, export it
		assertNotNull(json(post(URL + "checkExportKey/" + rootId)).get("error"));
		assertEquals("生成key成功！", json(post(URL + "createKey/" + rootId)).get("success").asText());
		assertNotNull(json(post(URL + "checkExportKey/" + rootId)).get("success"));
		CategoryEntity withKey = (CategoryEntity) categories.getCategoryById(rootId);
		// The exported key is the raw response body, not JSON, so perform() is used instead of
		// json().
		String key = perform(post(URL + "exportKey/" + rootId)).getContentAsString();
		assertEquals(withKey.getApplicationToken(), key);
		// The token is 64 characters, and the stored credential equals DigestUtils.hmac over the
		// category id and this token with HmacSHA1.
		assertEquals(64, key.length());
		assertEquals(DigestUtils.hmac(rootId, key, DigestUtils.Algorithm_HMAC.HmacSHA1),
				withKey.getApplicationCredential());

		// the role tree and the role grid check the linked roles
		Map<String, Object> links = new HashMap<String, Object>();
		links.put("id", rootId);
		links.put("links", Collections.singletonList(role(ROLE_DEPT_LEADER, "DEPT_LEADER", "部门领导")));
		// "authrole" holds the linked roles' names, comma separated when there are several, as the
		// two-role save below splits it.
		assertEquals("部门领导", json(jsonPost(URL + "saveCategoryLink", links)).get("authrole").asText());
		assertEquals(1, json(get(URL + "update/" + rootId)).get("links").size());
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("id", rootId);
		query.put("appValue", "BPM");
		// For app "BPM" the tree has three roles, and only the one linked role is checked.
		JsonNode tree = json(jsonPost(URL + "authTree", query));
		assertEquals(3, tree.size());
		assertEquals(ROLE_DEPT_LEADER, checked(tree));
		Map<String, Object> grid = new HashMap<String, Object>();
		grid.put("pk", rootId);
		grid.put("appValue", "BPM");
		// Three roles at two per page make two pages, and page 1 already shows the linked role
		// checked.
		grid.put("currentPage", 1);
		grid.put("pageSize", 2);
		JsonNode rolePage = json(jsonPost(URL + "roles", grid));
		assertEquals(3, rolePage.get("totalCount").asInt());
		assertEquals(2, rolePage.get("totalPages").asInt());
		assertEquals(ROLE_DEPT_LEADER, checked(rolePage.get("content")));

		// save the role links: they replace the links the category had
		links.put("links", Arrays.asList(role(ROLE_SUPERADMIN, "superadmin", "超级管理员"),
				role(ROLE_DEPT_LEADER, "DEPT_LEADER", "部门领导")));
		JsonNode saved = json(jsonPost(URL + "saveCategoryLink", links));
		assertEquals("success", saved.get("result").asText());
		// Two linked roles give two comma-separated names.
		assertEquals(2, saved.get("authrole").asText().split(",").length);
		links.put("links", Collections.singletonList(role(ROLE_SUPERADMIN, "superadmin", "超级管理员")));
		assertEquals("超级管理员", json(jsonPost(URL + "saveCategoryLink", links)).get("authrole").asText());
		// After a save with only the super-admin link, the tree checks only that role, so the
		// earlier link is gone.
		assertEquals(ROLE_SUPERADMIN, checked(json(jsonPost(URL + "authTree", query))));

		// delete: not while it has a child; with models and deployments only after the confirmation
		assertFalse(json(delete(URL + "delete/" + rootId).param("param", "info")).get("content").asText().isEmpty());
		assertEquals("", json(delete(URL + "delete/" + childId).param("param", "delete")).get("content").asText());
		assertNull(categories.getCategoryById(childId));
		// A model and a deployment in the root's category make the info step ask for confirmation
		// instead of refusing.
		Model model = repository.newModel();
		model.setName("pcc-model");
		model.setCategory(rootId);
		// the signed-in administrator's tenant
		model.setTenantId("default_tenant");
		repository.saveModel(model);
		repository.createDeployment().name("pcc-deployment").category(rootId).tenantId("default_tenant")
				.addString("pcc.bpmn20.xml", "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' "
						+ "targetNamespace='pcc'><process id='pccProcess'><startEvent id='s'/>"
						+ "<sequenceFlow id='f' sourceRef='s' targetRef='e'/><endEvent id='e'/></process></definitions>")
				.deploy();
		// Now "content" is empty but "message" is not: the message asks for confirmation, and the
		// category stays until param is "delete".
		JsonNode confirm = json(delete(URL + "delete/" + rootId).param("param", "info"));
		assertEquals("", confirm.get("content").asText());
		assertFalse(confirm.get("message").asText().isEmpty());
		assertNotNull(categories.getCategoryById(rootId));
		assertEquals("", json(delete(URL + "delete/" + rootId).param("param", "delete")).get("content").asText());
		assertNull(categories.getCategoryById(rootId));
		// The confirmed delete also removes the category's models, deployments and role links.
		assertEquals(0, repository.createModelQuery().modelCategory(rootId).count());
		assertEquals(0, repository.createDeploymentQuery().deploymentCategory(rootId).count());
		CategoryLinkQueryParam linksOfRoot = new CategoryLinkQueryParam();
		linksOfRoot.setCategoryId(rootId);
		assertTrue(categories.getList(linksOfRoot).isEmpty());
		// a category that is gone
		assertFalse(json(delete(URL + "delete/" + rootId).param("param", "info")).get("content").asText().isEmpty());
	}

	@Test
	public void customsUserSeesTheCategoriesOfItsRoles() throws Exception {
		// a console user of the customs user HG0003 (王强: DEPT_LEADER, BIZ_APPROVER), its password its code; the
		// participant adapter's copy of that user (same code, no password) gives way to it, and comes back when needed
		IUserService users = BpmServiceUtils.getUserService();
		// An existing user with this code is removed first so that the console user can be created
		// with the same code.
		if (users.getUserByCode("HG0003") != null) {
			users.deleteUser(users.getUserByCode("HG0003"));
		}
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("code", "HG0003");
		user.put("name", "王强");
		// The user is created through the console's user endpoint, so the console's sign-in
		// accepts it with the password set there.
		String userId = entity(json(jsonPost("/orgmanage/user/create", user))).get("id").asText();
		Map<String, Object> category = new HashMap<String, Object>();
		category.put("name", "角色授权测试");
		category.put("code", "pcc_roles");
		category.put("tenantId", "default_tenant");
		category.put("par", "");
		String id = entity(json(jsonPost(URL + "createOrg", category))).get("id").asText();
		Map<String, Object> links = new HashMap<String, Object>();
		links.put("id", id);
		links.put("links", Collections.singletonList(role(ROLE_DEPT_LEADER, "DEPT_LEADER", "部门领导")));
		// Only the DEPT_LEADER link is saved, so the user sees the category through that role
		// alone.
		json(jsonPost(URL + "saveCategoryLink", links));

		try {
			Cookie wang = signIn("HG0003", "HG0003");
			// This request carries the user's own cookie and bypasses perform(), so no status is
			// asserted, only the page content.
			JsonNode page = content(MAPPER.readTree(mvc.perform(signedIn(get(URL + "page").param("categorycode", "")
					.param("categoryname", "角色授权"), wang)).andReturn().getResponse().getContentAsString()));
			// Exactly one category matches both the name search and the user's roles.
			assertEquals(1, page.size());
			assertEquals(id, page.get(0).get("id").asText());
		} finally {
			// Cleanup runs even when an assertion fails, so later tests do not meet this user or
			// category.
			users.deleteUser(users.getUserById(userId));
			json(delete(URL + "delete/" + id).param("param", "delete"));
		}
	}
}
