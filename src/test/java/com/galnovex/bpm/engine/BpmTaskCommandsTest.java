/*
 * Exercises the Bpm task and runtime commands: jumping an instance to another activity,
 * withdrawing a completed task, handing over a delegated task for good, and reading identity links
 * and comments of several tasks in one call. The setup deploys one three-step flow built from
 * BpmQueriesTest.process, and each test starts its own instances through BpmQueriesTest.start, so
 * tests share no running instance. The assertions check both the open tasks and the history the
 * commands leave, such as delete reasons and comments.
 */
package com.galnovex.bpm.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.engine.service.BpmRuntimeServiceImpl;
import com.galnovex.bpm.engine.service.BpmTaskServiceImpl;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.HistoryService;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 跳转、撤回、改派，及一次取多个任务的身份关联与意见
 */
public class BpmTaskCommandsTest {

	/**
	 * Held as the implementation type for withdrawTask, delegateTaskCompletely and the
	 * several-task lookups, which Activiti's TaskService lacks.
	 */
	static BpmTaskServiceImpl taskService;
	static HistoryService historyService;

	@BeforeClass
	public static void deploy() {
		BpmTestHome.start();
		taskService = BpmServiceUtils.getBpmTaskService();
		historyService = BpmServiceUtils.getHistoryService();
		// The replace matches only the t2-to-end flow, the one followed by endEvent, and puts t3
		// for q5u3 before end. This gives t1 (starter), then t2 (q5u2), then t3 (q5u3), then end,
		// while t1's timer still leads to end.
		BpmServiceUtils.getRepositoryService().createDeployment().category("q5catF").tenantId("q5tenF")
				.addString("q5flow.bpmn20.xml", BpmQueriesTest.process("q5catF", "q5flow", "t1")
						.replace("targetRef='end'/><endEvent", "targetRef='t3'/><userTask id='t3' activiti:assignee='q5u3'/>"
								+ "<sequenceFlow id='f5' sourceRef='t3' targetRef='end'/><endEvent"))
				.deploy();
	}

	static Task task(String processInstanceId) {
		// singleResult allows at most one open task in the instance.
		return taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult();
	}

	@Test
	public void jumpsARunningInstanceToAnotherActivity() {
		String pi = BpmQueriesTest.start("q5flow", "q5tenF", "q5f1");
		String t1 = task(pi).getId();
		BpmRuntimeServiceImpl runtimeService = (BpmRuntimeServiceImpl) BpmServiceUtils.getRuntimeService();
		// Jumps from t1 straight to t3, skipping t2; the last argument is the reason, which is
		// read back below as t1's comment.
		runtimeService.jumpToActivity(pi, "t3", "q5 skipped");

		Task t3 = task(pi);
		assertEquals("t3", t3.getTaskDefinitionKey());
		assertEquals("q5u3", t3.getAssignee());
		// No jobs are left, so t1's boundary timer ended together with t1.
		assertEquals(0, BpmServiceUtils.getManagementService().createJobQuery().processInstanceId(pi).count());
		HistoricTaskInstance ended = historyService.createHistoricTaskInstanceQuery().taskId(t1).singleResult();
		assertEquals("jump", ended.getDeleteReason());
		assertEquals("q5 skipped", taskService.getTaskComments(t1).get(0).getFullMessage());
		assertNotNull(historyService.createHistoricActivityInstanceQuery().processInstanceId(pi).activityId("t1")
				.singleResult().getEndTime());

		taskService.complete(t3.getId());
		// Completing t3 reaches end, so the historic instance gets an end time.
		assertNotNull(historyService.createHistoricProcessInstanceQuery().processInstanceId(pi).singleResult().getEndTime());
		try {
			// Jumping to an activity the definition lacks throws with the id in the message; the
			// newly started instance stays at t1.
			runtimeService.jumpToActivity(BpmQueriesTest.start("q5flow", "q5tenF", "q5f1"), "nowhere", null);
			fail();
		} catch (ActivitiException expected) {
			assertTrue(expected.getMessage().contains("nowhere"));
		}
	}

	@Test
	public void withdrawsACompletedTaskBackToItsAssigneeUntilTheNextStepIsDone() {
		String pi = BpmQueriesTest.start("q5flow", "q5tenF", "q5f1");
		String t1 = task(pi).getId();
		taskService.complete(t1);
		String t2 = task(pi).getId();
		// Withdraws the completed t1 while t2 is still open.
		taskService.withdrawTask(t1);

		Task again = task(pi);
		assertEquals("t1", again.getTaskDefinitionKey());
		assertEquals("q5f1", again.getAssignee());
		assertEquals("withdraw", historyService.createHistoricTaskInstanceQuery().taskId(t2).singleResult().getDeleteReason());

		try {
			// Only a completed task can be withdrawn, and the reopened t1 is still open.
			taskService.withdrawTask(again.getId());
			fail("an open task cannot be withdrawn");
		} catch (ActivitiException expected) {
		}
		taskService.complete(again.getId());
		taskService.complete(task(pi).getId());
		try {
			// Once t2, the step after t1, is completed, t1 can no longer be withdrawn, and the
			// instance stays at t3.
			taskService.withdrawTask(again.getId());
			fail("t2 is done already");
		} catch (ActivitiException expected) {
		}
		assertEquals("t3", task(pi).getTaskDefinitionKey());
	}

	@Test
	public void withdrawingOnePartOfAStepWithTwoHandlersGivesEachNewTaskItsHandler() {
		// Turns t1 into a parallel multi-instance step with one task per entry of handlers, each
		// assigned through the element variable; deployed without category or tenant.
		BpmServiceUtils.getRepositoryService().createDeployment().addString("q5multi.bpmn20.xml", BpmQueriesTest
				.process("q5catF", "q5multi", "t1").replace("<userTask id='t1' activiti:assignee='${starter}'/>",
						"<userTask id='t1' activiti:assignee='${assignee}'><multiInstanceLoopCharacteristics isSequential='false'"
								+ " activiti:collection='${handlers}' activiti:elementVariable='assignee'/></userTask>"))
				.deploy();
		String pi = BpmServiceUtils.getRuntimeService().startProcessInstanceByKey("q5multi",
				Collections.<String, Object> singletonMap("handlers", Arrays.asList("q5a", "q5b"))).getId();
		// With handlers q5a and q5b there are two t1 tasks; only q5a's is completed, so q5b's
		// stays open.
		String a = taskService.createTaskQuery().processInstanceId(pi).taskAssignee("q5a").singleResult().getId();
		taskService.complete(a);
		taskService.withdrawTask(a);

		List<String> assignees = new ArrayList<String>();
		// Ordering by assignee fixes the expected order, with q5a before q5b.
		for (Task task : taskService.createTaskQuery().processInstanceId(pi).orderByTaskAssignee().asc().list()) {
			assignees.add(task.getTaskDefinitionKey() + ":" + task.getAssignee());
		}
		assertEquals("[t1:q5a, t1:q5b]", assignees.toString());
	}

	@Test
	public void delegatesATaskCompletely() {
		String pi = BpmQueriesTest.start("q5flow", "q5tenF", "q5f1");
		String t1 = task(pi).getId();
		// Delegating first leaves the task pending delegation before the full handover.
		taskService.delegateTask(t1, "q5helper");
		taskService.delegateTaskCompletely(t1, "q5f9");

		Task task = task(pi);
		assertEquals("q5f9", task.getAssignee());
		// A null delegation state lets the plain complete below succeed; Activiti refuses to
		// complete a task still pending delegation.
		assertNull(task.getDelegationState());
		// The task keeps its id t1 through the handover.
		taskService.complete(t1);
		assertEquals("t2", task(pi).getTaskDefinitionKey());
	}

	@Test
	public void identityLinksAndCommentsOfSeveralTasksInOneCall() {
		List<String> tasks = new ArrayList<String>();
		for (String user : new String[] { "q5c1", "q5c2" }) {
			String taskId = task(BpmQueriesTest.start("q5flow", "q5tenF", "q5f1")).getId();
			taskService.addCandidateUser(taskId, user);
			// The comment is stored with no process instance id.
			taskService.addComment(taskId, null, "note of " + user);
			tasks.add(taskId);
		}
		List<String> found = new ArrayList<String>();
		// Both tasks are read in one call and compared as sets, so order does not matter; exactly
		// the two candidate links are expected.
		for (IdentityLink link : taskService.getIdentityLinksForTasks(BpmQueriesTest.set(tasks.get(0), tasks.get(1)))) {
			found.add(link.getTaskId() + ":" + link.getUserId());
		}
		assertEquals(BpmQueriesTest.set(tasks.get(0) + ":q5c1", tasks.get(1) + ":q5c2"), BpmQueriesTest.set(found.toArray(new String[0])));
		List<String> messages = new ArrayList<String>();
		// Comments of both tasks come from one call, each one tied to its task id.
		for (Comment comment : taskService.getTaskComments(BpmQueriesTest.set(tasks.get(0), tasks.get(1)))) {
			messages.add(comment.getTaskId() + ":" + comment.getFullMessage());
		}
		assertEquals(BpmQueriesTest.set(tasks.get(0) + ":note of q5c1", tasks.get(1) + ":note of q5c2"),
				BpmQueriesTest.set(messages.toArray(new String[0])));
	}

}
