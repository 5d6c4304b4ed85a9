/*
 * Tests the model, process definition, free-flow and task-type resources over the signed REST
 * servlet. Class setup creates three users in the tenant and deploys a process straight through
 * the Activiti repository. That process has an approval step whose assignees come from a
 * participant JSON, a second approval and a plain user task. The tests compare what the resources
 * return with what the repository, task service, form service and free-flow instance service hold.
 * approvalSteps walks a BPMN model from its start event to list the approval steps in flow order.
 */
package com.galnovex.bpm.rest.service.api.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.entity.BpmFormField;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.form.IBpmFormService;
import com.galnovex.bpm.core.freeflow.FreeFlowInstance;
import com.galnovex.bpm.core.impl.BpmFormQueryParam;
import com.galnovex.bpm.core.impl.FreeFlowInstanceQueryParam;
import com.galnovex.bpm.model.ApproveUserTask;
import com.galnovex.bpm.rest.service.api.identity.IdentityRestTestSupport;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.SequenceFlow;
import org.activiti.bpmn.model.StartEvent;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.TaskService;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.task.Task;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Models (/repository/ext/models), process definitions (/repository/ext/process-definitions/...), the free flow
 * (/repository/freeflow/...) and the task type checks (/runtime/ext/tasktype, /runtime/ext/firstApprove) through the
 * REST servlet.
 */
public class BpmRepositoryResourcesTest extends IdentityRestTestSupport {

	/**
	 * Prefix for user ids, keys and form ids that keeps this class's records apart.
	 */
	static final String P = "r11r_";

	/**
	 * Engine services taken in class setup; the tests use them to check what the resources did.
	 */
	static RepositoryService repositoryService;

	static TaskService taskService;

	/** start -> first (approval, u1) -> gateway -> second (approval, u2) -> third (plain task, u3) -> end */
	static ProcessDefinition steps;

	@BeforeClass
	public static void startRest() throws Exception {
		start("rest11_repo");
		repositoryService = BpmServiceUtils.getRepositoryService();
		taskService = BpmServiceUtils.getTaskService();
		// Users are saved with ids equal to their codes, so the assignee and participant ids below
		// name them directly.
		for (String id : new String[] { "u1", "u2", "u3" }) {
			UserEntity user = new UserEntity();
			user.setId(P + id);
			user.setCode(P + id);
			user.setName("Name of " + id);
			user.setTenantId(tenant.getId());
			BpmServiceUtils.getUserService().saveUser(user);
		}
		// The first step is a parallel multi-instance over the collection its bpmBean expression
		// yields for the participant JSON, with each element bound to the assignee variable.
		// Because the JSON sits in an XML attribute, its single quotes are written as &apos;. The
		// second and third steps have fixed assignees, and the third is a plain userTask.
		String xml = "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' xmlns:activiti='http://activiti.org/bpmn' targetNamespace='r11'>"
				+ "<process id='" + P + "steps'><startEvent id='start'/><sequenceFlow id='f1' sourceRef='start' targetRef='first'/>"
				+ "<approveUserTask id='first' name='First' activiti:rejectAble='true' activiti:assignee='${assignee}'>"
				+ "<multiInstanceLoopCharacteristics isSequential='false' activiti:elementVariable='assignee' "
				+ "activiti:collection='${bpmBean.getUser(\"{&apos;processParticipantItems&apos;:[{&apos;type&apos;:&apos;USER&apos;,"
				+ "&apos;details&apos;:[{&apos;id&apos;:&apos;" + P + "u1&apos;}]}]}\")}'/></approveUserTask>"
				+ "<sequenceFlow id='f2' sourceRef='first' targetRef='gw'/><exclusiveGateway id='gw'/>"
				+ "<sequenceFlow id='f3' sourceRef='gw' targetRef='second'/>"
				+ "<approveUserTask id='second' name='Second' activiti:assignee='" + P + "u2'/>"
				+ "<sequenceFlow id='f4' sourceRef='second' targetRef='third'/>"
				+ "<userTask id='third' name='Third' activiti:assignee='" + P + "u3'/>"
				+ "<sequenceFlow id='f5' sourceRef='third' targetRef='end'/><endEvent id='end'/></process></definitions>";
		// Deployed under the class tenant so that tenant-scoped resources see it.
		String deploymentId = repositoryService.createDeployment().addString(P + "steps.bpmn20.xml", xml)
				.tenantId(tenant.getId()).deploy().getId();
		// The deployment holds one process, so singleResult gives its definition.
		steps = repositoryService.createProcessDefinitionQuery().deploymentId(deploymentId).singleResult();
	}

	@Test
	public void modelCreatedWithTheStarterDiagramUpdatedDeployedAndDeletedWithItsForms() throws Exception {
		// The model is created with only a name, key and tenant; its editor source is then read
		// straight from the repository.
		JsonNode model = call(POST, "/repository/ext/models", "{'name':'r11 model','key':'" + P + "model','tenantId':'" + tenant.getId() + "'}", 201);
		String modelId = model.get("id").asText();
		List<String> stencils = new ArrayList<String>();
		// The stencil ids of the top-level shapes are collected and sorted, so the starter diagram
		// is compared regardless of order: a start, one approval, an end and two flows.
		for (JsonNode shape : new ObjectMapper().readTree(repositoryService.getModelEditorSource(modelId)).get("childShapes")) {
			stencils.add(shape.get("stencil").get("id").asText());
		}
		Collections.sort(stencils);
		assertEquals("[ApproveUserTask, EndNoneEvent, SequenceFlow, SequenceFlow, StartNoneEvent]", stencils.toString());

		assertEquals("r11 renamed", call(PUT, "/repository/ext/models/" + modelId, "{'name':'r11 renamed','tenantId':'" + tenant.getId() + "'}", 200).get("name").asText());
		// a body without the tenant: the model stays the signing tenant's
		call(PUT, "/repository/ext/models/" + modelId, "{'name':'r11 renamed'}", 200);
		assertEquals(tenant.getId(), repositoryService.getModel(modelId).getTenantId());

		// Deploying the model returns the deployment id; the definition's key and tenant come from
		// the model.
		String deploymentId = call(POST, "/repository/ext/models/deploy/" + modelId, null, 200).get("deploymentId").asText();
		ProcessDefinition definition = repositoryService.createProcessDefinitionQuery().deploymentId(deploymentId).singleResult();
		assertEquals(P + "model", definition.getKey());
		assertEquals(tenant.getId(), definition.getTenantId());
		// The starter diagram deploys as a process with exactly one approval step reachable from
		// its start.
		assertEquals(1, approvalSteps(repositoryService.getBpmnModel(definition.getId())).size());
		// what the model deployment writes passes the schema it is checked against
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(getClass().getClassLoader().getResource("com/galnovex/bpm/bpmn/parser/BPMN20.xsd")).newValidator()
				.validate(new StreamSource(repositoryService.getResourceAsStream(deploymentId, definition.getResourceName())));

		// A form and a field tied to the model are added directly, so the delete below can be seen
		// to remove them.
		IBpmFormService formService = BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService();
		BpmForm form = new BpmForm();
		form.setTitle("r11 model form");
		form.setModelId(modelId);
		formService.addForm(form);
		BpmFormField field = new BpmFormField();
		field.setFormId(form.getId());
		field.setModelId(modelId);
		formService.addField(field);

		// Deleting the model also removes its forms and fields, as the form service checks show.
		call(DELETE, "/repository/ext/models/" + modelId, null, 204);
		assertNull(repositoryService.getModel(modelId));
		BpmFormQueryParam param = new BpmFormQueryParam();
		param.setModelId(modelId);
		assertEquals(0, formService.queryFormsByParam(param).length);
		assertNull(formService.queryFieldById(field.getId()));
	}

	@Test
	public void modelSourceReadBackAsTheBytesPut() throws Exception {
		// A model with only a name and tenant; url points at its source resource.
		String url = "/repository/models/" + call(POST, "/repository/ext/models",
				"{'name':'r11 source','tenantId':'" + tenant.getId() + "'}", 201).get("id").asText() + "/source";
		// A hand-built multipart body with boundary b: one part named file that holds JSON with a
		// non-ASCII character, encoded as UTF-8.
		String body = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"s\"\r\n\r\n{\"r11\":\"源\"}\r\n--b--\r\n";
		// Built with request so it is signed like other calls, but with the multipart content type
		// set here, because call only sends JSON.
		assertEquals(204, mvc.perform(request(PUT, url, null).contentType("multipart/form-data; boundary=b")
				.content(body.getBytes("UTF-8"))).andReturn().getResponse().getStatus());
		// Reading the source back gives the same JSON, non-ASCII character included.
		assertEquals("{\"r11\":\"源\"}", call(GET, url, null, 200).toString());
	}

	@Test
	public void definitionCountJumpTargetsAndTheUsersOfAStep() throws Exception {
		// the tenant's definitions
		long count = repositoryService.createProcessDefinitionQuery().processDefinitionTenantId(tenant.getId()).count();
		// The count resource matches the repository's count for the signing tenant.
		assertEquals(count, call(GET, "/repository/ext/process-definitions/count", null, 200).get("processDefinitionsCount").asLong());

		// every activity but events and gateways
		List<String> ids = new ArrayList<String>();
		for (JsonNode activity : call(GET, "/repository/ext/process-definitions/activities/" + steps.getId(), null, 200)) {
			ids.add(activity.get("id").asText() + "/" + activity.get("name").asText() + "/" + activity.get("type").asText());
		}
		Collections.sort(ids);
		// Only the three tasks are listed, each typed userTask even though two of them are
		// approval tasks.
		assertEquals("[first/First/userTask, second/Second/userTask, third/Third/userTask]", ids.toString());

		// The step's participant JSON comes back as a string with double quotes where the
		// expression had single quotes.
		JsonNode users = call(GET, "/repository/ext/process-definitions/json/" + steps.getId() + "/first", null, 200);
		assertEquals("{\"processParticipantItems\":[{\"type\":\"USER\",\"details\":[{\"id\":\"" + P + "u1\"}]}]}",
				users.get("activityUsers").asText());
	}

	@Test
	public void taskTypeAndFirstApproval() throws Exception {
		// Started without variables; the first step's single task comes from its participant
		// expression.
		String processInstanceId = BpmServiceUtils.getRuntimeService().startProcessInstanceById(steps.getId()).getId();
		// first is the first approval; second is an approval but not the first; third is neither.
		assertTaskType(processInstanceId, "first", true, true);
		assertTaskType(processInstanceId, "second", true, false);
		assertTaskType(processInstanceId, "third", false, false);
	}

	/** checks the type of the instance's task, and completes it */
	static void assertTaskType(String processInstanceId, String activityId, boolean approval, boolean first) throws Exception {
		// singleResult needs exactly one active task. Each call completes it, so the next call
		// sees the following step.
		Task task = taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult();
		assertEquals(activityId, task.getTaskDefinitionKey());
		// tasktype reports isapprove, and firstApprove reports isFirst, for the same task.
		assertEquals(approval, call(GET, "/runtime/ext/tasktype/" + task.getId(), null, 200).get("isapprove").asBoolean());
		assertEquals(first, call(GET, "/runtime/ext/firstApprove/" + task.getId(), null, 200).get("isFirst").asBoolean());
		taskService.complete(task.getId());
	}

	@Test
	public void freeFlowAddsACounterSignStepOrOneStepPerUserAndBindsAFormInstance() throws Exception {
		// A fresh model with the starter diagram is deployed, giving version 1 of the definition
		// to extend.
		String modelId = call(POST, "/repository/ext/models", "{'name':'r11 free','key':'" + P + "free','tenantId':'" + tenant.getId() + "'}", 201).get("id").asText();
		String deploymentId = call(POST, "/repository/ext/models/deploy/" + modelId, null, 200).get("deploymentId").asText();
		String v1 = repositoryService.createProcessDefinitionQuery().deploymentId(deploymentId).singleResult().getId();

		// With counterSign true, one step shared by both users is added. The response names the
		// new definition, its model, and its tenant under organizationsKey.
		JsonNode added = call(POST, "/repository/freeflow/addactivity",
				"{'processId':'" + v1 + "','userIdList':['" + P + "u1','" + P + "u2'],'counterSign':true}", 200);
		String v2 = added.get("processDefinitionId").asText();
		assertEquals(modelId, added.get("modelId").asText());
		assertEquals(tenant.getId(), added.get("organizationsKey").asText());
		// Adding a step creates a new version of the same key: version 2, with two approval steps.
		assertEquals(2, repositoryService.getProcessDefinition(v2).getVersion());
		assertEquals(2, approvalSteps(repositoryService.getBpmnModel(v2)).size());

		// the starter's step, then one step for both users
		String processInstanceId = BpmServiceUtils.getRuntimeService()
				.startProcessInstanceById(v2, Collections.<String, Object> singletonMap("assignee", P + "u3")).getId();
		// Completing the single starter task moves the instance to the added step, which has one
		// task per user.
		taskService.complete(taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult().getId());
		List<String> assignees = new ArrayList<String>();
		for (Task task : taskService.createTaskQuery().processInstanceId(processInstanceId).list()) {
			assignees.add(task.getAssignee());
		}
		// Sorted because the order of the parallel tasks is not fixed.
		Collections.sort(assignees);
		assertEquals("[" + P + "u1, " + P + "u2]", assignees.toString());

		// without counter sign: a step for each user, in order, before the end
		String v3 = call(POST, "/repository/freeflow/addactivity",
				"{'processId':'" + v2 + "','userIdList':['" + P + "u3','" + P + "u1'],'counterSign':false}", 200)
				.get("processDefinitionId").asText();
		// v3 extends v2 with two more steps, four in all; this local steps hides the static field.
		List<ApproveUserTask> steps = approvalSteps(repositoryService.getBpmnModel(v3));
		assertEquals(4, steps.size());
		// Splitting on 'id' and subtracting one counts participant ids. For example, a'id'b'id'c
		// splits into three pieces, giving 2, so the counter-sign step at index 1 lists both
		// users.
		assertEquals(2, steps.get(1).getLoopCharacteristics().getInputDataItem().split("'id'").length - 1);
		// Steps 2 and 3 each hold one of the new users, in the order of userIdList.
		assertTrue(steps.get(2).getLoopCharacteristics().getInputDataItem().contains(P + "u3"));
		assertTrue(steps.get(3).getLoopCharacteristics().getInputDataItem().contains(P + "u1"));

		// Binding records which form, model and definition an instance uses. The record is then
		// found among all free-flow instances by process instance id.
		JsonNode bound = call(POST, "/repository/freeflow/bindforminstance", "{'formId':'" + P + "form','modelId':'" + modelId
				+ "','processId':'" + v2 + "','instanceId':'" + processInstanceId + "'}", 200);
		assertTrue(bound.get("success").asBoolean());
		FreeFlowInstance instance = null;
		for (FreeFlowInstance i : BpmServiceUtils.getBpmEngineConfiguration().getFreeFlowInstanceService()
				.query(new FreeFlowInstanceQueryParam())) {
			if (processInstanceId.equals(i.getProcessInstanceId())) {
				instance = i;
			}
		}
		assertNotNull(instance);
		assertEquals(P + "form", instance.getFormId());
		assertEquals(modelId, instance.getModelId());
		assertEquals(v2, instance.getProcessDefinitionId());
		// The stored tenant is the signing tenant's id, and the creation time is not in the
		// future.
		assertEquals(tenant.getId(), instance.getTenantId());
		assertFalse(instance.getCreateTime().after(new Date()));
	}

	/** the approval steps from the start on, in the order of the flow */
	static List<ApproveUserTask> approvalSteps(BpmnModel bpmnModel) {
		// Starts from the last start event found, then repeatedly follows the sequence flow
		// leaving the current element and keeps the approval tasks it passes. Where several flows
		// leave an element, the last one listed is followed, so only one path is walked. The walk
		// stops at an element with no outgoing flow.
		List<ApproveUserTask> result = new ArrayList<ApproveUserTask>();
		String id = null;
		for (FlowElement element : bpmnModel.getMainProcess().getFlowElements()) {
			if (element instanceof StartEvent) {
				id = element.getId();
			}
		}
		while (id != null) {
			// getFlowElement looks the id up across the whole model.
			FlowElement element = bpmnModel.getFlowElement(id);
			if (element instanceof ApproveUserTask) {
				result.add((ApproveUserTask) element);
			}
			id = null;
			// Each step scans every element of the main process to find the flow whose source is
			// the current element.
			for (FlowElement flow : bpmnModel.getMainProcess().getFlowElements()) {
				if (flow instanceof SequenceFlow && ((SequenceFlow) flow).getSourceRef().equals(element.getId())) {
					id = ((SequenceFlow) flow).getTargetRef();
				}
			}
		}
		return result;
	}
}
