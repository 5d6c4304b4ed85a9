/*
 * Stores and reads user-extension designer records through MyBatis mapped statements, and runs
 * every operation through the Activiti CommandExecutor. Insert and update wrap the entity in a
 * BpmSaveCmd named after its statement. Delete and the two lookups use inline Commands that open a
 * session from the constructor's factory and call the statement of the same name.
 * setCommandExecutor must be called before any of the five operations, since each one uses the
 * executor.
 */
package com.galnovex.bpm.core.designer.userextends;

import com.galnovex.bpm.core.cmdimpl.BpmSaveCmd;

import java.util.List;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.apache.ibatis.session.SqlSessionFactory;

public class UserExtendsServiceImpl implements IUserExtendsService {
	private SqlSessionFactory sqlSessionFactory;
	
	private CommandExecutor commandExecutor;
	
	public UserExtendsServiceImpl(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionFactory = sqlSessionFactory;
		// Runs during construction, so a subclass override would see that subclass's own fields
		// not yet initialized; the body here is empty.
		initMappingResource();
	}

	protected synchronized void initMappingResource() {
	}

	public void setCommandExecutor(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}

	@Override
	public int insertUserExtendsDesiger(UserExtendsDesEntity userExtendsEntity) {
		 BpmSaveCmd<UserExtendsDesEntity> saveCmd = new BpmSaveCmd<UserExtendsDesEntity>(
	                userExtendsEntity, "insertUserExtendsDesiger");
	        return commandExecutor.execute(saveCmd);
	}

	@Override
	public int updateUserExtendsDesiger(UserExtendsDesEntity userExtendsEntity) {
		BpmSaveCmd<UserExtendsDesEntity> saveCmd = new BpmSaveCmd<UserExtendsDesEntity>(
                userExtendsEntity, "updateUserExtendsDesiger");
        return commandExecutor.execute(saveCmd);
	}

	@Override
	public int deleteUserExtendsDesiger(final UserExtendsDesEntity userExtendsEntity) {
		return commandExecutor.execute(new Command<Integer>() {
			public Integer execute(CommandContext commandContext) {
				// Returns the MyBatis row count for the delete, e.g. 0 when no row matched.
				return sqlSessionFactory.openSession().delete("deleteUserExtendsDesiger", userExtendsEntity);
			}

		});
	}

	@Override
	public UserExtendsDesEntity getUserExtendsDesigerById(final String id) {
		return commandExecutor.execute(new Command<UserExtendsDesEntity>() {
			public UserExtendsDesEntity execute(CommandContext commandContext) {
				// MyBatis selectOne gives null when no row matches and throws if more than one row
				// does.
				return sqlSessionFactory.openSession().selectOne("getUserExtendsDesigerById", id);
			}

		});
	}

	@Override
	public List<? extends UserExtendsDesEntity> getUserExtendsDesigerByTenantId(final String tenant_id) {
		return commandExecutor.execute(new Command<List<? extends UserExtendsDesEntity>>() {
			public List<? extends UserExtendsDesEntity> execute(CommandContext commandContext) {
				// A tenant with no rows gives an empty list.
				return sqlSessionFactory.openSession().selectList("getUserExtendsDesigerByTenantId", tenant_id);
			}
		});
	}

}
