/*
 * Persists and reads free-flow instances through MyBatis statements, each run inside an Activiti
 * command by the command executor. The session factory comes from the constructor and can be
 * replaced through its setter. The executor has no default and must be set before any other method
 * is used. Saving inserts with a new UUID and creation time when the id is blank and updates
 * otherwise.
 */
package com.galnovex.bpm.core.impl;

import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.galnovex.bpm.core.freeflow.FreeFlowInstance;
import com.galnovex.bpm.core.freeflow.FreeFlowInstanceService;

import java.util.Date;
import java.util.List;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.stereotype.Service;

/**
 * 自由流实例服务类
 * 
 *
 */
@Service
public class FreeFlowInstanceServiceImpl implements FreeFlowInstanceService {

    private SqlSessionFactory sqlSessionFactory;
    private CommandExecutor commandExecutor;
    
    public FreeFlowInstanceServiceImpl(SqlSessionFactory sqlSessionFactory) {
        this.sqlSessionFactory = sqlSessionFactory;
    }

	public SqlSessionFactory getSqlSessionFactory() {
		return sqlSessionFactory;
	}
	public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionFactory = sqlSessionFactory;
	}
	public CommandExecutor getCommandExecutor() {
		return commandExecutor;
	}
	@Override
	public void setCommandExecutor(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}

	/**
	 * Unlike the document service, a blank id inserts for any FreeFlowInstance with no type check.
	 * The id and time are set on the caller's object, and the row count is returned.
	 */
	@Override
	public int save(final FreeFlowInstance freeFlowInstance){
		if (freeFlowInstance.getId()==null || "".equals(freeFlowInstance.getId().trim())) {// 新增
			String id = new ObjectIdGenerators.UUIDGenerator().generateId(freeFlowInstance).toString();
			freeFlowInstance.setCreateTime(new Date());
			freeFlowInstance.setId(id);
			return commandExecutor.execute(new Command<Integer>(){
				@Override
				public Integer execute(CommandContext commandContext){
				return sqlSessionFactory.openSession().insert("insertFreeFlowInstance", freeFlowInstance);
				}
			});
		}
		// 更新
		return commandExecutor.execute(new Command<Integer>(){
			@Override
			public Integer execute(CommandContext commandContext){
			return sqlSessionFactory.openSession().update("updateFreeFlowInstance", freeFlowInstance);
			}
		});
	}

	/**
	 * Returns null when no row matches the id, and MyBatis selectOne throws if several do.
	 */
	@Override
	public FreeFlowInstance getFreeFlowInstanceById(final String id) {
		return commandExecutor.execute(new Command<FreeFlowInstance>(){
			@Override
			public FreeFlowInstance execute(CommandContext commandContext){
			return (FreeFlowInstance) sqlSessionFactory.openSession().selectOne("selectFreeFlowInstanceById", id);
			}
		});
	}

	/**
	 * No row bounds are passed, so every row the statement matches is returned.
	 */
	@Override
	public List<FreeFlowInstance> query(final FreeFlowInstanceQueryParam queryParam){
		return commandExecutor.execute(new Command<List<FreeFlowInstance>>(){
			@Override
			public List<FreeFlowInstance> execute(CommandContext commandContext){
				return sqlSessionFactory.openSession().selectList("selectFreeFlowInstanceByParam", queryParam);
			}
		});
	}

	
}
