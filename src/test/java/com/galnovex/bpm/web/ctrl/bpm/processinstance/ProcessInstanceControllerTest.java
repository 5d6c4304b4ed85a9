/*
 * Drives the console's process instance pages over a deployed approval process and checks them
 * against the engine's runtime and task services. start records a chosen starter and sets the
 * variables, page replays the search form with every field present, and states reduces a page to
 * business key and state code. One test runs in order: three instances are listed and searched,
 * one is suspended and resumed, one is jumped to its approval step and completed, and one is
 * stopped. It then reads the task, activity and variable history of the completed instance.
 */
package com.galnovex.bpm.web.ctrl.bpm.processinstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.ConsoleCtrlTestSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.runtime.ProcessInstance;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The console's process instances (/bpmmanage/processinstance): the list with states and starters, suspend and
 * activate, jump, stop, and an instance's task, activity and variable history.
 */
public class ProcessInstanceControllerTest extends ConsoleCtrlTestSupport {

	private static final String URL = "/bpmmanage/processinstance/";

	/** customs users (the console's user adapter reads the customs directory) */
	private static final String USER_ZHANG = "0b000000-0000-4000-8000-000000000001";
	private static final String USER_LI = "0b000000-0000-4000-8000-000000000002";

	/**
	 * The engine records the thread's authenticated user as the starter; clearing it in finally
	 * keeps a failed start from leaving it set for later engine calls. dueDate is one day ahead
	 * (86400000 ms = 24 h), and approver names the user who becomes the approval's assignee.
	 */
	private static ProcessInstance start(String starter, String businessKey) {
		Authentication.setAuthenticatedUserId(starter);
		try {
			Map<String, Object> variables = new HashMap<String, Object>();
			variables.put("dueDate", new Date(System.currentTimeMillis() + 86400000L));
			variables.put("approver", USER_LI);
			return BpmServiceUtils.getRuntimeService().startProcessInstanceByKeyAndTenantId("picApproval",
					businessKey, variables, "default_tenant");
		} finally {
			Authentication.setAuthenticatedUserId(null);
		}
	}

	/** the list as the page's search form sends it: every field, empty unless given */
	private static JsonNode page(String... fields) throws Exception {
		// Arguments are name/value pairs applied over empty defaults, so page("businesskey",
		// "pic-b") sends four empty fields and one set field; an odd count runs past the array's
		// end.
		Map<String, String> form = new HashMap<String, String>();
		for (String field : new String[] { "startuser", "startdate", "processintancestate", "processname",
				"businesskey" }) {
			form.put(field, "");
		}
		for (int i = 0; i < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		MockHttpServletRequestBuilder request = get(URL + "page").param("processid", "picApproval");
		for (Map.Entry<String, String> field : form.entrySet()) {
			request.param(field.getKey(), field.getValue());
		}
		return json(request);
	}

	/** the states of the listed instances by business key */
	private static Map<String, String> states(JsonNode page) throws Exception {
		// Keyed by business key, so instances sharing a key would overwrite one another; the three
		// keys here differ.
		Map<String, String> states = new HashMap<String, String>();
		for (JsonNode instance : content(page)) {
			states.put(instance.get("businessKey").asText(), instance.get("proinsStateCode").asText());
		}
		return states;
	}

	private static JsonNode history(String list, String processInstanceId) throws Exception {
		return json(get(URL + list).param("processinstanceid", processInstanceId));
	}

	@Test
	public void instancesListedSteeredAndTraced() throws Exception {
		RuntimeService runtime = BpmServiceUtils.getRuntimeService();
		TaskService tasks = BpmServiceUtils.getTaskService();
		// Deployed straight through the repository under the default tenant, so the instances can
		// be started by key and tenant.
		BpmServiceUtils.getRepositoryService().createDeployment().name("pic").tenantId("default_tenant")
				.addString("pic.bpmn20.xml", bpmn("approval", "picApproval")).deploy();
		ProcessInstance a = start(USER_ZHANG, "pic-a");
		ProcessInstance b = start(USER_ZHANG, "pic-b");
		ProcessInstance c = start("admin", "pic-c");

		// the page: each instance with its state and its starter's name
		JsonNode page = page();
		assertEquals(3, page.get("totalCount").asInt());
		// Index 2 holds pic-a, the first instance started, so the list runs newest first.
		JsonNode first = content(page).get(2);
		assertEquals("pic-a", first.get("businessKey").asText());
		// startUserId shows the starter's display name, with the id and the user code in the _pk
		// and _code fields.
		assertEquals("张伟", first.get("startUserId").asText());
		assertEquals(USER_ZHANG, first.get("startUserId_pk").asText());
		assertEquals("HG0001", first.get("startUserId_code").asText());
		assertEquals("控制台测试审批", first.get("processDefinitionName").asText());
		assertEquals("运行", first.get("proinsState").asText());
		// searched by starter (the BPM users' names) and business key
		JsonNode ofAdmin = page("startuser", "系统管理员");
		assertEquals(1, ofAdmin.get("totalCount").asInt());
		assertEquals("pic-c", content(ofAdmin).get(0).get("businessKey").asText());
		assertEquals(1, page("businesskey", "pic-b").get("totalCount").asInt());

		// suspend and activate
		assertEquals("挂起成功!", json(post(URL + "suspend/" + b.getId())).get("content").asText());
		assertEquals("suspended", states(page()).get("pic-b"));
		assertEquals("恢复成功!", json(post(URL + "active/" + b.getId())).get("content").asText());
		assertEquals("active", states(page()).get("pic-b"));

		// jump: the definition's steps (no events or gateways), then a jump to the approval
		JsonNode targets = content(json(post(URL + "jumpactivities/" + a.getProcessDefinitionId())));
		// Only the two user steps are offered as jump targets, apply first, then the approval.
		assertEquals(2, targets.size());
		assertEquals("apply", targets.get(0).get("id").asText());
		assertEquals("审批", targets.get(1).get("name").asText());
		assertEquals("success", json(post(URL + "jumpactivity/" + a.getId() + "/approve")).get("result").asText());
		assertEquals("approve", tasks.createTaskQuery().processInstanceId(a.getId()).singleResult()
				.getTaskDefinitionKey());
		// A step id the definition does not have answers "error" instead of failing the request.
		assertEquals("error", json(post(URL + "jumpactivity/" + a.getId() + "/noSuchStep")).get("result").asText());
		// Completing the approval reached by the jump ends instance a, so its state turns to
		// complete.
		tasks.complete(tasks.createTaskQuery().processInstanceId(a.getId()).singleResult().getId());
		assertEquals("complete", states(page()).get("pic-a"));
		assertEquals(1, page("processintancestate", "completed").get("totalCount").asInt());

		// delete (stop) a running instance
		assertEquals("终止成功!", json(delete(URL + "delete/" + c.getId())).get("content").asText());
		assertEquals("stop", states(page()).get("pic-c"));
		// With b still running and c stopped, the uncompleted filter counts one instance, and c is
		// gone from the runtime.
		assertEquals(1, page("processintancestate", "uncompleted").get("totalCount").asInt());
		assertTrue(runtime.createProcessInstanceQuery().processInstanceId(c.getId()).list().isEmpty());

		// the history of the jumped and completed instance: tasks, activities, variables
		JsonNode taskHistory = history("taskpages", a.getId());
		// Two tasks: apply, ended by the jump, and the approval, completed; only the completed one
		// is checked for its reason.
		assertEquals(2, taskHistory.get("totalCount").asInt());
		Map<String, String> reasons = new HashMap<String, String>();
		for (JsonNode task : content(taskHistory)) {
			reasons.put(task.get("name").asText(), task.get("deleteReason").asText());
		}
		assertEquals("完成", reasons.get("审批"));
		assertTrue(reasons.containsKey("申请"));
		JsonNode approve = null;
		for (JsonNode task : content(taskHistory)) {
			if ("审批".equals(task.get("name").asText())) {
				approve = task;
			}
		}
		// The assignee is shown as a display name rather than the id from the approver variable.
		assertEquals("李娜", approve.get("assignee").asText());

		JsonNode activities = history("activitiespages", a.getId());
		// Four activities, the end event listed first, so the list runs newest first as well.
		assertEquals(4, activities.get("totalCount").asInt());
		assertEquals("endEvent", content(activities).get(0).get("activityType").asText());

		JsonNode variables = history("variablespage", a.getId());
		// Three variables; only the types of the two set in start are checked.
		assertEquals(3, variables.get("totalCount").asInt());
		Map<String, String> types = new HashMap<String, String>();
		for (JsonNode variable : content(variables)) {
			types.put(variable.get("name").asText(), variable.get("typename").asText());
		}
		assertEquals("date", types.get("dueDate"));
		assertEquals("string", types.get("approver"));
	}
}
