/*
 * Integration test of the agent service: one user gets two agents for different process keys, then
 * lookup by id, counting and querying with the enabled filter, disabling through a second save,
 * the disabled filter and deletion are checked in turn.
 */
package com.galnovex.bpm.core.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.entity.AgentEntity;
import com.galnovex.bpm.core.impl.AgentQueryParam;
import com.galnovex.bpm.server.BpmServiceUtils;

import org.junit.BeforeClass;
import org.junit.Test;

public class AgentServiceTest {

	private static AgentService service;

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
		service = BpmServiceUtils.getBpmEngineConfiguration().getAgentService();
	}

	/**
	 * Builds and saves an agent, asserting one row, so callers receive an entity whose id has been
	 * filled.
	 */
	private static Agent agent(String userId, String agentUserId, String processKey) {
		Agent agent = new AgentEntity();
		agent.setName(userId + " on leave");
		agent.setUserId(userId);
		agent.setAgentUserId(agentUserId);
		agent.setProcessDefinitionKey(processKey);
		assertEquals(1, service.save(agent));
		return agent;
	}

	@Test
	public void savesQueriesAndDeletesAnAgent() {
		Agent agent = agent("h4a-boss", "h4a-deputy", "h4a-leave");
		agent("h4a-boss", "h4a-clerk", "h4a-expense");

		Agent read = service.getAgentById(agent.getId());
		assertEquals("h4a-deputy", read.getAgentUserId());
		assertEquals("h4a-leave", read.getProcessDefinitionKey());

		// enable() restricts to enabled agents; both new agents count, so an agent saved without
		// setting the flag is enabled.
		AgentQueryParam forBoss = new AgentQueryParam().enable().orderByCreateTimeAsc();
		forBoss.setUserId("h4a-boss");
		assertEquals(2, service.count(forBoss));
		forBoss.setProcessDefinitionKey("h4a-leave");
		assertEquals(agent.getId(), service.query(forBoss).get(0).getId());

		read.setEnable(false);
		assertEquals(1, service.save(read));
		assertFalse(service.getAgentById(agent.getId()).isEnable());
		// The filter still holds the leave key, so disabling the leave agent leaves no enabled
		// match.
		assertEquals(0, service.count(forBoss));
		AgentQueryParam disabled = new AgentQueryParam().unable();
		disabled.setUserId("h4a-boss");
		// unable() finds only the disabled one of the user's two agents.
		assertEquals(1, service.query(disabled).size());

		assertEquals(1, service.delete(read));
		assertNull(service.getAgentById(agent.getId()));
	}
}
