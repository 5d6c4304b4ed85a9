/*
 * Stores and reads process access entries through MyBatis statements. Each statement is wrapped in
 * an anonymous Command run by the CommandExecutor, so the work happens inside the engine's command
 * context. Saving chooses insert or update by whether the entry has an id, and generates a UUID
 * first for new entries. Queries either page with RowBounds or fetch every match, depending on the
 * requested maximum. The executor must be set through setCommandExecutor before any call.
 */
package com.galnovex.bpm.core.impl;

import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.galnovex.bpm.core.entity.ProcessAccessEntity;
import com.galnovex.bpm.core.processaccess.IBpmProcessAccessService;
import com.galnovex.bpm.core.processaccess.ProcessesAccess;

import java.util.List;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSessionFactory;

public class ProcessAccessServiceImpl implements IBpmProcessAccessService {
	
	 /**
	  * Prefix used only by the query statement; the insert, update, delete and select-by-id
	  * statements are called by their bare names.
	  */
	 private static final String NAMESPACE ="com.galnovex.bpm.engine.mapper.ProcessAccessMapper";
     private SqlSessionFactory sqlSessionFactory;
     private CommandExecutor commandExecutor;
     
     public ProcessAccessServiceImpl(SqlSessionFactory sqlSessionFactory) {
     	this.sqlSessionFactory=sqlSessionFactory;
       }
     public CommandExecutor getCommandExecutor() {
 		return commandExecutor;
 	}

 	public void setCommandExecutor(CommandExecutor commandExecutor) {
 		this.commandExecutor = commandExecutor;
 	}

     @Override
     public int saveProcessAccess(final ProcessAccessEntity processAccess) {
   	  // A null, empty or whitespace-only id counts as a new entry. A random UUID from Jackson's
   	  // generator is written onto the entity before the insert, so the caller's object carries the
   	  // new id afterwards.
   	  if(!(processAccess.getId()!=null&&!processAccess.getId().trim().equals(""))){
   		    final ProcessAccessEntity processAccessEntity=processAccess;
            String id = new ObjectIdGenerators.UUIDGenerator().generateId(processAccessEntity).toString();
            processAccessEntity.setId(id);
   		  return commandExecutor.execute(new Command<Integer>() {
   		        @Override
   		        public Integer execute(CommandContext commandContext) {
   		        	return sqlSessionFactory.openSession().insert("extbpminsertProcessAcess",processAccessEntity);
   		        }
   		    });
   	  }else{
   		  final ProcessAccessEntity processAcessEntity=processAccess;
   		  return commandExecutor.execute(new Command<Integer>() {
   		        @Override
   		        public Integer execute(CommandContext commandContext) {
   		        	return sqlSessionFactory.openSession().update("extbpmupdateProcessAccess",processAcessEntity);
   		        }
   		    });
   	  }
   	}
     
     
     
     /**
      * Behaves exactly like saveProcessAccess, so an entry with a blank id is inserted rather than
      * updated.
      */
     @Override
 	public int updateprocessAccess(ProcessAccessEntity processAccess) {
 		return this.saveProcessAccess(processAccess);
 	}
     @Override
 	public int deleteprocessAccess(final ProcessAccessEntity processAccess) {
 		return commandExecutor.execute(new Command<Integer>() {
			@Override
			public Integer execute(CommandContext commandContext) {
				return sqlSessionFactory.openSession().delete("extbpmdeleteProcessAccess", processAccess);
			}
		});
 	}

 	
 	@Override
 	public ProcessAccessEntity findprocessAccessById(final String id) {
 		return commandExecutor.execute(new Command<ProcessAccessEntity>() {
			@Override
			public ProcessAccessEntity execute(CommandContext commandContext) {
				return (ProcessAccessEntity)sqlSessionFactory.openSession().selectOne("extbpmselectProcessAccessById",id);
			}
		});
 	}
 	
     @Override
     public List<? extends ProcessesAccess> getList(final ProcessAccessQueryParam processAccessQueryParam) {
   	  // Only a positive maximum other than Integer.MAX_VALUE turns on paging. For example,
   	  // firstResult 40 with maxResults 20 builds RowBounds(40, 20), which skips 40 rows and
   	  // returns at most 20. A maximum of 0 or below, or the default, returns all matches.
   	  if(processAccessQueryParam.getMaxResults()>0 && processAccessQueryParam.getMaxResults()!=Integer.MAX_VALUE){
   		  final RowBounds rowBounds = new RowBounds(processAccessQueryParam.getFirstResult(), processAccessQueryParam.getMaxResults());
   	        return commandExecutor.execute(new Command<List<ProcessAccessEntity>>() {
   	            @Override
   	            public List<ProcessAccessEntity> execute(CommandContext commandContext) {
   	            	return sqlSessionFactory.openSession().selectList(NAMESPACE+".bpmSelectProcessAccessByQueryCriteria", processAccessQueryParam, rowBounds);
   	            }
   	        });
   	  }else{
   		return commandExecutor.execute(new Command<List<? extends ProcessesAccess>>() {
   	   		@Override
   	   		public List<? extends ProcessesAccess> execute(CommandContext commandContext) {
   	   			return sqlSessionFactory.openSession().selectList(NAMESPACE+".bpmSelectProcessAccessByQueryCriteria", processAccessQueryParam);
   	   		}
   	   	});
   	  }
         
     }
}
