/*
 * Runs the department table's insert, update, delete, lookup and count statements by statement
 * name through MyBatis. Each public method passes a lambda to execute, which wraps it in a new
 * engine command, so each statement runs with the session of its own command. Tenant-scoped
 * lookups share one parameter map built by params; the paged listing adds its offset and size to
 * that same map.
 */
package uap.web.bpm.service;

import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.activiti.engine.impl.interceptor.Command;
import org.apache.ibatis.session.SqlSession;

import uap.web.bpm.entity.BpmIdDept;

/**
 * 部门服务（表 BPM_ID_DEPT, 语句见 com/galnovex/bpm/db/mapping/BpmIdDept.xml）. 语句在引擎的命令中执行, 使用引擎的事务.
 */
public class BpmIdDeptService {

	/** 在一个引擎命令中用它的 MyBatis 会话执行 */
	private <T> T execute(Function<SqlSession, T> call) {
		// The lambda only runs when the executor invokes the command, so the session it gets
		// belongs to that command's context; the class itself keeps no session between calls.
		Command<T> command = commandContext -> call.apply(commandContext.getDbSqlSession().getSqlSession());
		return BpmServiceUtils.getBpmEngineConfiguration().getCommandExecutor().execute(command);
	}

	/**
	 * Builds a fresh map holding tenantId plus one named value; for example params("t1", "code",
	 * "D01") gives {tenantId=t1, code=D01}. A null value is still put under its key.
	 */
	private static Map<String, Object> params(String tenantId, String key, Object value) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tenantId", tenantId);
		params.put(key, value);
		return params;
	}

	public int addBpmIdDept(BpmIdDept dept) {
		return execute(session -> session.insert("insertBpmIdDept", dept));
	}

	/**
	 * @return 修改的行数, 0 表示部门已被删除
	 */
	public int updateBpmIdDeptById(BpmIdDept dept) {
		return execute(session -> session.update("updateBpmIdDept", dept));
	}

	public int deleteBpmIdDeptById(String id) {
		return execute(session -> session.delete("deleteBpmIdDept", id));
	}

	public BpmIdDept selectById(String id) {
		return execute(session -> session.<BpmIdDept> selectOne("selectBpmIdDeptById", id));
	}

	/**
	 * 租户内名称为 name 的部门, 没有时为 null
	 */
	public BpmIdDept selectByName(String tenantId, String name) {
		return execute(session -> session.<BpmIdDept> selectOne("selectBpmIdDeptByName", params(tenantId, "name", name)));
	}

	/**
	 * 租户内编码为 code 的部门, 没有时为 null
	 */
	public BpmIdDept selectByCode(String tenantId, String code) {
		return execute(session -> session.<BpmIdDept> selectOne("selectBpmIdDeptByCode", params(tenantId, "code", code)));
	}

	/**
	 * 租户内名称含 name 的部门（name 为空时全部）, 从第 firstResult 个起最多 maxResults 个, 新建的在前
	 */
	public List<BpmIdDept> selectByNameLike(String tenantId, String name, int firstResult, int maxResults) {
		// The map from params is a mutable HashMap, so the paging keys are added to the very map
		// the statement receives.
		Map<String, Object> params = params(tenantId, "name", name);
		params.put("firstResult", firstResult);
		params.put("maxResults", maxResults);
		return execute(session -> session.<BpmIdDept> selectList("selectBpmIdDeptsByNameLike", params));
	}

	public int countByNameLike(String tenantId, String name) {
		// The count arrives from selectOne typed as Integer and is unboxed to int on return.
		return execute(session -> session.<Integer> selectOne("countBpmIdDeptsByNameLike", params(tenantId, "name", name)));
	}

	/**
	 * 租户内没有下级部门的部门
	 */
	public List<BpmIdDept> selectLeafDeptList(String tenantId) {
		// The tenant id alone is the statement's parameter here, with no map around it.
		return execute(session -> session.<BpmIdDept> selectList("selectBpmIdLeafDepts", tenantId));
	}

}
