/*
 * Tests the console's task controller on instances of one approval process started here. It covers
 * listing tasks by tab, withdrawing a completed task, picking a user from the directory's org tree
 * and delegating to them, plus paging and category authorization. The business key text passed to
 * each page query keeps each test to its own instances: ptc- for the first test and ptp- for the
 * second.
 */
package com.galnovex.bpm.web.ctrl.bpm.processtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.manage.service.BPMConstants;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.ConsoleCtrlTestSupport;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.TaskService;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console's tasks (/bpmmanage/processtask): to-do, overdue, done and all tasks, withdraw, and delegating a
 * task to a user picked from the org tree.
 */
public class ProcessTaskControllerTest extends ConsoleCtrlTestSupport {

	private static final String URL = "/bpmmanage/processtask/";

	/** customs users and orgs (the console's pickers and user adapter read the customs directory) */
	private static final String USER_ZHANG = "0b000000-0000-4000-8000-000000000001";
	private static final String USER_LI = "0b000000-0000-4000-8000-000000000002";
	private static final String USER_WANG = "0b000000-0000-4000-8000-000000000003";
	private static final String ORG_ROOT = "0a000000-0000-4000-8000-000000000000";
	private static final String ORG_SUPERVISION = "0a000000-0000-4000-8000-000000000200";

	@BeforeClass
	public static void deploy() throws Exception {
		// Deployed under default_tenant so that the tenant-scoped start below finds the
		// definition.
		BpmServiceUtils.getRepositoryService().createDeployment().name("ptc").tenantId("default_tenant")
				.addString("ptc.bpmn20.xml", bpmn("approval", "ptcApproval")).deploy();
	}

	private static ProcessInstance start(String businessKey, long due) {
		// The authenticated user becomes the instance's starter. The finally block clears it so
		// that later calls on this thread do not run as that user.
		Authentication.setAuthenticatedUserId(USER_ZHANG);
		try {
			Map<String, Object> variables = new HashMap<String, Object>();
			// due is an offset in milliseconds from now: -86400000 puts the due date a day in the
			// past, and +86400000 a day ahead.
			variables.put("dueDate", new Date(System.currentTimeMillis() + due));
			variables.put("approver", USER_LI);
			return BpmServiceUtils.getRuntimeService().startProcessInstanceByKeyAndTenantId("ptcApproval",
					businessKey, variables, "default_tenant");
		} finally {
			Authentication.setAuthenticatedUserId(null);
		}
	}

	/** the tasks of this test's instances in the state the page's tab asks for */
	private static JsonNode page(String taskState) throws Exception {
		return content(json(get(URL + "page").param("taskState", taskState).param("taskname", "")
				.param("douser", "").param("businesskey", "ptc-")));
	}

	private static String names(JsonNode nodes, String field) {
		StringBuilder sb = new StringBuilder();
		for (JsonNode node : nodes) {
			// Values are joined with commas in the order returned, without sorting, e.g. "a,b".
			sb.append(sb.length() > 0 ? "," : "").append(node.get(field).asText());
		}
		return sb.toString();
	}

	@Test
	public void tasksListedWithdrawnAndDelegated() throws Exception {
		TaskService tasks = BpmServiceUtils.getTaskService();
		ProcessInstance late = start("ptc-late", -86400000L);
		start("ptc-ontime", 86400000L);

		// to-do: both applications, with the assignee's name; overdue: the late one
		JsonNode todo = page("waitDone");
		// Each instance waits at its application task, assigned to the starter, so there are two
		// to-do rows with the same assignee.
		assertEquals(2, todo.size());
		assertEquals("张伟,张伟", names(todo, "assignee"));
		assertEquals(USER_ZHANG, todo.get(0).get("assignee_pk").asText());
		assertEquals("运行", todo.get(0).get("taskStatus").asText());
		JsonNode overdue = page("overdue");
		// Only the instance whose due date lies a day back counts as overdue.
		assertEquals(1, overdue.size());
		assertEquals("ptc-late", overdue.get(0).get("businessKey").asText());
		assertEquals("逾期", overdue.get(0).get("overdue").asText());

		// done: the late application once completed; all: the running ones and the done one
		Task apply = tasks.createTaskQuery().processInstanceId(late.getId()).singleResult();
		// Completing the application moves the late instance on to approval, assigned through the
		// approver variable.
		tasks.complete(apply.getId());
		JsonNode done = page("done");
		assertEquals(1, done.size());
		assertEquals("complete", done.get(0).get("taskStatusCode").asText());
		assertEquals("申请", done.get(0).get("name").asText());
		JsonNode all = page("all");
		// There are three tasks: the on-time application, the late application now done, and the
		// late approval still open.
		assertEquals(3, all.size());
		assertEquals("李娜", all.get(0).get("assignee").asText());

		// withdraw the done application: the approval goes, the application is back with its assignee
		JsonNode withdrawn = json(post(URL + "withdraw/" + apply.getId()));
		// Withdraw removes the approval and reopens the application for its original assignee.
		assertEquals("撤回成功!", withdrawn.get("content").asText());
		assertEquals(BPMConstants.EXECUTE_SUCESS, withdrawn.get(BPMConstants.EXECUTE_RESULT).asText());
		Task back = tasks.createTaskQuery().processInstanceId(late.getId()).singleResult();
		assertEquals("apply", back.getTaskDefinitionKey());
		assertEquals(USER_ZHANG, back.getAssignee());
		// a task not done cannot be withdrawn
		assertEquals(BPMConstants.EXECUTE_FAILURE, json(post(URL + "withdraw/" + back.getId()))
				.get(BPMConstants.EXECUTE_RESULT).asText());

		// delegate: the org tree, a level down, the users of an org, then the task to one of them
		Map<String, Object> tree = new HashMap<String, Object>();
		tree.put("nodeType", "");
		// An empty nodeType asks for the top of the tree, yet the answer already includes deeper
		// nodes, since the third node's parent is the supervision org.
		JsonNode orgs = json(jsonPost(URL + "delegateTree", tree));
		assertEquals("办公厅,监管司,通关处,王强", names(orgs, "name"));
		assertEquals(ORG_ROOT, orgs.get(0).get("pId").asText());
		assertEquals(ORG_SUPERVISION, orgs.get(2).get("pId").asText());
		tree.put("nodeType", "Org");
		tree.put("pk", ORG_SUPERVISION);
		// With nodeType Org and a pk, only the nodes under that org are returned.
		assertEquals("通关处,王强", names(json(jsonPost(URL + "delegateTree", tree)), "name"));
		Map<String, Object> users = new HashMap<String, Object>();
		users.put("orgValue", ORG_SUPERVISION);
		// currentPage starts at 1, and the one matching user fills one page.
		users.put("currentPage", 1);
		users.put("pageSize", 10);
		JsonNode picked = json(jsonPost(URL + "users", users));
		assertEquals(1, picked.get("totalCount").asInt());
		assertEquals(1, picked.get("totalPages").asInt());
		assertEquals("王强", names(picked.get("content"), "name"));
		assertEquals(USER_WANG, picked.get("content").get(0).get("pk").asText());

		Map<String, Object> link = new HashMap<String, Object>();
		link.put("id", back.getId());
		link.put("userId", USER_WANG);
		// Each link pairs a task id with the user to delegate to, and the task's assignee then
		// becomes that user.
		assertEquals("success", json(jsonPost(URL + "delegateTask",
				Collections.singletonMap("links", Collections.singletonList(link)))).get("result").asText());
		assertEquals(USER_WANG, tasks.createTaskQuery().taskId(back.getId()).singleResult().getAssignee());
		assertTrue(page("waitDone").toString().contains("王强"));
		// a task that is gone cannot be delegated
		link.put("id", "ptc-no-such-task");
		// An unknown task id makes the call answer "error".
		assertEquals("error", json(jsonPost(URL + "delegateTask",
				Collections.singletonMap("links", Collections.singletonList(link)))).get("result").asText());
	}

	@Test
	public void pageCountsAllMatchingTasks() throws Exception {
		for (int i = 0; i < 12; i++) {
			start("ptp-" + i, 86400000L);
		}
		JsonNode answer = json(get(URL + "page").param("taskState", "waitDone").param("taskname", "")
				.param("douser", "").param("businesskey", "ptp-"));
		// Twelve tasks with pages of ten give a first page of 10, a totalCount of 12 and a
		// totalPages of 2, since 12 / 10 rounded up is 2.
		assertEquals(10, content(answer).size());
		assertEquals(12, answer.get("totalCount").asInt());
		assertEquals(2, answer.get("totalPages").asInt());
		// a user authorized for no category sees none of them
		json(jsonPost("/orgmanage/user/create", Collections.singletonMap("code", "ptc_plain")));
		// The new user signs in without authorization for any category, and the same query then
		// counts 0.
		assertEquals(0, MAPPER.readTree(mvc.perform(signedIn(get(URL + "page").param("taskState", "waitDone")
				.param("taskname", "").param("douser", "").param("businesskey", "ptp-"), signIn("ptc_plain", "ptc_plain")))
				.andReturn().getResponse().getContentAsString()).get("totalCount").asInt());
		// Deleting the user keeps it from lingering for later tests in the same JVM.
		BpmServiceUtils.getUserService().deleteUser(BpmServiceUtils.getUserService().getUserByCode("ptc_plain"));
	}
}
