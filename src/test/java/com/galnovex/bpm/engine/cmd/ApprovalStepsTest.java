/*
 * Tests approval steps whose users are resolved from participant JSON through bpmBean.getUser. It
 * covers reject checks and rejecting back, rejecting to the start user, assign checks for the next
 * or first step, and a simulated run. Setup saves three users and deploys the three-step flow
 * once; each test starts its own instance as the starter and moves it on with complete, which acts
 * as each task's assignee. The authenticated user is thread state that decides CURRENT_USER steps;
 * start, complete and some tests set it, and signOut clears it after each test.
 */
package com.galnovex.bpm.engine.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.BPMConstants;
import com.galnovex.bpm.core.assign.AssignCheckResult;
import com.galnovex.bpm.core.assign.AssignInfoItem;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.reject.RejectCheckResult;
import com.galnovex.bpm.core.reject.RejectInfoItem;
import com.galnovex.bpm.engine.ActivityInfo;
import com.galnovex.bpm.engine.service.BpmRuntimeServiceImpl;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.ManagementService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.task.Task;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * start -> first (the starter) -> second (u2) -> third (u3, not rejectable) -> end: approval steps whose users come
 * from ${bpmBean.getUser("<participant json>")}, as the designer writes them.
 */
public class ApprovalStepsTest {

	/**
	 * Prefix on user ids, codes and process keys; codes strips it off again.
	 */
	static final String P = "ap7_";

	/**
	 * Id of the flow deployed in deploy, used by start, the assign check by id and the simulation.
	 */
	static String processDefinitionId;

	static ManagementService managementService;

	static TaskService taskService;

	@BeforeClass
	public static void deploy() {
		BpmTestHome.start();
		// Users are saved with the same id and code; their names are what reject items report as
		// participant names.
		for (String id : new String[] { "starter", "u2", "u3" }) {
			UserEntity user = new UserEntity();
			user.setId(P + id);
			user.setCode(P + id);
			user.setName("Name of " + id);
			user.setTenantId(BPMConstants.DEFAULTTENANT);
			BpmServiceUtils.getUserService().saveUser(user);
		}
		// &apos; is the XML entity for an apostrophe, needed because the attribute values are
		// enclosed in apostrophes.
		String xml = "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' xmlns:activiti='http://activiti.org/bpmn' targetNamespace='ap7'>"
				+ "<process id='" + P + "flow'><startEvent id='start'/><sequenceFlow id='f1' sourceRef='start' targetRef='first'/>"
				+ step("first", "true", "{&apos;type&apos;:&apos;CURRENT_USER&apos;}")
				+ "<sequenceFlow id='f2' sourceRef='first' targetRef='second'/>"
				+ step("second", "true", users("u2"))
				+ "<sequenceFlow id='f3' sourceRef='second' targetRef='third'/>"
				+ step("third", "false", users("u3"))
				+ "<sequenceFlow id='f4' sourceRef='third' targetRef='end'/><endEvent id='end'/></process></definitions>";
		String deploymentId = BpmServiceUtils.getRepositoryService().createDeployment().addString(P + "flow.bpmn20.xml", xml)
				.deploy().getId();
		processDefinitionId = BpmServiceUtils.getRepositoryService().createProcessDefinitionQuery().deploymentId(deploymentId)
				.singleResult().getId();
		managementService = BpmServiceUtils.getManagementService();
		taskService = BpmServiceUtils.getTaskService();
	}

	/**
	 * Builds an approveUserTask whose rejectAble text goes into activiti:rejectAble. A parallel
	 * multi-instance loop makes one task per user that bpmBean.getUser returns for the participant
	 * item, each assigned through the element variable assignee.
	 */
	static String step(String id, String rejectAble, String participantItem) {
		return "<approveUserTask id='" + id + "' name='Step " + id + "' activiti:rejectAble='" + rejectAble
				+ "' activiti:assignee='${assignee}'><multiInstanceLoopCharacteristics isSequential='false' "
				+ "activiti:elementVariable='assignee' activiti:collection='${bpmBean.getUser(\"{&apos;processParticipantItems&apos;:["
				+ participantItem + "]}\")}'/></approveUserTask>";
	}

	/**
	 * A USER participant item naming one user, e.g. users("u2") names ap7_u2.
	 */
	static String users(String id) {
		return "{&apos;type&apos;:&apos;USER&apos;,&apos;details&apos;:[{&apos;id&apos;:&apos;" + P + id + "&apos;}]}";
	}

	@After
	public void signOut() {
		// Clears the thread's authenticated user so the next test does not start as whoever acted
		// last.
		Authentication.setAuthenticatedUserId(null);
	}

	static String start() {
		// The user is left set because the first step's CURRENT_USER item resolves to the starter;
		// signOut clears it afterwards.
		Authentication.setAuthenticatedUserId(P + "starter");
		return BpmServiceUtils.getRuntimeService().startProcessInstanceById(processDefinitionId).getId();
	}

	/** the active task of the instance */
	static Task task(String processInstanceId) {
		// active() leaves out suspended tasks, so the suspended original from RejectToStartUser
		// does not make singleResult find two tasks.
		return taskService.createTaskQuery().processInstanceId(processInstanceId).active().singleResult();
	}

	/** completes the active task as its assignee, gives the next one */
	static Task complete(String processInstanceId) {
		Task task = task(processInstanceId);
		// Acting as the assignee makes a CURRENT_USER item in the next step resolve to that user.
		Authentication.setAuthenticatedUserId(task.getAssignee());
		taskService.complete(task.getId());
		// Gives null once the instance has ended.
		return task(processInstanceId);
	}

	static List<String> codes(Participant[] participants) {
		List<String> codes = new ArrayList<String>();
		for (Participant participant : participants) {
			// Codes start with P, so stripping it turns ap7_u2 into u2.
			codes.add(participant.getCode().substring(P.length()));
		}
		return codes;
	}

	@Test
	public void rejectCheckListsTheEarlierStepWithItsHandlerAndRejectingGoesBackToHim() {
		String pi = start();
		Task second = complete(pi);
		// After first is done, the check made from second lists the earlier step with its handler.
		RejectCheckResult check = managementService.executeCommand(new RejectCheckCmd(second.getId()));
		assertTrue(check.isRejectAble());
		RejectInfoItem[] items = check.getRejectInfo().getAssignInfoItems();
		assertEquals(1, items.length);
		assertEquals("first", items[0].getActivityId());
		assertEquals("Step first", items[0].getActivityName());
		assertEquals(pi, items[0].getProcessInstanceId());
		assertEquals(P + "starter", items[0].getParticipants()[0].getId());
		assertEquals("Name of starter", items[0].getParticipants()[0].getName());

		// u2 rejects: the step's json (the current user) would give u2, the reject item gives its handler
		Authentication.setAuthenticatedUserId(P + "u2");
		managementService.executeCommand(new RejectToActivityCmd(pi, items[0], "not so"));
		Task first = task(pi);
		assertEquals("first", first.getTaskDefinitionKey());
		assertEquals(P + "starter", first.getAssignee());
		// The rejected task's delete reason is reject: followed by JSON naming the target
		// activity.
		assertEquals("reject:{\"activityId\":\"first\"}", BpmServiceUtils.getHistoryService().createHistoricTaskInstanceQuery()
				.taskId(second.getId()).singleResult().getDeleteReason());
	}

	@Test
	public void rejectingToTheStartUserGivesHimATaskOfTheSameStep() {
		String pi = start();
		Task second = complete(pi);
		// Instead of moving back, this gives the starter a task of the current step.
		managementService.executeCommand(new RejectToStartUser(second.getId()));
		Task back = task(pi);
		assertEquals("second", back.getTaskDefinitionKey());
		assertEquals(P + "starter", back.getAssignee());
		// The original task stays, suspended, which is why task() asks for active tasks only.
		assertTrue(taskService.createTaskQuery().taskId(second.getId()).singleResult().isSuspended());
	}

	@Test
	public void rejectCheckInAProcessThatLoopsBackListsTheEarlierStep() {
		// The gateway's flow back to first has condition ${false} and end is its default, so a run
		// goes start, first, second, again, end while the model still contains a loop.
		String xml = "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' xmlns:activiti='http://activiti.org/bpmn' targetNamespace='ap7'>"
				+ "<process id='" + P + "loop'><startEvent id='start'/><exclusiveGateway id='again' default='f5'/>"
				+ "<sequenceFlow id='f4' sourceRef='again' targetRef='first'><conditionExpression>${false}</conditionExpression></sequenceFlow>"
				+ "<sequenceFlow id='f1' sourceRef='start' targetRef='first'/>" + step("first", "true", "{&apos;type&apos;:&apos;CURRENT_USER&apos;}")
				+ "<sequenceFlow id='f2' sourceRef='first' targetRef='second'/>" + step("second", "true", users("u2"))
				+ "<sequenceFlow id='f3' sourceRef='second' targetRef='again'/>"
				+ "<sequenceFlow id='f5' sourceRef='again' targetRef='end'/><endEvent id='end'/></process></definitions>";
		BpmServiceUtils.getRepositoryService().createDeployment().addString(P + "loop.bpmn20.xml", xml).deploy();
		// The starter is authenticated so first resolves to them.
		Authentication.setAuthenticatedUserId(P + "starter");
		String pi = BpmServiceUtils.getRuntimeService().startProcessInstanceByKey(P + "loop").getId();
		Task second = complete(pi);
		RejectInfoItem[] items = managementService.executeCommand(new RejectCheckCmd(second.getId())).getRejectInfo()
				.getAssignInfoItems();
		// Despite the loop back to first, exactly one item is expected.
		assertEquals(1, items.length);
		assertEquals("first", items[0].getActivityId());
	}

	@Test
	public void aNonRejectableStepIsNotRejectable() {
		String pi = start();
		complete(pi);
		// The first complete finishes first and the second finishes second, so the returned task
		// is third.
		Task third = complete(pi);
		assertEquals("third", third.getTaskDefinitionKey());
		RejectCheckResult check = managementService.executeCommand(new RejectCheckCmd(third.getId()));
		// third was built with rejectAble false.
		assertFalse(check.isRejectAble());
	}

	@Test
	public void assignCheckListsTheNextStepWithItsUsers() {
		String pi = start();
		// Checked at first, so the next step is second.
		AssignCheckResult check = BpmServiceUtils.getBpmTaskService().assignCheck(task(pi).getId());
		assertTrue(check.isAssignAble());
		AssignInfoItem[] items = check.getAssignInfo().getAssignInfoItems();
		assertEquals(1, items.length);
		assertEquals("second", items[0].getActivityId());
		// codes strips the prefix, so u2 stands for ap7_u2.
		assertEquals("[u2]", codes(items[0].getParticipants()).toString());
		// an instance: its current step, a multi-instance one, stands on a child execution
		items = ((BpmRuntimeServiceImpl) BpmServiceUtils.getRuntimeService()).assignCheckById(processDefinitionId, pi)
				.getAssignInfo().getAssignInfoItems();
		assertEquals("second", items[0].getActivityId());
		// a definition: the first step, here the current user
		Authentication.setAuthenticatedUserId(P + "u3");
		// By key with both further arguments null; the first step's CURRENT_USER item resolves to
		// the authenticated u3.
		items = ((BpmRuntimeServiceImpl) BpmServiceUtils.getRuntimeService()).assignCheckBykey(P + "flow", null, null)
				.getAssignInfo().getAssignInfoItems();
		assertEquals("first", items[0].getActivityId());
		assertEquals("[u3]", codes(items[0].getParticipants()).toString());
	}

	@Test
	public void simulationListsTheStepsInOrderAndLeavesNothing() {
		Authentication.setAuthenticatedUserId(P + "starter");
		// Counts taken before simulating and compared afterwards, to show nothing was written.
		long instances = BpmServiceUtils.getHistoryService().createHistoricProcessInstanceQuery()
				.processDefinitionId(processDefinitionId).count();
		long tasks = BpmServiceUtils.getHistoryService().createHistoricTaskInstanceQuery()
				.processDefinitionId(processDefinitionId).count();
		// Returns the activities of a simulated run of the definition, in order.
		List<ActivityInfo> steps = managementService.executeCommand(new VirtualExecuteProcessCmd(processDefinitionId, null));
		List<String> seen = new ArrayList<String>();
		for (ActivityInfo step : steps) {
			seen.add(step.getId() + ":" + step.getType());
		}
		// The approveUserTask steps report the type userTask.
		assertEquals("[start:startEvent, first:userTask, second:userTask, third:userTask, end:endEvent]", seen.toString());
		// Index 3 is third, whose rejectAble property is the Boolean false.
		assertEquals(Boolean.FALSE, steps.get(3).getProperties().get("rejectAble"));
		// nothing of the simulated run is written
		assertEquals(instances, BpmServiceUtils.getHistoryService().createHistoricProcessInstanceQuery()
				.processDefinitionId(processDefinitionId).count());
		assertEquals(tasks, BpmServiceUtils.getHistoryService().createHistoricTaskInstanceQuery()
				.processDefinitionId(processDefinitionId).count());
	}

}
