/*
 * Keeps register-confirmation records, running each MyBatis statement inside an anonymous Command
 * given to the CommandExecutor, which must be set through setCommandExecutor before any call. save
 * chooses between update and insert from the id, and for inserts fills in the id and creation time
 * itself. Lookups go by record id or by user id; the user-id lookup returns only the first row
 * found.
 */
package com.galnovex.bpm.core.impl;

import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.galnovex.bpm.core.entity.RegisterConfirmEntity;
import com.galnovex.bpm.core.register.RegisterConfirm;
import com.galnovex.bpm.core.register.RegisterService;

import java.util.Date;
import java.util.List;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSessionFactory;

public class RegisterServiceImpl implements RegisterService {
	private SqlSessionFactory sqlSessionFactory;
	private CommandExecutor commandExecutor;
	
	public RegisterServiceImpl(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionFactory=sqlSessionFactory;
	}
	@Override
	public int save(final RegisterConfirm registorConfirm) {
		// Stays 0 when the id is blank and the object is not a RegisterConfirmEntity, so such
		// input is neither inserted nor updated.
		int result=0;
		if (registorConfirm.getId()!=null&&!registorConfirm.getId().trim().equals("")) {
			// 主键不为空,则执行更新操作
			return commandExecutor.execute(new Command<Integer>() {
				@Override
				public Integer execute(CommandContext commandContext) {
					return sqlSessionFactory.openSession().update("updateRegisterConfirm", registorConfirm);
				}
			});
		}else{
			// The cast is guarded because only the entity type has setters for id and creation
			// time. The new id is a random UUID and createTime is the current moment, both set
			// before the insert runs.
			if (registorConfirm instanceof RegisterConfirmEntity) {
				final RegisterConfirmEntity confirmEntity = (RegisterConfirmEntity)registorConfirm;
				String id = new ObjectIdGenerators.UUIDGenerator().generateId(confirmEntity).toString();
				confirmEntity.setCreateTime(new Date());
				confirmEntity.setId(id);
				return commandExecutor.execute(new Command<Integer>() {
			        @Override
			        public Integer execute(CommandContext commandContext) {
			            return sqlSessionFactory.openSession().insert("insertRegisterConfirm", confirmEntity);
			        }
			    });
			}
		}
		return result;
	}

	@Override
	public int delete(final RegisterConfirm registorConfirm) {
		return commandExecutor.execute(new Command<Integer>() {
			@Override
			public Integer execute(CommandContext commandContext) {
				return sqlSessionFactory.openSession().delete("deleteRegisterConfirm", registorConfirm);
			}
		});
	}

	@Override
	public RegisterConfirm getRegistorConfirmById(final String id) {
		return commandExecutor.execute(new Command<RegisterConfirm>() {
			@Override
			public RegisterConfirm execute(CommandContext commandContext) {
				return (RegisterConfirm)sqlSessionFactory.openSession().selectOne("selectRegisterConfirmById", id);
			}
		});
	}
	@Override
	public RegisterConfirm getRegistorConfirmByUserId(final String userId) {
		// RowBounds(0,1) limits the read to the first matching row, so a user with several
		// confirmations yields whichever one the statement returns first.
		final RowBounds rowBounds = new RowBounds(0,1);
		return commandExecutor.execute(new Command<RegisterConfirm>() {
			@Override
			public RegisterConfirm execute(CommandContext commandContext) {
				List<?> resultList=sqlSessionFactory.openSession().selectList("selectRegisterConfirmByUserId",userId, rowBounds);
				// No match gives null rather than an exception.
				if(resultList==null||resultList.size()==0){
					return null;
				}
				return (RegisterConfirm)resultList.get(0);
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
