/*
 * Checks that the extra filters of the engine's Bpm query types work together with ordinary
 * Activiti conditions, ordering, paging and counts. One setup method deploys two one-process
 * deployments in separate categories and tenants, starts three instances as different starters,
 * moves one of them a step on, saves a model and maps each category to an application in
 * BPM_CATEGORY. Every test then only reads that shared state. Each query is a service's query cast
 * to its Bpm implementation, and where a test reuses one query object, the expected numbers
 * include the conditions set on it before.
 */
package com.galnovex.bpm.engine;

import static org.junit.Assert.assertEquals;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.engine.impl.BpmDeploymentQueryImpl;
import com.galnovex.bpm.engine.impl.BpmHistoricActivityInstanceQueryImpl;
import com.galnovex.bpm.engine.impl.BpmHistoricProcessInstanceQueryImpl;
import com.galnovex.bpm.engine.impl.BpmHistoricTaskInstanceQueryImpl;
import com.galnovex.bpm.engine.impl.BpmJobQueryImpl;
import com.galnovex.bpm.engine.impl.BpmModelQueryImpl;
import com.galnovex.bpm.engine.impl.BpmProcessDefinitionQueryImpl;
import com.galnovex.bpm.engine.impl.BpmProcessInstanceQueryImpl;
import com.galnovex.bpm.engine.impl.BpmTaskQueryImpl;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.task.Task;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Bpm查询类的扩展条件（分类、租户、办理人、部署、发起人……）与Activiti自己的条件、分页、计数一起生效
 */
public class BpmQueriesTest {

	/**
	 * Category sets in the form the categoryIds filters take; the ids match the deployment
	 * categories and BPMN target namespaces used in deployAndStart.
	 */
	static final Set<String> CAT_A = set("q5catA"), CAT_B = set("q5catB"), CAT_AB = set("q5catA", "q5catB");
	/**
	 * Deployment and instance ids are written once by deployAndStart and read by every test; a1
	 * and a2 run q5procA, b1 runs q5procB.
	 */
	static String depA, depB, a1, a2, b1;

	/**
	 * Builds BPMN for one process whose targetNamespace is the category, which Activiti takes as
	 * the definition's category. The start event stores the authenticated user in the variable
	 * starter, and the first user task goes to that starter. A one-hour boundary timer on that
	 * task leads to end; otherwise the flow goes to t2 for q5u2 and then to end.
	 * BpmTaskCommandsTest edits this text, so changing it affects that test too.
	 */
	static String process(String category, String key, String firstTask) {
		return "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' xmlns:activiti='http://activiti.org/bpmn' targetNamespace='"
				+ category + "'><process id='" + key + "' name='" + key + "'>"
				+ "<startEvent id='start' activiti:initiator='starter'/><sequenceFlow id='f1' sourceRef='start' targetRef='" + firstTask + "'/>"
				+ "<userTask id='" + firstTask + "' activiti:assignee='${starter}'/>"
				+ "<boundaryEvent id='timer' attachedToRef='" + firstTask + "'><timerEventDefinition><timeDuration>PT1H</timeDuration></timerEventDefinition></boundaryEvent>"
				+ "<sequenceFlow id='f2' sourceRef='" + firstTask + "' targetRef='t2'/><sequenceFlow id='f3' sourceRef='timer' targetRef='end'/>"
				+ "<userTask id='t2' activiti:assignee='q5u2'/><sequenceFlow id='f4' sourceRef='t2' targetRef='end'/>"
				+ "<endEvent id='end'/></process></definitions>";
	}

	/**
	 * Duplicates collapse, so set("x", "x") holds one element.
	 */
	static Set<String> set(String... values) {
		return new HashSet<String>(Arrays.asList(values));
	}

	/**
	 * Starts an instance of the key's latest definition in the tenant while starter is the
	 * authenticated user, so activiti:initiator records starter and the first task is assigned to
	 * them. The finally clears the user even when the start throws, so later calls are not
	 * attributed to this starter.
	 */
	static String start(String key, String tenantId, String starter) {
		Authentication.setAuthenticatedUserId(starter);
		try {
			return BpmServiceUtils.getRuntimeService().startProcessInstanceByKeyAndTenantId(key, tenantId).getId();
		} finally {
			Authentication.setAuthenticatedUserId(null);
		}
	}

	@BeforeClass
	public static void deployAndStart() throws Exception {
		// Called before any service is taken from BpmServiceUtils.
		BpmTestHome.start();
		RepositoryService repositoryService = BpmServiceUtils.getRepositoryService();
		// The deployment's category and tenant are what the deployment, tenant and instance
		// filters match, while the definition's category comes from the namespace handed to
		// process.
		depA = repositoryService.createDeployment().category("q5catA").tenantId("q5tenA")
				.addString("q5procA.bpmn20.xml", process("q5catA", "q5procA", "t1")).deploy().getId();
		depB = repositoryService.createDeployment().category("q5catB").tenantId("q5tenB")
				.addString("q5procB.bpmn20.xml", process("q5catB", "q5procB", "b1")).deploy().getId();
		// a1 and a2 run in q5tenA, started by q5s1 and q5s2; b1 runs in q5tenB, started by q5s3.
		// The startedBys and assignee assertions rely on these starters.
		a1 = start("q5procA", "q5tenA", "q5s1");
		a2 = start("q5procA", "q5tenA", "q5s2");
		b1 = start("q5procB", "q5tenB", "q5s3");
		TaskService taskService = BpmServiceUtils.getTaskService();
		// Completing a1's first task moves a1 to t2 for q5u2 and ends that task's boundary timer,
		// so only a2 and b1 keep a timer job and a1 has one finished historic task.
		taskService.complete(taskService.createTaskQuery().processInstanceId(a1).singleResult().getId());
		Model model = repositoryService.newModel();
		model.setName("q5model");
		model.setCategory("q5catA");
		// This is the model the CAT_AB model query must return as its single result.
		repositoryService.saveModel(model);
		try (Connection connection = BpmServiceUtils.getBpmEngineConfiguration().getDataSource().getConnection();
				Statement statement = connection.createStatement()) {
			// MERGE with KEY (ID_) inserts or updates by ID_, so running this again on the same
			// database does not fail on duplicate keys. The rows map q5catA to q5appA and q5catB
			// to q5appB, which the definition application filters go through.
			statement.execute("MERGE INTO BPM_CATEGORY (ID_, NAME_, APPLICATION_) KEY (ID_) VALUES ('q5catA', 'A', 'q5appA'), ('q5catB', 'B', 'q5appB')");
		}
	}

	/**
	 * The cast works only if the task service hands out BpmTaskQueryImpl. A new query per call
	 * keeps one assertion's conditions out of the next.
	 */
	static BpmTaskQueryImpl tasks() {
		return (BpmTaskQueryImpl) BpmServiceUtils.getTaskService().createTaskQuery();
	}

	static List<String> ids(List<? extends Object> entities) {
		List<String> ids = new ArrayList<String>();
		for (Object entity : entities) {
			// Tasks are identified by id and process definitions by key; any other element type
			// fails the cast.
			ids.add(entity instanceof Task ? ((Task) entity).getId() : ((ProcessDefinition) entity).getKey());
		}
		return ids;
	}

	@Test
	public void tasksByCategoryTenantAssigneesAndIdsWithPaging() {
		// A1 at t2 (q5u2), A2 at t1 (q5s2), B1 at b1 (q5s3)
		assertEquals(2, tasks().categoryIds(CAT_A).count());
		// A2's t1 and B1's b1 belong to q5catA and q5catB, so CAT_AB counts all three open tasks.
		assertEquals(3, tasks().categoryIds(CAT_AB).count());
		assertEquals(1, tasks().categoryIds(CAT_AB).tenantId("q5tenB").count());
		// An assignee with no task adds nothing: q5s2 gives A2's t1 and q5s3 gives B1's b1, so the
		// count is 2.
		assertEquals(2, tasks().categoryIds(CAT_AB).taskAssignees(set("q5s2", "q5s3", "nobody")).count());
		assertEquals("t1", tasks().taskAssignees(set("q5s2")).categoryIds(CAT_AB).singleResult().getTaskDefinitionKey());
		String b1Task = tasks().processInstanceId(b1).singleResult().getId();
		assertEquals(b1Task, tasks().taskIds(set(b1Task)).singleResult().getId());

		List<Task> all = tasks().categoryIds(CAT_AB).orderByTaskId().asc().list();
		BpmTaskQueryImpl paged = tasks().categoryIds(CAT_AB);
		paged.orderByTaskId().asc();
		// listPage(1, 2) skips one row and takes two, so it must equal elements 1 and 2 of the
		// full list; both queries order by task id so the rows line up.
		assertEquals(ids(all.subList(1, 3)), ids(paged.listPage(1, 2)));
		// Paging does not limit the count, so the paged query still counts all 3 tasks.
		assertEquals(3, paged.count());
	}

	@Test
	public void historicTasksAndActivitiesByCategoryAssigneesAndKeys() {
		HistoryService historyService = BpmServiceUtils.getHistoryService();
		// A1: t1 (finished, q5s1), t2; A2: t1; B1: b1
		BpmHistoricTaskInstanceQueryImpl query = (BpmHistoricTaskInstanceQueryImpl) historyService.createHistoricTaskInstanceQuery();
		// A1's t1 and t2 plus A2's t1 give 3.
		assertEquals(3, query.categoryIds(CAT_A).count());
		// finished() is added to the same query, which keeps CAT_A, so only A1's completed t1
		// remains.
		assertEquals(1, query.finished().count());
		query = (BpmHistoricTaskInstanceQueryImpl) historyService.createHistoricTaskInstanceQuery();
		query.categoryIds(CAT_AB).taskAssignees(set("q5s1", "q5s3"));
		// q5s1 matches A1's finished t1, and q5s3 matches B1's open b1.
		assertEquals(2, query.count());
		query.taskDefinitionKeys(set("t1", "t2"));
		// Limiting keys to t1 and t2 drops B1's b1 and leaves A1's t1.
		assertEquals(a1, query.singleResult().getProcessInstanceId());
		query = (BpmHistoricTaskInstanceQueryImpl) historyService.createHistoricTaskInstanceQuery();
		query.categoryIds(CAT_AB).tenantId("q5tenB");
		assertEquals("b1", query.singleResult().getTaskDefinitionKey());

		BpmHistoricActivityInstanceQueryImpl activities = (BpmHistoricActivityInstanceQueryImpl) historyService.createHistoricActivityInstanceQuery();
		assertEquals(5, activities.categoryIds(CAT_A).count()); // A1: start, t1, t2; A2: start, t1
		// The second categoryIds call on the same query is expected to replace CAT_A, since A and
		// B together would match nothing; B1 has start and b1, so 2 rows fit in the page of 5.
		assertEquals(2, activities.categoryIds(CAT_B).listPage(0, 5).size());
	}

	@Test
	public void jobsAndInstancesByCategoryTenantDeploymentsAndStarters() {
		// timers on A2's t1 and B1's b1 (A1 left t1); a boundary timer's job has no tenant in Activiti 5.16
		BpmJobQueryImpl jobs = (BpmJobQueryImpl) BpmServiceUtils.getManagementService().createJobQuery();
		assertEquals(2, jobs.categoryIds(CAT_AB).count());
		// Same query, still CAT_AB: offset 1 of its 2 jobs leaves 1.
		assertEquals(1, jobs.listPage(1, 5).size());
		jobs = (BpmJobQueryImpl) BpmServiceUtils.getManagementService().createJobQuery();
		// Only A2 still waits at its first task with a timer.
		assertEquals(a2, jobs.categoryIds(CAT_A).singleResult().getProcessInstanceId());
		jobs = (BpmJobQueryImpl) BpmServiceUtils.getManagementService().createJobQuery();
		// A deployment filter alone: depB has only B1's timer job.
		jobs.deploymentIds(Arrays.asList(depB));
		assertEquals(b1, jobs.singleResult().getProcessInstanceId());

		BpmProcessInstanceQueryImpl instances = (BpmProcessInstanceQueryImpl) BpmServiceUtils.getRuntimeService().createProcessInstanceQuery();
		assertEquals(2, instances.categoryIds(CAT_A).count());
		// Same query, still CAT_A: A's instances run in q5tenA, so adding tenant q5tenB leaves
		// none.
		assertEquals(0, instances.processInstanceTenantId("q5tenB").count());
		instances = (BpmProcessInstanceQueryImpl) BpmServiceUtils.getRuntimeService().createProcessInstanceQuery();
		assertEquals(b1, instances.categoryIds(CAT_AB).tenantId("q5tenB").singleResult().getId());

		BpmHistoricProcessInstanceQueryImpl historic = (BpmHistoricProcessInstanceQueryImpl) BpmServiceUtils.getHistoryService().createHistoricProcessInstanceQuery();
		// The ordering set here is kept for the listPage call further down.
		historic.categoryIds(CAT_AB).orderByProcessInstanceId().asc();
		assertEquals(3, historic.count());
		historic.startedBys(Arrays.asList("q5s1", "q5s3"));
		// q5s1 started A1 and q5s3 started B1.
		assertEquals(2, historic.count());
		// Ascending id order puts the greater of a1 and b1 at offset 1; if a1 sorts before b1,
		// listPage(1, 5) starts with b1.
		assertEquals(a1.compareTo(b1) < 0 ? b1 : a1, historic.listPage(1, 5).get(0).getId());
		historic = (BpmHistoricProcessInstanceQueryImpl) BpmServiceUtils.getHistoryService().createHistoricProcessInstanceQuery();
		assertEquals(a2, historic.startedBys(Arrays.asList("q5s2")).categoryIds(CAT_AB).singleResult().getId());
	}

	@Test
	public void definitionsDeploymentsAndModelsByCategoryKeyWordAndApplication() {
		RepositoryService repositoryService = BpmServiceUtils.getRepositoryService();
		// Each expected list holds one key, so these assertions also check that no other
		// definition matches.
		assertEquals(Arrays.asList("q5procA"), ids(definitions().categoryIds(CAT_A).list()));
		// keyWord gets the LIKE pattern with its % wildcards already in place.
		assertEquals(Arrays.asList("q5procB"), ids(definitions().keyWord("%q5procB%").list()));
		assertEquals(Arrays.asList("q5procA"), ids(definitions().deploymentIds(Arrays.asList(depA)).list()));
		String idA = definitions().categoryIds(CAT_A).singleResult().getId();
		String idB = definitions().categoryIds(CAT_B).singleResult().getId();
		assertEquals(2, definitions().processDefinitionIds(set(idA, idB)).count());
		// Both definitions match by id, and the tenant condition keeps only B's.
		assertEquals(1, definitions().processDefinitionIds(set(idA, idB)).tenantId("q5tenB").count());
		// The application filters go through the BPM_CATEGORY rows from deployAndStart: q5appA is
		// mapped to q5catA.
		assertEquals(Arrays.asList("q5procA"), ids(definitions().applicationIds(set("q5appA")).list()));
		assertEquals(Arrays.asList("q5procB"), ids(definitions().applicationId("q5appB").list()));

		BpmDeploymentQueryImpl deployments = (BpmDeploymentQueryImpl) repositoryService.createDeploymentQuery();
		assertEquals(depB, deployments.categoryIds(CAT_B).singleResult().getId());
		BpmModelQueryImpl models = (BpmModelQueryImpl) repositoryService.createModelQuery();
		// Models match on their own category; q5model is in q5catA.
		assertEquals("q5model", models.categoryIds(CAT_AB).singleResult().getName());
	}

	static BpmProcessDefinitionQueryImpl definitions() {
		// The cast works only if the repository service creates BpmProcessDefinitionQueryImpl.
		return (BpmProcessDefinitionQueryImpl) BpmServiceUtils.getRepositoryService().createProcessDefinitionQuery();
	}

}
