/*
 * Exercises the console's deployment endpoints against the engine's repository and runtime. One
 * test runs in order: it saves a category, imports a file and an archive as deployments, then
 * lists and searches them. It checks that a user with no authorised category sees nothing, reads a
 * deployment's resources and diagram, turns a deployment back into a model, and deletes it
 * together with its running instance. Counts later in the test depend on the two imports and on
 * the one deletion.
 */
package com.galnovex.bpm.web.ctrl.bpm.processdeployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.ConsoleCtrlTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.Cookie;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Deployment;
import org.junit.Test;

/**
 * The console's deployments (/bpmmanage/processdeployment): list, import, resources and diagram, delete, and back
 * to a model.
 */
public class DeploymentControllerTest extends ConsoleCtrlTestSupport {

	private static final String URL = "/bpmmanage/processdeployment/";

	/**
	 * An empty name lists every deployment of the category; a fragment narrows the list by
	 * deployment name.
	 */
	private static JsonNode page(String categoryId, String name) throws Exception {
		return json(get(URL + "page").param("categoryid", categoryId).param("deploymentname", name));
	}

	@Test
	public void deploymentsImportedViewedDeletedAndTurnedIntoModels() throws Exception {
		RepositoryService repository = BpmServiceUtils.getRepositoryService();
		CategoryEntity category = new CategoryEntity();
		category.setCode("dpc_deployments");
		category.setName("部署测试");
		category.setType("0");
		category.setTenantId("default_tenant");
		BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().save(category);
		String categoryId = category.getId();
		assertTrue(json(get(URL + "categorys")).get("content").toString().contains(categoryId));

		// import a .bpmn20.xml and a .zip: each a deployment in the category and the user's tenant
		assertEquals("部署成功!", json(upload(URL + "imports", "dpc-approval.bpmn20.xml",
				bpmn("approval", "dpcApproval").getBytes(StandardCharsets.UTF_8)).param("categoryId", categoryId))
				.get("content").asText());
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("dpc-zipped.bpmn20.xml"));
		out.write(bpmn("approval", "dpcZipped").getBytes(StandardCharsets.UTF_8));
		out.close();
		assertEquals("部署成功!", json(upload(URL + "imports", "dpc-archive.zip", zip.toByteArray())
				.param("categoryId", categoryId)).get("content").asText());
		// A file import is named after the file without ".bpmn20.xml", so the query finds the
		// single-file deployment by "dpc-approval".
		Deployment imported = repository.createDeploymentQuery().deploymentName("dpc-approval").singleResult();
		assertEquals(categoryId, imported.getCategory());
		assertEquals("default_tenant", imported.getTenantId());
		// an unknown category is refused
		assertTrue(json(upload(URL + "imports", "dpc-approval.bpmn20.xml",
				bpmn("approval", "dpcApproval").getBytes(StandardCharsets.UTF_8)).param("categoryId", "dpc-none"))
				.has("error"));

		// the page: the category's deployments with their definitions, searched by name
		JsonNode page = page(categoryId, "");
		assertEquals(2, page.get("totalCount").asInt());
		// The archive, imported second, is listed first; its name is the archive's file name
		// without ".zip".
		JsonNode zipped = content(page).get(0);
		assertEquals("dpc-archive", zipped.get("name").asText());
		assertEquals("部署测试", zipped.get("category").asText());
		// Activiti definition ids start with key and version, so "dpcZipped:1:" means the first
		// version of the zipped process.
		assertTrue(zipped.get("processdefid").asText().startsWith("dpcZipped:1:"));
		assertEquals(1, page(categoryId, "approval").get("totalCount").asInt());
		// a user authorized for no category sees none, not even the category asked for
		json(jsonPost("/orgmanage/user/create", Collections.singletonMap("code", "dpc_plain")));
		// The new user, created with only a code, signs in with that code as both name and
		// password, and the page is fetched with that session's cookie rather than through the
		// json helper.
		Cookie plain = signIn("dpc_plain", "dpc_plain");
		assertEquals(0, MAPPER.readTree(mvc.perform(signedIn(get(URL + "page").param("categoryid", categoryId)
				.param("deploymentname", ""), plain)).andReturn().getResponse().getContentAsString()).get("totalCount").asInt());
		// The plain user is removed through the user service once its view has been checked.
		BpmServiceUtils.getUserService().deleteUser(BpmServiceUtils.getUserService().getUserByCode("dpc_plain"));

		// resources: the process file and the diagram the engine drew; the diagram is shown from the webapp
		JsonNode resources = content(json(get(URL + "resources").param("deploymentId", imported.getId())));
		// Two resources: the process XML and the PNG diagram the engine generated on deployment.
		assertEquals(2, resources.size());
		String png = null;
		for (JsonNode resource : resources) {
			if (resource.get("resourcename").asText().endsWith(".png")) {
				png = resource.get("resourcename").asText();
			}
		}
		JsonNode diagram = json(post(URL + "list_resource").param("deploymentId", imported.getId()).param("name", png));
		assertEquals("image", diagram.get("types").asText());
		// The diagram answer carries the resource name without its four-character ".png" ending.
		assertEquals(png.substring(0, png.length() - 4), diagram.get("content").asText());
		// Showing the diagram writes the image under the webapp's static/images/deploy folder; the
		// test checks that file, then removes it.
		File image = new File(WEBAPP, "static/images/deploy/" + png);
		assertTrue(image.isFile());
		image.delete();

		// back to a model: the deployment's process becomes a model of the category the console lists
		assertEquals("转换成功!", json(post(URL + "tomodel/" + imported.getId()).param("categoryId", categoryId))
				.get("content").asText());
		JsonNode models = json(get("/bpmmanage/processdefination/searchProcess").param("categoryid", categoryId)
				.param("processname", ""));
		assertEquals(1, models.get("totalCount").asInt());
		assertEquals("dpc-approval", content(models).get(0).get("name").asText());

		// delete: the confirmation counts the running instances, then the deployment goes with them
		BpmServiceUtils.getRuntimeService().startProcessInstanceByKeyAndTenantId("dpcApproval",
				Collections.<String, Object>singletonMap("dueDate", null), "default_tenant");
		// For a deployment with running instances the confirmation text includes their count, here
		// 1; the archive has none and gets the plain question.
		assertTrue(json(delete(URL + "confirmdel/" + imported.getId())).get("content").asText().contains("1"));
		String zippedId = zipped.get("id").asText();
		assertEquals("确认删除部署吗?", json(delete(URL + "confirmdel/" + zippedId)).get("content").asText());
		// Deleting takes the running instance with it, as the zero instance count below shows, and
		// leaves only the archive in the page.
		assertEquals("删除成功!", json(delete(URL + "delete/" + imported.getId())).get("content").asText());
		assertEquals(0, repository.createDeploymentQuery().deploymentId(imported.getId()).count());
		assertEquals(0, BpmServiceUtils.getRuntimeService().createProcessInstanceQuery()
				.processDefinitionKey("dpcApproval").count());
		assertEquals(1, page(categoryId, "").get("totalCount").asInt());
	}
}
