/*
 * Saves, deletes and reads agent settings through MyBatis statements, running each call as an
 * Activiti command on the CommandExecutor. The constructor does not set the executor, so
 * setCommandExecutor must be called before any other method, or the call fails with a
 * NullPointerException. Every read opens a session from the shared SqlSessionFactory inside its
 * command.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.agent.Agent;
import com.galnovex.bpm.core.agent.AgentService;
import com.galnovex.bpm.core.cmdimpl.BpmDeleteCmd;
import com.galnovex.bpm.core.cmdimpl.BpmSaveCmd;

import java.util.List;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * 代理设置服务: 语句在 com/galnovex/bpm/db/mapping/Agent.xml.
 */
public class AgentServiceImpl implements AgentService {

	private SqlSessionFactory sqlSessionFactory;

	private CommandExecutor commandExecutor;

	public AgentServiceImpl(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionFactory = sqlSessionFactory;
	}

	@Override
	public int save(Agent agent) {
		// Revision 0 marks an agent that was never stored, so it is inserted; any other revision
		// updates the existing row.
		String statement = agent.getRevision() == 0 ? "insertAgent" : "updateAgent";
		return commandExecutor.execute(new BpmSaveCmd<Agent>(agent, statement));
	}

	@Override
	public int delete(Agent agent) {
		return commandExecutor.execute(new BpmDeleteCmd<Agent>(agent, "deleteAgent"));
	}

	@Override
	public Agent getAgentById(final String id) {
		return commandExecutor.execute(new Command<Agent>() {
			@Override
			public Agent execute(CommandContext commandContext) {
				return (Agent) sqlSessionFactory.openSession().selectOne("selectAgentById", id);
			}
		});
	}

	@Override
	public List<? extends Agent> query(final AgentQueryParam agentQueryParam) {
		return commandExecutor.execute(new Command<List<Agent>>() {
			@Override
			public List<Agent> execute(CommandContext commandContext) {
				// RowBounds applies the param's firstResult and maxResults; with the defaults 0
				// and Integer.MAX_VALUE, every matching row is returned.
				return sqlSessionFactory.openSession().selectList("selectAgentsByQueryCriteria", agentQueryParam,
						new RowBounds(agentQueryParam.firstResult, agentQueryParam.maxResults));
			}
		});
	}

	@Override
	public long count(final AgentQueryParam agentQueryParam) {
		return commandExecutor.execute(new Command<Long>() {
			@Override
			public Long execute(CommandContext commandContext) {
				// Uses the same filters as query but no RowBounds, so it counts all matches
				// whatever the paging window is.
				return (Long) sqlSessionFactory.openSession().selectOne("selectAgentCountByQueryCriteria",
						agentQueryParam);
			}
		});
	}

	public CommandExecutor getCommandExecutor() {
		return commandExecutor;
	}

	public void setCommandExecutor(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}

}
