/*
 * Lists, executes and deletes engine jobs through the console's /bpmmanage/processjob endpoints,
 * checking each step in the ManagementService. A process whose single job fails is deployed, and
 * two instances each yield one job. Executing one job fails it, which lowers its retries and keeps
 * its stack trace, so only that job shows among the failed ones. The other job is then deleted,
 * and a repeat delete is reported.
 */
package com.galnovex.bpm.web.ctrl.bpm.processjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.ConsoleCtrlTestSupport;

import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.ManagementService;
import org.activiti.engine.runtime.Job;
import org.junit.Test;

/**
 * The console's jobs (/bpmmanage/processjob): the list, a failed job's stack trace, executing and deleting a job.
 */
public class ProcessJobControllerTest extends ConsoleCtrlTestSupport {

	private static final String URL = "/bpmmanage/processjob/";

	/** the listed jobs by id */
	private static Map<String, JsonNode> page(String jobState) throws Exception {
		Map<String, JsonNode> jobs = new HashMap<String, JsonNode>();
		for (JsonNode job : content(json(get(URL + "page").param("jobState", jobState).param("jobname", "")
				.param("page.size", "100")))) {
			jobs.put(job.get("id").asText(), job);
		}
		return jobs;
	}

	/**
	 * singleResult expects exactly one job for the new instance, which the deployed process yields
	 * on start.
	 */
	private static Job startJob() {
		String instance = BpmServiceUtils.getRuntimeService()
				.startProcessInstanceByKeyAndTenantId("pjcJob", "default_tenant").getId();
		return BpmServiceUtils.getManagementService().createJobQuery().processInstanceId(instance).singleResult();
	}

	@Test
	public void jobsListedExecutedAndDeleted() throws Exception {
		ManagementService management = BpmServiceUtils.getManagementService();
		BpmServiceUtils.getRepositoryService().createDeployment().name("pjc").tenantId("default_tenant")
				.addString("pjc.bpmn20.xml", bpmn("failingJob", "pjcJob")).deploy();
		Job failing = startJob();
		Job other = startJob();

		// the page: the jobs with their process and retries
		Map<String, JsonNode> jobs = page("");
		JsonNode listed = jobs.get(failing.getId());
		assertEquals("Message job " + failing.getId(), listed.get("name").asText());
		// The processDefinitionId field carries the definition's name rather than its id.
		assertEquals("控制台测试作业", listed.get("processDefinitionId").asText());
		// A job starts with three retries; the failed execution below brings it down to two.
		assertEquals(3, listed.get("retries").asInt());
		assertTrue(jobs.containsKey(other.getId()));

		// execute: the job fails, the failure is told and kept with the job
		String executed = json(post(URL + "execute/" + failing.getId())).get("content").asText();
		assertEquals("执行作业 " + failing.getId() + " 失败", executed);
		assertEquals(2, management.createJobQuery().jobId(failing.getId()).singleResult().getRetries());

		// the failed jobs, and the failed job's stack trace
		Map<String, JsonNode> failed = page("error");
		assertTrue(failed.containsKey(failing.getId()));
		assertTrue(!failed.containsKey(other.getId()));
		// The stored stack trace names the bean the failing job could not resolve.
		assertTrue(json(post(URL + "jobexception/" + failing.getId())).get("content").asText()
				.contains("consoleTestNoSuchBean"));

		// delete
		assertEquals("", json(delete(URL + "delete/" + other.getId())).get("content").asText());
		assertNull(management.createJobQuery().jobId(other.getId()).singleResult());
		assertTrue(json(delete(URL + "delete/" + other.getId())).get("content").asText().length() > 0);
	}
}
