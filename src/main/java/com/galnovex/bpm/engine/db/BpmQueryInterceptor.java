/*
 * Rewrites Activiti list and count statements run through the MyBatis Executor so that extra
 * parameters put on a query object become extra WHERE conditions. A static table maps each short
 * statement id to the parameter keys it accepts and the SQL template for each key. intercept looks
 * up the table and expands every non-empty value into bound placeholders. It then splices the
 * joined conditions into the top-level WHERE that whereAndEnd finds, inserts the new parameter
 * mappings ahead of those for ORDER BY or LIMIT, and runs the query itself with a fresh cache key.
 * Statements not in the table, and queries without such parameters, run unchanged.
 */
package com.galnovex.bpm.engine.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.impl.db.ListQueryParameterObject;
import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * 引擎查询的扩展条件：Bpm*QueryImpl用addParam放入queryParams的条件，加到Activiti查询语句（列表、计数）的顶层WHERE上，
 * 与Activiti自己的条件、排序、分页一起生效。条件值作为绑定参数传入。
 */
@Intercepts(@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class,
		RowBounds.class, ResultHandler.class }))
public class BpmQueryInterceptor implements Interceptor {

	/** 查询结果(RES)的流程定义属于这些分类 */
	private static final String PROCDEF_CATEGORY = "RES.PROC_DEF_ID_ in (select BPM_PD.ID_ from ${prefix}ACT_RE_PROCDEF BPM_PD where BPM_PD.CATEGORY_ in ({}))";

	/** 流程定义的分类(BPM_CATEGORY)属于这些应用 */
	private static final String CATEGORY_APPLICATION = "RES.CATEGORY_ in (select BPM_C.ID_ from BPM_CATEGORY BPM_C where BPM_C.APPLICATION_ in ({}))";

	/** Activiti语句id → (条件名 → 条件SQL，{}处绑定条件值，集合展开为各个值) */
	private static final Map<String, Map<String, String>> CONDITIONS = new HashMap<String, Map<String, String>>();

	static {
		// Each call registers one set of allowed keys for a group of statements, usually the list
		// statement and its count statement, so the count stays consistent with the list.
		// applicationIds and applicationId share one template, so a single value and a collection
		// behave alike.
		conditions(new String[] { "selectProcessDefinitionsByQueryCriteria", "selectProcessDefinitionCountByQueryCriteria" },
				"categoryIds", "RES.CATEGORY_ in ({})",
				"deploymentIds", "RES.DEPLOYMENT_ID_ in ({})",
				"processDefinitionIds", "RES.ID_ in ({})",
				"keyWord", "(RES.KEY_ like {} or RES.NAME_ like {})",
				"applicationIds", CATEGORY_APPLICATION,
				"applicationId", CATEGORY_APPLICATION);
		conditions(new String[] { "selectDeploymentsByQueryCriteria", "selectDeploymentCountByQueryCriteria",
				"selectModelsByQueryCriteria", "selectModelCountByQueryCriteria" },
				"categoryIds", "RES.CATEGORY_ in ({})");
		conditions(new String[] { "selectExecutionsByQueryCriteria", "selectExecutionCountByQueryCriteria",
				"selectProcessInstanceByQueryCriteria", "selectProcessInstanceCountByQueryCriteria",
				"selectProcessInstanceWithVariablesByQueryCriteria",
				"selectHistoricActivityInstancesByQueryCriteria", "selectHistoricActivityInstanceCountByQueryCriteria" },
				"categoryIds", PROCDEF_CATEGORY);
		conditions(new String[] { "selectTaskByQueryCriteria", "selectTaskCountByQueryCriteria",
				"selectTaskWithVariablesByQueryCriteria" },
				"categoryIds", PROCDEF_CATEGORY,
				"taskAssignees", "RES.ASSIGNEE_ in ({})",
				"taskIds", "RES.ID_ in ({})");
		conditions(new String[] { "selectHistoricTaskInstancesByQueryCriteria", "selectHistoricTaskInstanceCountByQueryCriteria",
				"selectHistoricTaskInstancesWithVariablesByQueryCriteria" },
				"categoryIds", PROCDEF_CATEGORY,
				"taskAssignees", "RES.ASSIGNEE_ in ({})",
				"taskDefinitionKeys", "RES.TASK_DEF_KEY_ in ({})");
		conditions(new String[] { "selectJobByQueryCriteria", "selectJobCountByQueryCriteria" },
				"categoryIds", PROCDEF_CATEGORY,
				"deploymentIds", "RES.PROC_DEF_ID_ in (select BPM_PD.ID_ from ${prefix}ACT_RE_PROCDEF BPM_PD where BPM_PD.DEPLOYMENT_ID_ in ({}))");
		conditions(new String[] { "selectHistoricProcessInstancesByQueryCriteria", "selectHistoricProcessInstanceCountByQueryCriteria",
				"selectHistoricProcessInstancesWithVariablesByQueryCriteria" },
				"categoryIds", PROCDEF_CATEGORY,
				"startedBys", "RES.START_USER_ID_ in ({})");
	}

	// keyAndSql is read as alternating key and template pairs. An odd number of arguments fails
	// with an index error when the class loads.
	private static void conditions(String[] statements, String... keyAndSql) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyAndSql.length; i += 2) {
			map.put(keyAndSql[i], keyAndSql[i + 1]);
		}
		// All statements in the group share the same map instance. A later call that registers the
		// same statement id replaces its entry completely and does not merge the keys.
		for (String statement : statements) {
			CONDITIONS.put(statement, map);
		}
	}

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		Object[] args = invocation.getArgs();
		MappedStatement ms = (MappedStatement) args[0];
		Object parameter = args[1];
		// Only the part after the last dot is used. For example, "a.b.selectTaskByQueryCriteria"
		// looks up "selectTaskByQueryCriteria", whatever the mapper namespace is.
		Map<String, String> conditions = CONDITIONS.get(ms.getId().substring(ms.getId().lastIndexOf('.') + 1));
		// Other parameter types carry no queryParams, so they pass through untouched.
		if (conditions == null || !(parameter instanceof ListQueryParameterObject)) {
			return invocation.proceed();
		}
		Map<String, Object> queryParams = ((ListQueryParameterObject) parameter).getQueryParams();
		if (queryParams == null || queryParams.isEmpty()) {
			return invocation.proceed();
		}
		// The BoundSql is built once here, edited in place, and then handed straight to the
		// executor.
		BoundSql boundSql = ms.getBoundSql(parameter);
		List<ParameterMapping> added = new ArrayList<ParameterMapping>();
		// ${prefix} in the templates is replaced with the configuration variable "prefix", or with
		// nothing when it is not set, to match the prefix of the Activiti tables.
		String prefix = ms.getConfiguration().getVariables().getProperty("prefix", "");
		StringBuilder where = new StringBuilder();
		for (Map.Entry<String, Object> param : queryParams.entrySet()) {
			// A collection is used as it is. A null or "" value counts as no values. Any other
			// single value becomes a one-element list.
			Collection<?> values = param.getValue() instanceof Collection ? (Collection<?>) param.getValue()
					: param.getValue() == null || "".equals(param.getValue()) ? Collections.emptyList()
							: Collections.singletonList(param.getValue());
			// A parameter with no values adds no condition, so an empty set never produces "in ()"
			// and does not restrict the result.
			if (values.isEmpty()) {
				continue;
			}
			String condition = conditions.get(param.getKey());
			// A non-empty key that the statement does not accept fails the query instead of being
			// ignored.
			if (condition == null) {
				throw new ActivitiException("查询条件" + param.getKey() + "不适用于" + ms.getId());
			}
			// Splitting with limit -1 keeps a trailing empty part, so the number of parts is one
			// more than the number of {} markers. For example, the keyWord template gives 3 parts,
			// so its value is bound twice.
			String[] parts = condition.replace("${prefix}", prefix).split("\\{\\}", -1);
			where.append(where.length() == 0 ? "" : " and ").append(parts[0]);
			// Each {} receives every value as its own placeholder. For example, categoryIds {a, b}
			// becomes "RES.CATEGORY_ in (?, ?)" bound as _bpmq0 and _bpmq1.
			for (int p = 1; p < parts.length; p++) {
				int i = 0;
				for (Object value : values) {
					// added.size() numbers the parameter names across all keys and markers, so no
					// name repeats within the statement.
					String name = "_bpmq" + added.size();
					boundSql.setAdditionalParameter(name, value);
					added.add(new ParameterMapping.Builder(ms.getConfiguration(), name, value.getClass()).build());
					where.append(i++ == 0 ? "?" : ", ?");
				}
				where.append(parts[p]);
			}
		}
		// This happens when every parameter had only empty values.
		if (where.length() == 0) {
			return invocation.proceed();
		}
		// 条件加到语句顶层（括号、字符串之外）的WHERE上，在ORDER BY / LIMIT之前；原有的WHERE条件加括号
		String sql = boundSql.getSql();
		// The returned pair is the position just after the top-level WHERE keyword (or -1) and the
		// start of the top-level ORDER BY or LIMIT (or the SQL length).
		int[] whereAndEnd = whereAndEnd(sql);
		String tail = sql.substring(whereAndEnd[1]);
		// Without a WHERE clause one is inserted. With one, the existing conditions are wrapped in
		// parentheses so that an OR inside them cannot bind to the new conditions. For example,
		// "where A or B order by X" becomes "where (A or B) and C order by X".
		String head = whereAndEnd[0] < 0 ? sql.substring(0, whereAndEnd[1]) + " where "
				: sql.substring(0, whereAndEnd[0]) + " (" + sql.substring(whereAndEnd[0], whereAndEnd[1]) + ") and ";
		// 条件的参数放在ORDER BY / LIMIT的参数之前
		List<ParameterMapping> mappings = new ArrayList<ParameterMapping>(boundSql.getParameterMappings());
		// The number of '?' in the tail is the number of trailing mappings that belong to ORDER BY
		// or LIMIT. For example, a tail "LIMIT ? OFFSET ?" puts the new mappings at size - 2.
		mappings.addAll(mappings.size() - (tail.length() - tail.replace("?", "").length()), added);
		// BoundSql has no setters for its SQL or its mappings, so they are replaced through
		// MyBatis reflection.
		MetaObject metaBoundSql = SystemMetaObject.forObject(boundSql);
		metaBoundSql.setValue("sql", head + where + " " + tail);
		metaBoundSql.setValue("parameterMappings", mappings);
		Executor executor = (Executor) invocation.getTarget();
		RowBounds rowBounds = (RowBounds) args[2];
		// The key is built from the rewritten SQL and its parameters, so a result cached for the
		// unrestricted statement is not reused.
		CacheKey cacheKey = executor.createCacheKey(ms, parameter, rowBounds, boundSql);
		// This calls the six-argument query directly instead of proceed, because the four-argument
		// path would build a new BoundSql from the MappedStatement and drop the rewrite.
		return executor.query(ms, parameter, rowBounds, (ResultHandler) args[3], cacheKey, boundSql);
	}

	/**
	 * 语句顶层（括号、字符串之外）WHERE之后的位置（没有时为-1），及顶层ORDER BY / LIMIT的位置（没有时为语句长度）
	 */
	static int[] whereAndEnd(String sql) {
		// Tracks parenthesis depth so that keywords inside subqueries, such as the templates' own
		// WHERE, are ignored.
		int depth = 0;
		int where = -1;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// A quoted literal is skipped by jumping to its closing quote. A doubled quote is
			// simply read as two adjacent literals.
			if (c == '\'') {
				i = sql.indexOf('\'', i + 1);
				// An unterminated quote stops the scan, and the result falls through to the end of
				// the SQL.
				if (i < 0) {
					break;
				}
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (depth == 0 && (i == 0 || !isWordChar(sql.charAt(i - 1)))) {
				// If more than one top-level WHERE occurs, the last one seen before ORDER or LIMIT
				// is used.
				if (isWord(sql, i, "where")) {
					where = i + "where".length();
				} else if (isWord(sql, i, "order") || isWord(sql, i, "limit")) {
					// The first top-level ORDER or LIMIT ends the condition area, and scanning
					// stops there.
					return new int[] { where, i };
				}
			}
		}
		return new int[] { where, sql.length() };
	}

	// Matches case-insensitively and requires that no word character follows, so "orders" is not
	// "order".
	private static boolean isWord(String sql, int i, String word) {
		return sql.regionMatches(true, i, word, 0, word.length())
				&& (i + word.length() == sql.length() || !isWordChar(sql.charAt(i + word.length())));
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	// The target is wrapped so that intercept runs around each Executor.query matching the
	// signature above.
	@Override
	public Object plugin(Object target) {
		return Plugin.wrap(target, this);
	}

	// No properties are read.
	@Override
	public void setProperties(Properties properties) {
	}

}
