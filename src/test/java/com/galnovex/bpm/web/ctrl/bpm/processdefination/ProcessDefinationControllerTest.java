/*
 * Drives the console's process-model controller with MockMvc requests from ConsoleCtrlTestSupport
 * and checks the results against the Activiti repository directly. One long test carries a single
 * set of models through creation, name checks, revision-guarded update, copy, import, search,
 * delete, export and deploy. Each step relies on the models left by the steps before it. The other
 * tests check that a model of another tenant cannot be reached, and that an import into a missing
 * category reports it.
 */
package com.galnovex.bpm.web.ctrl.bpm.processdefination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.editor.language.json.converter.BpmnJsonConverter;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.ConsoleCtrlTestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.Process;
import org.activiti.bpmn.model.UserTask;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import org.junit.Test;

/**
 * The console's process models (/bpmmanage/processdefination): create, search, edit, copy, delete, import,
 * export and deploy.
 */
public class ProcessDefinationControllerTest extends ConsoleCtrlTestSupport {

	private static final String URL = "/bpmmanage/processdefination/";

	/**
	 * Saves a category in default_tenant, using the code as its name too, and returns the id that
	 * saving assigned.
	 */
	private static String category(String code) {
		CategoryEntity category = new CategoryEntity();
		category.setCode(code);
		category.setName(code);
		category.setType("0");
		category.setTenantId("default_tenant");
		BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().save(category);
		return category.getId();
	}

	private static JsonNode search(String categoryId, String name) throws Exception {
		return json(get(URL + "searchProcess").param("categoryid", categoryId).param("processname", name));
	}

	/**
	 * Sorting makes the result independent of the order in which the controller returns models,
	 * giving text such as "[a, b]".
	 */
	private static String names(JsonNode models) {
		List<String> names = new ArrayList<String>();
		for (JsonNode model : models) {
			names.add(model.get("name").asText());
		}
		Collections.sort(names);
		return names.toString();
	}

	/**
	 * Only the entry names are read; the entry contents are skipped.
	 */
	private static List<String> zipEntries(byte[] zip) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
			names.add(entry.getName());
		}
		return names;
	}

	@Test
	public void modelsFromCreationToDeployment() throws Exception {
		RepositoryService repository = BpmServiceUtils.getRepositoryService();
		String categoryId = category("pdc_models");
		// A second category is kept for the final deploy, where the same process key in another
		// category must be refused.
		String otherCategoryId = category("pdc_others");
		assertTrue(json(get(URL + "categorys")).get("content").toString().contains(categoryId));
		assertEquals("default_tenant", json(post(URL + "findOrg/" + categoryId)).get("tenantId").asText());

		// create: the new model's form, then the model with the starter diagram (start, approval, end)
		assertEquals(categoryId, json(get(URL + "create").param("categoryId", categoryId)).get("category").asText());
		Map<String, Object> model = new HashMap<String, Object>();
		model.put("name", "pdc-model");
		model.put("category", categoryId);
		// The description goes as a request parameter, not in the JSON body.
		JsonNode created = json(jsonPost(URL + "create", model).param("description", "first"));
		String modelId = created.get("id").asText();
		assertEquals("default_tenant", repository.getModel(modelId).getTenantId());
		BpmnModel diagram = new BpmnJsonConverter().convertToBpmnModel(
				MAPPER.readTree(repository.getModelEditorSource(modelId)));
		Process process = diagram.getMainProcess();
		// The five flow elements are the three nodes plus the two sequence flows joining them, and
		// one of the nodes is a user task.
		assertEquals(5, process.getFlowElements().size());
		assertEquals(1, process.findFlowElementsOfType(UserTask.class).size());

		// check name: repeats for another model or for a copy, not for the model itself
		assertEquals("", json(post(URL + "checkre/pdc-model").param("flg", "edit").param("id", modelId))
				.get("error").asText());
		assertEquals("repeat", json(post(URL + "checkre/pdc-model").param("flg", "copy").param("id", modelId))
				.get("error").asText());
		assertEquals("", json(post(URL + "checkre/pdc-new").param("flg", "edit").param("id", "")).get("error")
				.asText());

		// update: the form, then the save against the revision read; a stale revision is refused
		JsonNode form = json(get(URL + "update/" + modelId));
		Map<String, Object> update = new HashMap<String, Object>();
		update.put("id", modelId);
		update.put("version", form.get("version").asInt());
		// The revision read from the form guards the save. After the first save the same revision
		// is stale, so repeating the post returns an error.
		update.put("revision", form.get("revision").asInt());
		update.put("name", "pdc-model-edited");
		assertNull(json(jsonPost(URL + "update", update).param("description", "edited")).get("error"));
		assertEquals("pdc-model-edited", repository.getModel(modelId).getName());
		assertNotNull(json(jsonPost(URL + "update", update).param("description", "edited")).get("error"));

		// copy: a new model with the same diagram
		String copyId = json(post(URL + "copy/" + modelId + "/pdc-copy").param("description", "copied")).get("id")
				.asText();
		// The editor sources are compared as UTF-8 text, so the copy must hold the same diagram.
		assertEquals(new String(repository.getModelEditorSource(modelId), StandardCharsets.UTF_8),
				new String(repository.getModelEditorSource(copyId), StandardCharsets.UTF_8));

		// import a .bpmn20.xml and a .bar (a zip of .bpmn20.xml files); other names are refused
		assertEquals("上传成功!", json(upload(URL + "imports", "pdc-approval.bpmn20.xml",
				bpmn("approval", "pdcApproval").getBytes(StandardCharsets.UTF_8)).param("categoryId", categoryId))
				.get("content").asText());
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("pdc-zipped.bpmn20.xml"));
		out.write(bpmn("approval", "pdcZipped").getBytes(StandardCharsets.UTF_8));
		// Closing finishes the zip so that its bytes are complete before toByteArray.
		out.close();
		assertEquals("上传成功!", json(upload(URL + "imports", "pdc-archive.bar", zip.toByteArray())
				.param("categoryId", categoryId)).get("content").asText());
		// The same bytes named .zip are refused, so the file name's extension decides, not the
		// content.
		assertFalse("上传成功!".equals(json(upload(URL + "imports", "pdc-archive.zip", zip.toByteArray())
				.param("categoryId", categoryId)).get("content").asText()));
		// the same name again: numbered
		json(upload(URL + "imports", "pdc-approval.bpmn20.xml",
				bpmn("approval", "pdcApproval").getBytes(StandardCharsets.UTF_8)).param("categoryId", categoryId));

		// search: the category's models, by name
		JsonNode page = search(categoryId, "");
		// The five models are pdc-model-edited, pdc-copy, pdc-approval, pdc-zipped, and the second
		// import numbered as pdc-approval(2).
		assertEquals(5, page.get("totalCount").asInt());
		assertEquals("[pdc-approval, pdc-approval(2), pdc-copy, pdc-model-edited, pdc-zipped]",
				names(content(page)));
		assertEquals("pdc_models", content(page).get(0).get("categoryName").asText());
		// The name search matches part of a name, so "approval" finds both approval models.
		assertEquals(2, search(categoryId, "approval").get("totalCount").asInt());

		// delete
		assertNull(json(delete(URL + "delete/" + copyId)).get("error"));
		assertNull(repository.getModel(copyId));
		// Deleting the same id again returns an error because the model is gone.
		assertNotNull(json(delete(URL + "delete/" + copyId)).get("error"));

		// export one model, then the whole category as a .bar
		String approvalId = repository.createModelQuery().modelCategory(categoryId).modelName("pdc-approval")
				.singleResult().getId();
		assertEquals("", json(post(URL + "checkdownload/" + approvalId + "/pdc-approval")).get("error").asText());
		String xml = perform(get(URL + "download/" + approvalId + "/pdc-approval")).getContentAsString();
		assertTrue(xml.contains("process id=\"pdcApproval\""));
		// flag=true turns the download into one for the whole category, and a category with no
		// models gives an error.
		assertEquals("", json(post(URL + "checkdownload/" + categoryId + "/pdc").param("flag", "true")).get("error")
				.asText());
		assertNotNull(json(post(URL + "checkdownload/" + category("pdc_empty") + "/pdc").param("flag", "true"))
				.get("error"));
		byte[] bar = perform(get(URL + "download/" + categoryId + "/pdc").param("flag", "true"))
				.getContentAsByteArray();
		List<String> entries = zipEntries(bar);
		// Five models less the deleted copy leave four entries, one per model.
		assertEquals(4, entries.size());
		assertTrue(entries.contains("pdc-zipped.bpmn20.xml"));

		// deploy: the model gets the deployment and the definition's version
		assertEquals("部署成功!", json(post(URL + "deploy/" + approvalId).param("category", categoryId)).get("content")
				.asText());
		Model deployed = repository.getModel(approvalId);
		// Deploying stores the deployment id on the model. The definition's key comes from the
		// process id inside the BPMN, and the deployment takes the category that was passed.
		assertNotNull(deployed.getDeploymentId());
		ProcessDefinition definition = repository.createProcessDefinitionQuery()
				.deploymentId(deployed.getDeploymentId()).singleResult();
		assertEquals("pdcApproval", definition.getKey());
		assertEquals(categoryId, repository.createDeploymentQuery().deploymentId(deployed.getDeploymentId())
				.singleResult().getCategory());
		// the model with the starter diagram deploys too
		assertEquals("部署成功!", json(post(URL + "deploy/" + modelId).param("category", categoryId)).get("content")
				.asText());
		// the same process key in another category is refused
		String numbered = repository.createModelQuery().modelCategory(categoryId).modelName("pdc-approval(2)")
				.singleResult().getId();
		// The numbered import holds the same process key, pdcApproval, which is already deployed
		// in the first category, so deploying it to the other category is refused.
		assertNotNull(json(post(URL + "deploy/" + numbered).param("category", otherCategoryId)).get("error"));
	}

	@Test
	public void aModelOfAnotherTenantIsNotFound() throws Exception {
		RepositoryService repository = BpmServiceUtils.getRepositoryService();
		Model foreign = repository.newModel();
		foreign.setName("pdc-foreign");
		foreign.setTenantId("pdc_other_tenant");
		repository.saveModel(foreign);
		// The model has both a row and an editor source, yet each console call below returns an
		// error, and the model still exists afterwards.
		repository.addModelEditorSource(foreign.getId(), "{}".getBytes(StandardCharsets.UTF_8));

		assertNotNull(json(get(URL + "update/" + foreign.getId())).get("error"));
		assertNotNull(json(post(URL + "copy/" + foreign.getId() + "/pdc-stolen").param("description", "")).get("error"));
		assertNotNull(json(post(URL + "deploy/" + foreign.getId())).get("error"));
		assertNotNull(json(delete(URL + "delete/" + foreign.getId())).get("error"));
		assertNotNull(repository.getModel(foreign.getId()));
	}

	@Test
	public void importIntoACategoryThatIsGoneSaysSo() throws Exception {
		// A category id that does not exist makes the import answer with the message that the
		// definition's category is missing.
		assertEquals("流程定义所属目录不存在", json(upload(URL + "imports", "pdc-lost.bpmn20.xml",
				bpmn("approval", "pdcLost").getBytes(StandardCharsets.UTF_8)).param("categoryId", "pdc-no-such-category"))
				.get("content").asText());
	}
}
