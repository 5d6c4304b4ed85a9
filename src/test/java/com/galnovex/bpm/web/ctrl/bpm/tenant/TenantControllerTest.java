package com.galnovex.bpm.web.ctrl.bpm.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.core.entity.TenantEntity;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.ConsoleCtrlTestSupport;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.repository.Model;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The console's tenants (/orgmanage/tenant): page, create, name/code check, update with the revision check, the API
 * key, deleting a child tenant.
 */
public class TenantControllerTest extends ConsoleCtrlTestSupport {

	private static final String URL = "/orgmanage/tenant/";

	/**
	 * Posts a new tenant and returns its id. The answer's "entity" is JSON text rather than an
	 * object, so it is parsed a second time. A null parent is allowed; see the test that leaves it
	 * out.
	 */
	private static String create(String code, String name, String parent) throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("code", code);
		data.put("name", name);
		data.put("parent", parent);
		return MAPPER.readTree(json(jsonPost(URL + "create", data)).get("entity").asText()).get("id").asText();
	}

	/**
	 * Reads the tenant from the tenant service, not through the controller, so the assertions see
	 * what was stored. It gives null once the tenant is deleted.
	 */
	private static TenantEntity tenant(String id) {
		return (TenantEntity) BpmServiceUtils.getBpmEngineConfiguration().getTenantService().getTenantById(id);
	}

	/**
	 * The body the save endpoint takes. The revision goes as text and must equal the stored
	 * revision, or the save is refused.
	 */
	private static Map<String, Object> edit(String id, String code, String name, int revision) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("id", id);
		data.put("code", code);
		data.put("name", name);
		data.put("revision", String.valueOf(revision));
		return data;
	}

	@Test
	public void tenantsUnderTheSignedInTenant() throws Exception {
		String app = create("t13-app", "应用一", "default_tenant");
		assertEquals("default_tenant", tenant(app).getParent());

		// the page shows the signed-in user's tenants, filtered by code
		// (json-lib turns the "content" text into an array)
		JsonNode page = json(get(URL + "page").param("code", "t13-app")).get("content");
		assertEquals(1, page.size());
		assertEquals(app, page.get(0).get("id").asText());
		assertEquals("default_tenant", page.get(0).get("parent").asText());

		// name and code checks: taken by another tenant, free for the tenant itself (the pages encode the name in
		// the path once more, the controller decodes it)
		assertEquals("repeat", json(post(URL + "checkre/t13-app").param("id", "").param("cn", "code")).get("message").asText());
		assertEquals("repeat", json(post(URL + "checkre/{name}", URLEncoder.encode("应用一", "UTF-8")).param("id", "")
				.param("cn", "name")).get("message").asText());
		// Passing the tenant's own id leaves the tenant itself out of the match, so its own code
		// is free. An empty id checks against every tenant.
		assertEquals("", json(post(URL + "checkre/t13-app").param("id", app).param("cn", "code")).get("message").asText());

		// the edit form carries the parent tenant
		JsonNode form = json(get(URL + "update/" + app));
		assertEquals("t13-app", form.get("code").asText());
		assertEquals("default_tenant", form.get("parentTenant").get("code").asText());

		// update with the current revision, then again with the old one: refused
		int revision = tenant(app).getRevision();
		// The revision is read before this save. The second save reuses it after this one has
		// moved the stored revision on, which is what makes it stale.
		assertEquals("edit", json(jsonPost(URL + "save", edit(app, "t13-app", "应用一改", revision))).get("type").asText());
		assertEquals("应用一改", tenant(app).getName());
		assertEquals("该数据已经被修改，请刷新界面重试！",
				json(jsonPost(URL + "save", edit(app, "t13-app", "过时的修改", revision))).get("error").asText());
		assertEquals("应用一改", tenant(app).getName());
	}

	@Test
	public void aNewTenantIsTheSignedInUsersWhateverAnEarlierRequestLeft() throws Exception {
		// the tenant of an earlier request on the server thread
		BpmAuthentication.setAuthenticatedTenantId("t13-earlier");
		// No parent given, and the thread still holds t13-earlier. The tenant must still land in
		// default_tenant, the signed-in user's, and show on that user's page.
		String app = create("t13-own", "本租户的应用", null);
		assertEquals("default_tenant", tenant(app).getTenantId());
		assertEquals(1, json(get(URL + "page").param("code", "t13-own")).get("content").size());
	}

	@Test
	public void apiKeyCreatedAndExported() throws Exception {
		String app = create("t13-key", "带KEY的应用", "default_tenant");
		assertEquals("该数据没有key，请先生成！", json(post(URL + "checkExportKey/" + app)).get("error").asText());

		assertEquals("生成key成功！", json(post(URL + "createKey/" + app)).get("success").asText());
		TenantEntity tenant = tenant(app);
		// createKey fills both the token and the credential.
		assertTrue(tenant.getToken().length() > 0);
		assertTrue(tenant.getCredential().length() > 0);
		// asking again first asks to confirm: the old key stops working
		assertTrue(json(post(URL + "createKey/" + app).param("param", "info")).has("message"));

		assertEquals("导出Key成功！", json(post(URL + "checkExportKey/" + app)).get("success").asText());
		MockHttpServletResponse export = perform(post(URL + "exportKey/" + app));
		assertEquals("attachment; filename=app.token", export.getHeader("Content-Disposition"));
		// The exported file is the token alone. The tenant was read before the "info" call, so
		// this also holds that asking to confirm does not generate a new key.
		assertEquals(tenant.getToken(), export.getContentAsString());
	}

	@Test
	public void onlyChildTenantsWithoutChildrenAreDeleted() throws Exception {
		String pack = create("t13-pack", "应用包", "default_tenant");
		// The child is made under the package; the package can only be deleted after it.
		String child = create("t13-child", "包内应用", pack);

		// the root tenant is no child tenant; a package with applications is not deleted
		assertEquals("非子租户不允许删除！", json(delete(URL + "delete/default_tenant").param("param", "delete"))
				.get("content").asText());
		assertEquals("该应用包下有应用或应用包,请删除后再试!", json(delete(URL + "delete/" + pack).param("param", "delete"))
				.get("content").asText());

		// the signed-in tenant's model stays
		Model model = BpmServiceUtils.getRepositoryService().newModel();
		// A model of another tenant, saved before any delete, so deleting tenants is seen to leave
		// it.
		model.setTenantId("default_tenant");
		BpmServiceUtils.getRepositoryService().saveModel(model);

		// asked first (nothing deployed: no confirmation needed), then deleted
		JsonNode info = json(delete(URL + "delete/" + child).param("param", "info"));
		assertEquals("", info.get("content").asText());
		assertEquals("", info.get("message").asText());
		assertEquals("", json(delete(URL + "delete/" + child).param("param", "delete")).get("content").asText());
		assertNull(tenant(child));
		// The same delete that was refused above now passes, because the package's last child is
		// gone.
		assertEquals("", json(delete(URL + "delete/" + pack).param("param", "delete")).get("content").asText());
		assertNull(tenant(pack));
		assertNotNull(BpmServiceUtils.getRepositoryService().getModel(model.getId()));
	}
}
