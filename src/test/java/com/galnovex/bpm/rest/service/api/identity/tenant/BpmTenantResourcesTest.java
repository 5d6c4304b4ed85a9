/*
 * Tests the tenant resources and tenant links over the signed REST servlet. A new tenant is placed
 * under the signing tenant and seeded with default records. The test reads those records back
 * straight from the engine services, the Activiti repository and the database metadata. A second
 * test reassigns the shared tenant field to a child tenant to show that saves take the signing
 * tenant's id and lists show only that tenant's records; it restores the field afterwards.
 */
package com.galnovex.bpm.rest.service.api.identity.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.entity.TenantEntity;
import com.galnovex.bpm.core.entity.TenantLinkEntity;
import com.galnovex.bpm.core.impl.BpmFormQueryParam;
import com.galnovex.bpm.core.impl.CategoryQueryParam;
import com.galnovex.bpm.core.impl.UserGroupQueryParam;
import com.galnovex.bpm.core.tenant.TenantLinkTypeEnum;
import com.galnovex.bpm.core.usergroup.UserGroup;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.rest.service.api.identity.IdentityRestTestSupport;
import com.galnovex.bpm.scrt.TokenGenerator;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.sql.Connection;
import java.util.List;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tenants and tenant links through the REST servlet: /identity/ext/tenants, /query/ext/tenants,
 * /query/ext/tenantlinks.
 */
public class BpmTenantResourcesTest extends IdentityRestTestSupport {

	@BeforeClass
	public static void startRest() throws Exception {
		start("rest10_tenant");
	}

	@SuppressWarnings("unchecked")
	@Test
	public void createWithDefaultsGetUpdateQueryAndDelete() throws Exception {
		// Created without extra flags, so the default records are produced for the new tenant.
		JsonNode created = call(POST, "/identity/ext/tenants", "{'code':'r10t_new','name':'r10t_new'}", 201);
		String id = created.get("id").asText();
		assertEquals(tenant.getId(), created.get("parent").asText()); // under the signed tenant

		// its defaults: a user group, the demo category, the demo process deployed and its model, the form copied
		// from the template with its business table
		BpmEngineConfiguration engine = BpmServiceUtils.getBpmEngineConfiguration();
		UserGroupQueryParam groups = new UserGroupQueryParam();
		groups.setTenantId(id);
		// The default group code is the tenant code plus _DUG, so r10t_new gives r10t_new_DUG.
		assertEquals("r10t_new_DUG", ((List<UserGroup>) engine.getUserGroupService().query(groups)).get(0).getCode());
		List<CategoryEntity> categories = engine.getCategoryService().getList(new CategoryQueryParam().tenantId(id));
		assertEquals("defaultCategory", categories.get(0).getCode());
		RepositoryService repository = engine.getRepositoryService();
		// singleResult expects exactly one definition for the new tenant; a second one would fail
		// here.
		ProcessDefinition pd = repository.createProcessDefinitionQuery().processDefinitionTenantId(id).singleResult();
		assertEquals("wxttest", pd.getKey());
		// The deployment's category holds the id of the default category, which ties the demo
		// process to it.
		assertEquals(categories.get(0).getId(),
				repository.createDeploymentQuery().deploymentId(pd.getDeploymentId()).singleResult().getCategory());
		Model model = repository.createModelQuery().modelTenantId(id).singleResult();
		// The model points at the same deployment as the definition and has an editor source.
		assertEquals(pd.getDeploymentId(), model.getDeploymentId());
		assertNotNull(repository.getModelEditorSource(model.getId()));
		BpmFormQueryParam formQuery = new BpmFormQueryParam();
		// Forms are filtered by the tenant id, passed as organizationKey, and by the model id;
		// fields are loaded so they can be counted.
		formQuery.organizationKey(id).modelId(model.getId()).includeFields(true);
		BpmForm[] forms = engine.getBpmFormService().queryFormsByParam(formQuery);
		assertEquals(1, forms.length);
		assertEquals(pd.getId(), forms[0].getProcessId());
		assertEquals(2, forms[0].getFields().size());
		// The form's business table must exist: getTables with its name must return at least one
		// row. try-with-resources gives the connection back afterwards.
		try (Connection connection = engine.getDataSource().getConnection()) {
			assertTrue(connection.getMetaData().getTables(null, null, forms[0].getTableName(), null).next());
		}

		String tenantUrl = "/identity/ext/tenants/" + id;
		assertEquals("r10t_new", call(GET, tenantUrl, null, 200).get("code").asText());
		call(PUT, tenantUrl, "{'name':'renamed'}", 200);
		assertEquals("renamed", call(GET, tenantUrl, null, 200).get("name").asText());
		assertEquals(1, call(GET, "/identity/ext/tenants?code=r10t_new", null, 200).get("total").asInt());
		// The POST query by parent lists the new tenant as the signing tenant's child.
		JsonNode children = call(POST, "/query/ext/tenants", "{'parent':'" + tenant.getId() + "'}", 200);
		assertEquals(id, children.get("data").get(0).get("id").asText());

		call(DELETE, tenantUrl, null, 204);
		call(GET, tenantUrl, null, 404);
	}

	@Test
	public void aChildTenantSavesAndListsOnlyItsOwnData() throws Exception {
		// Keeps the class tenant so the finally block can restore it for the other tests.
		TenantEntity parent = tenant;
		TenantEntity child = new TenantEntity();
		child.setId("r10t_child_id");
		child.setCode("r10t_child");
		child.setName("r10t_child");
		// The child gets its own token so requests can be signed as it.
		child.setToken(new TokenGenerator().createToken(child.getCode(), child.getId()).clientToken());
		BpmServiceUtils.getBpmEngineConfiguration().getTenantService().save(child);
		// From here on, every call signs as the child tenant.
		tenant = child;
		try {
			String own = call(POST, "/identity/ext/tenants", "{'code':'r10t_grandchild','name':'g','createOther':false}", 201)
					.get("id").asText();
			// Signed as the child, the list returns only the tenant just created.
			JsonNode tenants = call(GET, "/identity/ext/tenants", null, 200);
			assertEquals(1, tenants.get("total").asInt());
			assertEquals(own, tenants.get("data").get(0).get("id").asText());

			// The org and user responses carry the child's id as tenantId, although the bodies
			// name no tenant.
			assertEquals(child.getId(), call(POST, "/identity/ext/orgs", "{'code':'r10t_org','name':'o'}", 201).get("tenantId").asText());
			assertEquals(child.getId(), call(POST, "/identity/ext/users", "{'code':'r10t_user','name':'u','orgCode':'r10t_org'}", 201).get("tenantId").asText());
			JsonNode users = call(GET, "/identity/ext/users", null, 200);
			// Exactly one user is listed for the child.
			assertEquals(1, users.get("total").asInt());
			assertEquals("r10t_user", users.get("data").get(0).get("code").asText());
		} finally {
			// Restored in finally so that a failed assertion does not leave later tests signing as
			// the child.
			tenant = parent;
		}
	}

	@Test
	public void missingNameIsRefused() throws Exception {
		// A tenant with only a code fails with the tenant save error.
		assertEquals("保存租户时出错了", failure(POST, "/identity/ext/tenants", "{'code':'r10t_noname'}"));
	}

	@Test
	public void tenantLinksCarryTheirTenant() throws Exception {
		// The link is inserted through the service rather than the REST servlet, so only the query
		// resource is under test.
		TenantLinkEntity link = new TenantLinkEntity();
		link.setTenantId(tenant.getId());
		link.setType(TenantLinkTypeEnum.user.name());
		link.setTargetId("r10t_linked_user");
		link.setEnable(true);
		BpmServiceUtils.getBpmEngineConfiguration().getTenantService().insertLink(link);

		JsonNode found = call(POST, "/query/ext/tenantlinks", "{'targetId':'r10t_linked_user'}", 200);
		assertEquals(1, found.get("total").asInt());
		// Each result nests its tenant as tenantResponse, whose code here is the signing tenant's.
		assertEquals(tenant.getCode(), found.get("data").get(0).get("tenantResponse").get("code").asText());
	}
}
