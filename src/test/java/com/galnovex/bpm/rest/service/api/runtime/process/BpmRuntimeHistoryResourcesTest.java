/*
 * Tests the project's REST extensions against one tenant's process: the assign check, signal and
 * message delivery to a waiting execution, a process instance's attachments, and the historic view
 * of an instance with its tasks, variables and form data. startRest saves two users and deploys a
 * two-step approval flow that ends after a signal, and most tests start an instance of it.
 * Requests go through call and failure from IdentityRestTestSupport, and the results are checked
 * against what the engine services report. Tasks are completed directly through TaskService to
 * move an instance to the state a test needs.
 */
package com.galnovex.bpm.rest.service.api.runtime.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.form.IBpmFormService;
import com.galnovex.bpm.core.impl.BpmFormTable;
import com.galnovex.bpm.core.impl.BpmFormTableField;
import com.galnovex.bpm.rest.service.api.identity.IdentityRestTestSupport;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.activiti.engine.TaskService;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.task.Task;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Assign check (/runtime/ext/assigncheck), execution actions (/runtime/ext/executions), a process instance's
 * attachments (/runtime/ext/process-instances/{id}/attachments) and the historic view of an instance
 * (/history/ext/historic-process-instances/{id}) through the REST servlet.
 */
public class BpmRuntimeHistoryResourcesTest extends IdentityRestTestSupport {

	/**
	 * Prefix on the user ids and codes, process ids, signal and message names and table-related
	 * names this class creates.
	 */
	static final String P = "r11p_";

	/**
	 * Set once by startRest; start and form both read it, so it must be set before any test runs.
	 */
	static String processDefinitionId;

	static TaskService taskService;

	@BeforeClass
	public static void startRest() throws Exception {
		start("rest11_run");
		taskService = BpmServiceUtils.getTaskService();
		// u1 and u2 belong to the tenant and become the assignees of the steps first and second.
		for (String id : new String[] { "u1", "u2" }) {
			UserEntity user = new UserEntity();
			user.setId(P + id);
			user.setCode(P + id);
			user.setName("Name of " + id);
			user.setTenantId(tenant.getId());
			BpmServiceUtils.getUserService().saveUser(user);
		}
		// start -> first (u1) -> second (u2) -> wait for the signal -> end
		String xml = "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' xmlns:activiti='http://activiti.org/bpmn' targetNamespace='r11'>"
				+ "<signal id='go' name='" + P + "go'/><process id='" + P + "flow'><startEvent id='start'/>"
				+ "<sequenceFlow id='f1' sourceRef='start' targetRef='first'/>" + step("first", "u1")
				+ "<sequenceFlow id='f2' sourceRef='first' targetRef='second'/>" + step("second", "u2")
				+ "<sequenceFlow id='f3' sourceRef='second' targetRef='wait'/>"
				+ "<intermediateCatchEvent id='wait'><signalEventDefinition signalRef='go'/></intermediateCatchEvent>"
				+ "<sequenceFlow id='f4' sourceRef='wait' targetRef='end'/><endEvent id='end'/></process></definitions>";
		processDefinitionId = deploy("flow", xml);
	}

	/** the tenant's process: the REST calls of the tenant see only its instances */
	static String deploy(String name, String xml) {
		// Each deployment holds one resource with one process, so the definition query by
		// deployment id matches exactly one row and singleResult returns it.
		String deploymentId = BpmServiceUtils.getRepositoryService().createDeployment().addString(P + name + ".bpmn20.xml", xml)
				.tenantId(tenant.getId()).deploy().getId();
		return BpmServiceUtils.getRepositoryService().createProcessDefinitionQuery().deploymentId(deploymentId).singleResult().getId();
	}

	static String step(String id, String user) {
		// A parallel multi-instance approve step whose collection comes from bpmBean.getUser with
		// a participant descriptor naming one user, bound to assignee, so the step opens one task
		// for that user. &apos; stands for the single quotes inside an attribute that is itself
		// single-quoted.
		return "<approveUserTask id='" + id + "' name='Step " + id + "' activiti:rejectAble='true' activiti:assignee='${assignee}'>"
				+ "<multiInstanceLoopCharacteristics isSequential='false' activiti:elementVariable='assignee' "
				+ "activiti:collection='${bpmBean.getUser(\"{&apos;processParticipantItems&apos;:[{&apos;type&apos;:&apos;USER&apos;,"
				+ "&apos;details&apos;:[{&apos;id&apos;:&apos;" + P + user + "&apos;}]}]}\")}'/></approveUserTask>";
	}

	static String start(String businessKey, Map<String, Object> variables) {
		// businessKey and variables may be null, as most tests pass them.
		return BpmServiceUtils.getRuntimeService().startProcessInstanceById(processDefinitionId, businessKey, variables).getId();
	}

	static Task task(String processInstanceId) {
		// singleResult needs at most one open task per instance, which holds here because each
		// step's collection names a single user.
		return taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult();
	}

	/** the first step of the result with its first user (the customs plug-in's user adapter gives an assign check the ids as codes) */
	static String assignInfo(JsonNode result) {
		// Reads only the first item and its first participant, for example "true first r11p_u1"
		// for a check of the definition.
		JsonNode item = result.get("assignInfo").get("assignInfoItems").get(0);
		return result.get("assignAble").asBoolean() + " " + item.get("activityId").asText() + " "
				+ item.get("participants").get(0).get("code").asText();
	}

	@Test
	public void assignCheckForATaskAndForADefinition() throws Exception {
		String processInstanceId = start(null, null);
		// Checked by definition id, the result names the first step and its user.
		assertEquals("true first " + P + "u1",
				assignInfo(call(POST, "/runtime/ext/assigncheck", "{'processDefinitionId':'" + processDefinitionId + "'}", 200)));
		// The new instance waits at first, and a check by that task's id reports the step after
		// it, second, with u2.
		assertEquals("true second " + P + "u2",
				assignInfo(call(POST, "/runtime/ext/assigncheck", "{'taskId':'" + task(processInstanceId).getId() + "'}", 200)));
		// the project's own error (BpmException) as JSON too
		assertEquals("找不到流程定义", failure(POST, "/runtime/ext/assigncheck", "{'processDefinitionKey':'" + P + "none'}"));
	}

	@Test
	public void theSignedOperatorStartsTheInstanceAndIsItsCurrentUser() throws Exception {
		String xml = "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' xmlns:activiti='http://activiti.org/bpmn' "
				+ "targetNamespace='r11'><process id='" + P + "own'><startEvent id='start'/><sequenceFlow id='f1' sourceRef='start' "
				+ "targetRef='own'/><userTask id='own' activiti:assignee='${assignee}'><multiInstanceLoopCharacteristics "
				+ "isSequential='false' activiti:elementVariable='assignee' activiti:collection='${bpmBean.getUser(\"{&apos;"
				+ "processParticipantItems&apos;:[{&apos;type&apos;:&apos;CURRENT_USER&apos;}]}\")}'/></userTask></process></definitions>";
		String definitionId = deploy("own", xml);
		// The request is sent as r11p_u1, and the CURRENT_USER descriptor turns that user into the
		// task's assignee.
		operator = P + "u1";
		String processInstanceId;
		try {
			processInstanceId = call(POST, "/runtime/process-instances", "{'processDefinitionId':'" + definitionId + "'}", 201)
					.get("id").asText();
		} finally {
			// Cleared in finally so a failing call does not leave the operator set for later
			// requests.
			operator = null;
		}
		assertEquals(P + "u1", task(processInstanceId).getAssignee());
		assertEquals(P + "u1", call(GET, "/history/historic-process-instances/" + processInstanceId, null, 200)
				.get("startUserId").asText());
		// the request without an operator has no current user left from the earlier one
		assertNull(Authentication.getAuthenticatedUserId());
	}

	@Test
	public void signalToTheExecutionWaitingInAProcessInstance() throws Exception {
		String processInstanceId = start(null, null);
		// Completing first and then second moves the instance to the signal catch event.
		taskService.complete(task(processInstanceId).getId());
		taskService.complete(task(processInstanceId).getId());
		assertEquals("wait", BpmServiceUtils.getRuntimeService().createExecutionQuery().processInstanceId(processInstanceId)
				.activityId("wait").singleResult().getActivityId());

		// no execution id: the one subscribed to the signal within the instance; the instance then ends
		call(PUT, "/runtime/ext/executions/null", "{'action':'signalEventReceived','signalName':'" + P + "go','processInstanceId':'"
				+ processInstanceId + "'}", 204);
		// A historic instance with an end time means the signal carried it past wait to the end
		// event.
		assertNotNull(BpmServiceUtils.getHistoryService().createHistoricProcessInstanceQuery().processInstanceId(processInstanceId)
				.singleResult().getEndTime());
	}

	@Test
	public void messageToTheExecutionWaitingInTheTenantsProcessInstance() throws Exception {
		String xml = "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' targetNamespace='r11'><message id='m1' name='"
				+ P + "m1'/><process id='" + P + "message'><startEvent id='start'/><sequenceFlow id='f1' sourceRef='start' targetRef='wait'/>"
				+ "<intermediateCatchEvent id='wait'><messageEventDefinition messageRef='m1'/></intermediateCatchEvent>"
				+ "<sequenceFlow id='f2' sourceRef='wait' targetRef='end'/><endEvent id='end'/></process></definitions>";
		// Started through the runtime service rather than REST; deploy still gives the definition
		// the tenant's id.
		String processInstanceId = BpmServiceUtils.getRuntimeService().startProcessInstanceById(deploy("message", xml)).getId();

		// no execution id: the one subscribed to the message (named by signalName) within the instance; the instance then ends
		call(PUT, "/runtime/ext/executions/null", "{'action':'messageEventReceived','messageName':'" + P + "m1','signalName':'" + P
				+ "m1','processInstanceId':'" + processInstanceId + "'}", 204);
		assertNotNull(BpmServiceUtils.getHistoryService().createHistoricProcessInstanceQuery().processInstanceId(processInstanceId)
				.singleResult().getEndTime());
	}

	@Test
	public void attachmentsOfAProcessInstance() throws Exception {
		String processInstanceId = start(null, null);
		// Attachment of type "url" tied to both the current task and the instance; the REST list
		// is expected to find it through the instance id.
		taskService.createAttachment("url", task(processInstanceId).getId(), processInstanceId, "r11 doc", "a doc", "http://r11/doc");
		JsonNode attachments = call(GET, "/runtime/ext/process-instances/" + processInstanceId + "/attachments", null, 200);
		assertEquals(1, attachments.size());
		assertEquals("r11 doc", attachments.get(0).get("name").asText());
		assertEquals("http://r11/doc", attachments.get(0).get("externalUrl").asText());
	}

	@Test
	public void historicViewWithTasksParticipantsVariablesAndTheForm() throws Exception {
		IBpmFormService formService = BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService();
		// Two tables: R11P_ITEM is created with includeForeignKey so its rows can belong to a
		// R11P_MAIN row.
		formService.createFormTable(table("R11P_MAIN", false, field("NOTE", "hello")));
		formService.createFormTable(table("R11P_ITEM", true, field("ITEM", null)));
		// The main form has no parent; the item form gets the main form's id as pId and so becomes
		// its sub-form.
		BpmForm form = form(null, "R11P_MAIN");
		form(form.getId(), "R11P_ITEM");
		// One main row (NOTE hello) with one item row (ITEM pen). addFormTable returns the
		// business key, and the instance started with it is how the view finds this data.
		BpmFormTable row = table("R11P_MAIN", false, field("NOTE", "hello"));
		row.setSubTables(Collections.singletonList(table("R11P_ITEM", false, field("ITEM", "pen"))));
		String businessKey = formService.addFormTable(row);

		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("days", 3);
		String processInstanceId = start(businessKey, variables);
		// Only first is completed, so the historic tasks hold first ended and second still open,
		// and the open tasks hold only second.
		taskService.complete(task(processInstanceId).getId());

		// Every return flag is set so the one response carries variables, historic and open tasks
		// with participants, the forms and their data.
		JsonNode view = call(POST, "/history/ext/historic-process-instances/" + processInstanceId,
				"{'returnVariables':true,'returnHistoricTasks':true,'returnHistoricTaskParticipants':true,'returnTasks':true,"
						+ "'returnTaskParticipants':true,'returnForm':true,'returnSubForm':true,'returnFormData':true,'returnSubFormData':true}",
				200);
		assertEquals(businessKey, view.get("businessKey").asText());
		Map<String, String> values = new HashMap<String, String>();
		for (JsonNode variable : view.get("variables")) {
			values.put(variable.get("name").asText(), variable.get("value").asText());
		}
		// The integer variable 3 comes back and is read as the text "3".
		assertEquals("3", values.get("days"));

		Map<String, String> historicTasks = new HashMap<String, String>();
		for (JsonNode historicTask : view.get("historicTasks")) {
			assertEquals("http://localhost/service/history/historic-task-instances/" + historicTask.get("id").asText(),
					historicTask.get("url").asText());
			// Maps each step key to "activity name, assignee name, ended", e.g. first -> "Step
			// first Name of u1 true".
			historicTasks.put(historicTask.get("taskDefinitionKey").asText(), historicTask.get("activity").get("name").asText() + " "
					+ historicTask.get("assigneeParticipant").get("name").asText() + " " + !historicTask.get("endTime").isNull());
		}
		// TreeMap sorts by key, so the string does not depend on the order the tasks came back in.
		assertEquals("{first=Step first Name of u1 true, second=Step second Name of u2 false}",
				new TreeMap<String, String>(historicTasks).toString());
		JsonNode task = view.get("tasks").get(0);
		assertEquals("second Name of u2", task.get("taskDefinitionKey").asText() + " " + task.get("assigneeParticipant").get("name").asText());

		JsonNode bpmForm = view.get("bpmForms").get(0);
		assertEquals(form.getId(), bpmForm.get("id").asText());
		assertEquals("R11P_ITEM", bpmForm.get("subForms").get(0).get("tableName").asText());
		JsonNode data = view.get("formDataList").get(0);
		assertEquals("hello", data.get("NOTE").asText());
		// Sub-table rows are nested under the sub-table's name as an array inside the main row's
		// data.
		assertEquals("pen", data.get("R11P_ITEM").get(0).get("ITEM").asText());
	}

	/**
	 * Saves a form of the tenant bound to the shared definition; the returned form's id is read
	 * afterwards, so addForm must have assigned it.
	 */
	BpmForm form(String pId, String tableName) {
		BpmForm form = new BpmForm();
		form.setpId(pId);
		form.setTitle(tableName);
		form.setProcessId(processDefinitionId);
		form.setTableName(tableName);
		// the form of the instance's tenant
		form.setOrganizationKey(tenant.getId());
		BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService().addForm(form);
		return form;
	}

	/**
	 * Table definition or data row, depending on use; subTable only sets includeForeignKey.
	 */
	static BpmFormTable table(String name, boolean subTable, BpmFormTableField... fields) {
		BpmFormTable table = new BpmFormTable();
		table.setTableName(name);
		table.setIncludeForeignKey(subTable);
		table.setFields(new ArrayList<BpmFormTableField>(Arrays.asList(fields)));
		return table;
	}

	/**
	 * Every field made here has type "string"; value is a default for a table definition or the
	 * row's data.
	 */
	static BpmFormTableField field(String name, Object value) {
		BpmFormTableField field = new BpmFormTableField();
		field.setFieldName(name);
		field.setFieldType("string");
		field.setFieldValue(value);
		return field;
	}
}
