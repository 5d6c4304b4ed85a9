/*
 * Persists and looks up user groups by wrapping each operation in a command run through the
 * Activiti CommandExecutor. Saves and deletes build a BpmSaveCmd, BpmDeleteCmd or BpmBatchSaveCmd
 * with a named statement. Lookups build a BpmUserGroupQueryImpl. The two bulk deletes run a
 * MyBatis delete inside an inline command. The constructor does not set the executor, so
 * setCommandExecutor must be called before any method that runs a command.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.cmdimpl.BpmBatchSaveCmd;
import com.galnovex.bpm.core.cmdimpl.BpmDeleteCmd;
import com.galnovex.bpm.core.cmdimpl.BpmSaveCmd;
import com.galnovex.bpm.core.cmdimpl.BpmUserGroupQueryImpl;
import com.galnovex.bpm.core.entity.UserGroupEntity;
import com.galnovex.bpm.core.usergroup.UserGroup;
import com.galnovex.bpm.core.usergroup.UserGroupService;
import com.galnovex.bpm.utils.BeanUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.apache.ibatis.session.SqlSessionFactory;

public class UserGroupServiceImpl implements UserGroupService {
	private SqlSessionFactory sqlSessionFactory;
	/**
	 * Set only through setCommandExecutor; every method that runs a command dereferences it, so a
	 * null here surfaces as a NullPointerException.
	 */
	private CommandExecutor commandExecutor;
	
	public UserGroupServiceImpl(SqlSessionFactory sqlSessionFactory){
		this.sqlSessionFactory = sqlSessionFactory;
	}
	
	@Override
	public int save(UserGroupEntity userGroup){
		BpmSaveCmd<TenantData> saveCmd = null;
		// Revision 0 marks a group that has never been stored, so it is inserted; any other
		// revision, for example 3, selects the update statement.
		if(userGroup.getRevision() == 0){
			saveCmd = new BpmSaveCmd<TenantData>(userGroup,"extbpminsertUserGroup");
		}else{
			saveCmd = new BpmSaveCmd<TenantData>(userGroup,"extbpmupdateUserGroup");
		}
		return commandExecutor.execute(saveCmd);
	}
	
	@Override
	public int delete(UserGroup userGroup){
		int result = -1;
		// Only groups that also implement TenantData can go to the delete command; for any other
		// UserGroup nothing runs and -1 is returned.
		if(userGroup instanceof TenantData){
			BpmDeleteCmd<TenantData> cmd = new BpmDeleteCmd<TenantData>((TenantData)userGroup,"extbpmdeleteUserGroup");
			result = commandExecutor.execute(cmd);
		}
		return result;
	}
	
	@Override
	public UserGroup getUserGroupById(String id){
		BpmUserGroupQueryImpl cmd = new BpmUserGroupQueryImpl();
		cmd.id(id);
		cmd.setCommandExecutor(commandExecutor);
		return cmd.singleResult();	
	}
	
	@Override
	public UserGroup getUserGroupByCode(String code) {
		BpmUserGroupQueryImpl cmd = new BpmUserGroupQueryImpl();
		cmd.code(code);
		cmd.setCommandExecutor(commandExecutor);
		List<UserGroup> list = cmd.list();
		// A null or empty list yields null; when several groups share the code, the first row the
		// query returns wins.
		int size = list != null ? list.size() : 0;
		if (size > 0) {
			return list.get(0);
		}
		return null;
	}

	@Override
	public long count(UserGroupQueryParam queryParam){
		BpmUserGroupQueryImpl cmd = new BpmUserGroupQueryImpl();
		BeanUtils.copyProperties(cmd, queryParam);
		// The executor is attached after the property copy, so the query always runs on this
		// service's executor whatever the copy sets.
		cmd.setCommandExecutor(commandExecutor);
		return cmd.count();
	}
	
	@Override
	public List<? extends UserGroup> query(UserGroupQueryParam queryParam) {
		BpmUserGroupQueryImpl queryImpl = new BpmUserGroupQueryImpl();
		BeanUtils.copyProperties(queryImpl, queryParam);
		queryImpl.setCommandExecutor(commandExecutor);
		// Paging bounds are read from the param itself, not from the filled query.
		return queryImpl.listPage(queryParam.getFirstResult(), queryParam.getMaxResults());
	}
	
	@Override
	public void deleteByUserId(final String... userIds) {
		if (userIds == null || userIds.length == 0) {
			throw new IllegalArgumentException("'userIds'不能为空");
		}
		// The ids go under the key "array" for the mapped statement; the inline command returns
		// true only because Command needs a result.
		final Map<String, Object> param = new HashMap<String, Object>(2);
		param.put("array", userIds);
		commandExecutor.execute(new Command<Boolean>() {
			@Override
			public Boolean execute(CommandContext commandContext) {
				sqlSessionFactory.openSession().delete("deleteUserGroupByUserId", param);
				return true;
			}
		});
	}
	
	@Override
	public void deleteByUserGroupId(final String... userGroupIds) {
		if (userGroupIds == null || userGroupIds.length == 0) {
			throw new IllegalArgumentException("'userIds'不能为空");
		}
		final Map<String, Object> param = new HashMap<String, Object>(2);
		param.put("array", userGroupIds);
		// Unlike deleteByUserId, this also passes the user-group link type under "type" alongside
		// the id array.
		param.put("type", UserLinkQueryParam.TYPE_USERGROUP);
		commandExecutor.execute(new Command<Boolean>() {
			@Override
			public Boolean execute(CommandContext commandContext) {
				sqlSessionFactory.openSession().delete("deleteUserGroupByUserGroupId", param);
				return true;
			}
		});
	}

	@Override
	public int insertUserGroups(List<UserGroupEntity> userGroups) {
		// Null or empty input returns 0 without touching the executor.
		if(userGroups==null||userGroups.size()==0){
			return 0;
		}
		BpmBatchSaveCmd batchSaveCmd = new BpmBatchSaveCmd(userGroups,"extbpminsertUserGroups");
		return commandExecutor.execute(batchSaveCmd);
	}

	public CommandExecutor getCommandExecutor() {
		return commandExecutor;
	}

	public void setCommandExecutor(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}

	
}
