/*
 * Manages users and their links to groups, orgs, posts and tenants through commands run on the
 * Activiti CommandExecutor. Single-row user writes use BpmSaveCmd or BpmDeleteCmd, with NAMESPACE
 * set on the user insert and update. Lookups and paged lists go through BpmUserQueryImpl or
 * BpmUserLinkQueryImpl. The relation lookups run a MyBatis select inside an inline command keyed
 * by target ids and a link type. Inserting a user first checks code and phone against existing
 * users and then adds a tenant link. The executor must be set through setCommandExecutor before
 * any call that runs a command.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.BpmException;
import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.cmdimpl.BpmBatchSaveCmd;
import com.galnovex.bpm.core.cmdimpl.BpmDeleteCmd;
import com.galnovex.bpm.core.cmdimpl.BpmSaveCmd;
import com.galnovex.bpm.core.cmdimpl.BpmUserLinkQueryImpl;
import com.galnovex.bpm.core.cmdimpl.BpmUserQueryImpl;
import com.galnovex.bpm.core.entity.TenantLinkEntity;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.tenant.TenantLink;
import com.galnovex.bpm.core.tenant.TenantLinkTypeEnum;
import com.galnovex.bpm.core.tenant.TenantService;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.core.user.User;
import com.galnovex.bpm.core.user.UserLink;
import com.galnovex.bpm.utils.BeanUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.LoggerFactory;

public class UserServiceImpl implements IUserService {

	/**
	 * Mapper namespace set only on the user insert and update commands; the other commands here
	 * keep their default namespace.
	 */
	private static final String NAMESPACE = "com.galnovex.bpm.engine.mapper.UserMapper";

	private SqlSessionFactory sqlSessionFactory;
	private CommandExecutor commandExecutor;

	public UserServiceImpl(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionFactory = sqlSessionFactory;
		// Runs from the constructor, so an overriding subclass method executes before that
		// subclass's own field initializers.
		initMappingResource();
	}
	
	
	protected synchronized void initMappingResource(){
	}
	
	@Override
	public UserEntity getUserById(String id){
		BpmUserQueryImpl cmd = new BpmUserQueryImpl();
		cmd.id(id);
		cmd.setCommandExecutor(commandExecutor);
		return (UserEntity)cmd.singleResult();
	}
	
	@Override
	public UserEntity getUserByCode(String userCode){
		BpmUserQueryImpl cmd = new BpmUserQueryImpl();
		cmd.code(userCode);
		cmd.setCommandExecutor(commandExecutor);
		return (UserEntity)cmd.singleResult();
	}
	
	@Override
	public int saveUser(UserEntity user) {
		int result = 0;
		BpmSaveCmd<UserEntity> saveCmd = null;
		// Revision 0 means a new user: it is checked for uniqueness, inserted and linked to its
		// tenant; any other revision is only updated.
		boolean isSave = user.getRevision() == 0;
		if (isSave) {
			// A null code is rejected here because the uniqueness query and the clash check below
			// both use the code.
			if(user.getCode()==null){
				throw new BpmException("user code can not be null");
			}
			
			// Anonymous subclass swaps the list statement for selectUsersUnique, passing itself as
			// the parameter with the page's row bounds, and takes the session factory from the
			// command context rather than the field.
			BpmUserQueryImpl bpmUserQueryImpl = new BpmUserQueryImpl(){
				private static final long serialVersionUID = 1L;
				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public List<User> executeList(CommandContext commandContext, Page page) {
					return commandContext
							.getProcessEngineConfiguration()
							.getSqlSessionFactory()
							.openSession()
							.selectList("selectUsersUnique", this, getRowBounds(page));
				}

			};
			bpmUserQueryImpl.setCode(user.getCode());
			bpmUserQueryImpl.setPhone(user.getPhone());
			bpmUserQueryImpl.setTenantId(user.getTenantId());
			bpmUserQueryImpl.setCommandExecutor(commandExecutor);
			// Uses the query's own first-result and max-results values, since the caller supplies
			// no paging.
			List<User> list = bpmUserQueryImpl.listPage(bpmUserQueryImpl.getFirstResult(), bpmUserQueryImpl.getMaxResults());
			if(list!=null&&list.size()>0){
				// All rows are checked for a code clash before any row is checked for a phone
				// clash, so a user clashing on both reports the code.
				for(User user2:list){
					if(user.getCode().equals(user2.getCode())){
						throw new BpmException("用户编码[" + user.getCode() + "]已经存在");
					}
				}	
				for(User user2:list){
					// A null phone skips the phone check entirely.
					if(user.getPhone()!=null&&user.getPhone().equals(user2.getPhone())){
						throw new BpmException("用户手机号[" + user.getPhone() + "]已经存在");
					}
				}	
			}
			saveCmd = new BpmSaveCmd<UserEntity>(user, "extbpminsertUser");
			saveCmd.setNamespace(UserServiceImpl.NAMESPACE);
		} else {
			saveCmd = new BpmSaveCmd<UserEntity>(user, "extbpmupdateUser");
			saveCmd.setNamespace(UserServiceImpl.NAMESPACE);
		}
		result = commandExecutor.execute(saveCmd);
		// The tenant link is made only after a successful insert; an update or a result of 0 skips
		// it.
		if (isSave && result > 0) {
			// TenantServiceImpl is built on this service's executor, so the link insert runs as a
			// separate command after the user insert.
			TenantService tenantService = new TenantServiceImpl(commandExecutor);
			TenantLink link = new TenantLinkEntity();
			link.setEnable(true);
			link.setTenantId(user.getTenantId());
			link.setTargetId(user.getId());
			link.setType(TenantLinkTypeEnum.user.toString());
			int linkRows = tenantService.insertLink(link);
			// A failed link insert is only logged; the user stays inserted and the user row count
			// is still returned.
			if (linkRows <= 0) {
				LoggerFactory.getLogger(getClass()).error("After create user, create tenant-user-link error.");
			}
		}
		return result;
	}

	@Override
	public int updateUser(UserEntity user) {
		// Delegates to saveUser, so a user with revision 0 passed here is inserted and goes
		// through the uniqueness check.
		return saveUser(user);
	}

	public CommandExecutor getCommandExecutor() {
		return commandExecutor;
	}

	public void setCommandExecutor(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}
	
	@Override
	public int deleteUser(UserEntity user) {
		BpmDeleteCmd<TenantData> cmd = new BpmDeleteCmd<TenantData>(user, "extbpmdeleteUser");
		int result = commandExecutor.execute(cmd);
		UserLinkQueryParam linkQueryParam = new UserLinkQueryParam();
		// Links are looked up by the user's id after the user row delete has run.
		linkQueryParam.userId(user.getId());
		List<? extends UserLink> userLinks = this.query(linkQueryParam);
		if(userLinks!=null&&userLinks.size()>0){
			// Only the first link is passed on, as the parameter object for the delete-by-user-id
			// statement.
			UserLink userLink=userLinks.get(0);
			deleteUserLinksByUserId(userLink);
		}
		return result;
	}

	@Override
	public List<? extends User> getUsers(UserQueryParam userQueryParam) {
		return this.query(userQueryParam);
	}
	@Override
	public long getUserCount(UserQueryParam userQueryParam) {
		return this.count(userQueryParam);
	}

	@Override
	public List<User> query(UserQueryParam userQueryParam) {
		BpmUserQueryImpl cmd = new BpmUserQueryImpl();
		// The executor is attached after the copy so this service's executor runs the query;
		// paging is read from the param.
		BeanUtils.copyProperties(cmd, userQueryParam);
		cmd.setCommandExecutor(commandExecutor);
		return cmd.listPage(userQueryParam.getFirstResult(), userQueryParam.getMaxResults());
	}
	
	@Override
	public long count(UserQueryParam userQueryParam){
		BpmUserQueryImpl bpmUserQueryImpl = new BpmUserQueryImpl();
		BeanUtils.copyProperties(bpmUserQueryImpl, userQueryParam);
		bpmUserQueryImpl.setCommandExecutor(commandExecutor);
		return bpmUserQueryImpl.count();
	}
	
	public List<? extends User> getUsersByUserGroupIds(final UserQueryParam queryParam, final String... groupIds) {
		if (groupIds == null || groupIds.length == 0) {
			throw new IllegalArgumentException("'groupIds'不能为空");
		}
		final Map<String, Object> param = new HashMap<String, Object>(2);
		// Ids go under "targets" with the group link type; selectUsersByTargetsAndType also serves
		// the org and post lookups, which differ only in the type value.
		param.put("targets", groupIds);
		param.put("type", UserLinkQueryParam.TYPE_USERGROUP);

		return this.commandExecutor.execute(new Command<List<? extends User>>() {
			@Override
			public List<? extends User> execute(CommandContext commandContext) {
				return sqlSessionFactory.openSession().selectList("selectUsersByTargetsAndType", param);
			}
		});
	}
	
	@Override
	public List<? extends User> getUsersByUserGroupIds(final String... groupIds) {
		if (groupIds == null || groupIds.length == 0) {
			throw new IllegalArgumentException("'groupIds'不能为空");
		}
		final Map<String, Object> param = new HashMap<String, Object>(2);
		param.put("targets", groupIds);
		param.put("type", UserLinkQueryParam.TYPE_USERGROUP);

		return this.commandExecutor.execute(new Command<List<? extends User>>() {
			@Override
			public List<? extends User> execute(CommandContext commandContext) {
				return sqlSessionFactory.openSession().selectList("selectUsersByTargetsAndType", param);
			}
		});
	}

	@Override
	public List<? extends User> getUsersByUserOrgIds(final String... orgIds) {
		if (orgIds == null || orgIds.length == 0) {
			throw new IllegalArgumentException("'orgIds'不能为空");
		}
		final Map<String, Object> param = new HashMap<String, Object>(2);
		param.put("targets", orgIds);
		param.put("type", UserLinkQueryParam.TYPE_ORG);

		return this.commandExecutor.execute(new Command<List<? extends User>>() {
			@Override
			public List<? extends User> execute(CommandContext commandContext) {
				return sqlSessionFactory.openSession().selectList("selectUsersByTargetsAndType", param);
			}
		});
	}

	@Override
	public List<? extends User> getMgrUsersByOrgId(final String orgId) {
		// Whitespace-only ids are rejected as well as null and empty ones.
		if (orgId == null || "".equals(orgId.trim())) {
			throw new IllegalArgumentException("'orgId'不能为空");
		}
		final Map<String, Object> param = new HashMap<String, Object>(2);
		// The single org id goes under "target" with the org-manager type.
		param.put("target", orgId);
		param.put("type", UserLinkQueryParam.TYPE_ORG_MGR);

		return this.commandExecutor.execute(new Command<List<? extends User>>() {
			@Override
			public List<? extends User> execute(CommandContext commandContext) {
				return sqlSessionFactory.openSession().selectList("selectUsersByTargetsAndType", param);
			}
		});
	}

	@Override
	public List<? extends User> getUsersByPosts(final String... postIds) {
		if (postIds == null || postIds.length == 0) {
			throw new IllegalArgumentException("'postIds'不能为空");
		}
		final Map<String, Object> param = new HashMap<String, Object>(2);
		param.put("targets", postIds);
		param.put("type", UserLinkQueryParam.TYPE_POST);

		return this.commandExecutor.execute(new Command<List<? extends User>>() {
			@Override
			public List<? extends User> execute(CommandContext commandContext) {
				return sqlSessionFactory.openSession().selectList("selectUsersByTargetsAndType", param);
			}
		});
	}

	@Override
	public List<? extends User> getMgrUsersByUserId(final String userId) {
		if (userId == null || "".equals(userId.trim())) {
			throw new IllegalArgumentException("'userId'不能为空");
		}
		final Map<String, Object> param = new HashMap<String, Object>(2);
		// Passes the user id with the org-manager type to selectUsersByUserId.
		param.put("userId", userId);
		param.put("type", UserLinkQueryParam.TYPE_ORG_MGR);

		return this.commandExecutor.execute(new Command<List<? extends User>>() {
			@Override
			public List<? extends User> execute(CommandContext commandContext) {
				return sqlSessionFactory.openSession().selectList("selectUsersByUserId", param);
			}
		});
	}

	@Override
	public int insertUsers(List<UserEntity> users) {
		if(users==null||users.size()==0){
			return 0;
		}
		BpmBatchSaveCmd batchSaveCmd = new BpmBatchSaveCmd(users,"extbpminsertUsers");
		return commandExecutor.execute(batchSaveCmd);
	}

	@Override
	public int save(UserLink userLink) {
		int result = -1;
		// Only UserLinkEntity instances are written and any other UserLink returns -1; revision 0
		// inserts, any other value updates.
		if (userLink instanceof UserLinkEntity) {
			BpmSaveCmd<TenantData> cmd = null;
			if (userLink.getRevision() == 0) {
				cmd = new BpmSaveCmd<TenantData>((UserLinkEntity) userLink, "extbpminsertUserGroupLink");
				result = commandExecutor.execute(cmd);
			} else {
				cmd = new BpmSaveCmd<TenantData>((UserLinkEntity) userLink, "extbpmupdateUserGroupLink");
				result = commandExecutor.execute(cmd);
			}
		}
		return result;
	}

	@Override
	public int delete(UserLink userLink) {
		int result = -1;
		// Links that are not TenantData are not deleted and give -1.
		if (userLink instanceof TenantData) {
			BpmDeleteCmd<TenantData> cmd = new BpmDeleteCmd<TenantData>((TenantData) userLink, "extbpmdeleteUserGroupLink");
			result = commandExecutor.execute(cmd);
		}
		return result;
	}
	@Override
	public void deleteUserLinksByUserId(UserLink userLink){
		// The link serves as the parameter for the delete-by-user-id statement; links that are not
		// TenantData cause nothing to run.
		if (userLink instanceof TenantData) {
			BpmDeleteCmd<TenantData> cmd = new BpmDeleteCmd<TenantData>((TenantData) userLink, "extbpmdeleteUserLinkByUserId");
			commandExecutor.execute(cmd);
		}
	}

	@Override
	public List<? extends UserLink> query(UserLinkQueryParam queryParam) {
		BpmUserLinkQueryImpl bpmQueryImpl = new BpmUserLinkQueryImpl();
		BeanUtils.copyProperties(bpmQueryImpl, queryParam);
		bpmQueryImpl.setCommandExecutor(commandExecutor);
		// Same copy-then-attach order as the user query, with paging taken from the param.
		return bpmQueryImpl.listPage(queryParam.getFirstResult(), queryParam.getMaxResults());
	}

	@Override
	public long count(UserLinkQueryParam queryParam) {
		BpmUserLinkQueryImpl bpmQueryImpl = new BpmUserLinkQueryImpl();
		BeanUtils.copyProperties(bpmQueryImpl, queryParam);
		bpmQueryImpl.setCommandExecutor(commandExecutor);
		return bpmQueryImpl.count();
	}

	@Override
	public UserLink getUserLinkById(String id) {
		BpmUserLinkQueryImpl cmd = new BpmUserLinkQueryImpl();
		cmd.id(id);
		cmd.setCommandExecutor(commandExecutor);
		return cmd.singleResult();
	}

	@Override
	public int insertUserLinks(List<UserLinkEntity> userLinks) {
		// Null or empty list returns 0 without running a command.
		if(userLinks==null||userLinks.size()==0){
			return 0;
		}
		BpmBatchSaveCmd batchSaveCmd = new BpmBatchSaveCmd(userLinks, "extbpminsertUserLinks");
		return commandExecutor.execute(batchSaveCmd);
	}

	@Override
	public List<? extends User> getUseAndOrgById(final String userId) {
		if (userId == null || "".equals(userId.trim())) {
			throw new IllegalArgumentException("'userId'不能为空");
		}
		final Map<String, Object> param = new HashMap<String, Object>(2);
		// Only the user id is passed; unlike the other relation lookups, no link type is set.
		param.put("userId", userId);
		return this.commandExecutor.execute(new Command<List<? extends User>>() {
			@Override
			public List<? extends User> execute(CommandContext commandContext) {
				return sqlSessionFactory.openSession().selectList("selectUsersAndDeptByUserId", param);
			}
		});
	}

	@Override
	public com.galnovex.bpm.core.user.entity.UserEntity findUserById(String id) {
		// 从库中读出的用户都是 core.user.entity.UserEntity
		return (com.galnovex.bpm.core.user.entity.UserEntity) getUserById(id);
	}

	@Override
	public int sqlserverBatchSaveUser(List<com.galnovex.bpm.core.user.entity.UserEntity> users) {
		// The SQL Server and Oracle variants share one helper, so inserts take the same path on
		// either database.
		return batchSaveUsers(users);
	}

	@Override
	public int oracleBatchSaveUser(List<com.galnovex.bpm.core.user.entity.UserEntity> users) {
		return batchSaveUsers(users);
	}

	@Override
	public int sqlserverBatchUpdateUser(List<com.galnovex.bpm.core.user.entity.UserEntity> users) {
		// Both update variants share batchUpdateUsers.
		return batchUpdateUsers(users);
	}

	@Override
	public int oracleBatchUpdateUser(List<com.galnovex.bpm.core.user.entity.UserEntity> users) {
		return batchUpdateUsers(users);
	}

	private int batchSaveUsers(List<? extends UserEntity> users) {
		// Null or empty returns 0; otherwise all users go to one batch insert with
		// extbpminsertUsers, the same statement insertUsers uses.
		if (users == null || users.size() == 0) {
			return 0;
		}
		return commandExecutor.execute(new BpmBatchSaveCmd(users, "extbpminsertUsers"));
	}

	/**
	 * 在一个命令（事务）中逐个修改用户, 返回修改的行数
	 */
	private int batchUpdateUsers(final List<? extends UserEntity> users) {
		if (users == null || users.size() == 0) {
			return 0;
		}
		// Each BpmSaveCmd is executed directly with the outer command context rather than through
		// the executor, so all the updates run within this one command.
		return this.commandExecutor.execute(new Command<Integer>() {
			@Override
			public Integer execute(CommandContext commandContext) {
				int result = 0;
				for (UserEntity user : users) {
					BpmSaveCmd<UserEntity> saveCmd = new BpmSaveCmd<UserEntity>(user, "extbpmupdateUser");
					saveCmd.setNamespace(UserServiceImpl.NAMESPACE);
					// Row counts add up across users: three users that each update one row return
					// 3.
					result += saveCmd.execute(commandContext);
				}
				return result;
			}
		});
	}
}
