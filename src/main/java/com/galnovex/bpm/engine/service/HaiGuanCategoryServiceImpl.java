/*
 * A Spring service that finds the process categories a user is authorized for, and lists role info
 * and application departments. It does this by running named MyBatis statements from
 * HaiGuanCategory.xml inside Activiti command-executor commands. initMappingResource registers
 * that XML only when its category statement is not yet known. findAuthorizedCategoriesByUserId
 * takes role keys either from a role query, when HGHelper.useHGTempData is true, or from the
 * caller's roleValues, and passes them as roleValues to selectCategoryList. With no role keys it
 * returns an empty list. Each query opens a new SqlSession from the shared factory.
 */
package com.galnovex.bpm.engine.service;

import cn.gov.customs.casp.sdk.h4a.passport.IAccreditBeanReader;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.category.Category;
import com.galnovex.bpm.core.dao.BaseDao;
import com.galnovex.bpm.core.impl.CategoryLinkQueryParam;
import com.galnovex.bpm.core.impl.CategoryServiceImpl;
import com.galnovex.bpm.engine.query.BpmQueryCategory;
import com.galnovex.bpm.engine.query.RoleListQuery;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.filter.role.entity.HGAppDept;
import com.galnovex.bpm.filter.role.entity.HGRoleInfo;
import com.galnovex.bpm.helper.HGAccreditBeanReaderHelper;
import com.galnovex.bpm.helper.HGHelper;
import com.galnovex.bpm.service.util.ListQueryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class HaiGuanCategoryServiceImpl extends CategoryServiceImpl implements IHaiGuanCategoryService {

	public HaiGuanCategoryServiceImpl(SqlSessionFactory sqlSessionFactory) {
		super(sqlSessionFactory);
	}

	protected Logger logger = Logger.getLogger(this.getClass());
	protected IAccreditBeanReader abReader = new HGAccreditBeanReaderHelper();

	@Override
	protected void initMappingResource() {
		// Base mappings load first. The hasStatement check keeps the XML from being added twice,
		// which would make MyBatis reject the duplicate statement ids.
		super.initMappingResource();

		if (!this.getSqlSessionFactory().getConfiguration()
				.hasStatement("com.galnovex.bpm.engine.mapper.HaiGuanCategoryMapper.selectCategoryList")) {
			BaseDao baseDao = new BaseDao(this.getSqlSessionFactory());
			baseDao.addClassResource("com/galnovex/bpm/engine/service/HaiGuanCategory.xml");
		}
	}

	@Override
	public List<? extends Category> findAuthorizedCategoriesByUserId(String userId, String[] roleValues,
			final String viewValue, Map<String, String> params) {
		List<Category> categorys = null;
		// In this branch the caller's roleValues and viewValue are ignored. Roles are looked up
		// for userId by user GUID under the fixed view BASE_VIEW, including every delegation and
		// role category.
		if (HGHelper.useHGTempData()) {
			// 使用查询功能
			RoleListQuery role_query = (RoleListQuery) ListQueryUtil.getQuery(QueryKey.roleQuery);

			String viewValue2 = "BASE_VIEW";

			BpmQueryCategory.HGAccreditCategory viewCategory = BpmQueryCategory.HGAccreditCategory.Guid;
			BpmQueryCategory.HGUserCategory userCategory = BpmQueryCategory.HGUserCategory.UserGuid;
			BpmQueryCategory.HGDelegationCategory delegationCategory = BpmQueryCategory.HGDelegationCategory.All;
			BpmQueryCategory.HGRoleCategory roleCategory = BpmQueryCategory.HGRoleCategory.All;
			String extAttrs = "";
			role_query.setQueryType("getRolesInUser");
			role_query.rolesInUser_setViewValue(viewValue2).rolesInUser_setViewValueCategory(viewCategory);
			role_query.rolesInUser_setUserValue(userId).rolesInUser_setUserValueCategory(userCategory);
			role_query.rolesInUser_setDelegationCategory(delegationCategory);
			role_query.rolesInUser_setRoleCategory(roleCategory);
			role_query.rolesInUser_setExtAttrs(extAttrs);
			// Each object in the result's content array contributes its pk text as a role value.
			ObjectNode role_result = role_query.loadDatas(null, null);
			if (role_result != null) {
				JsonNode jn = role_result.get("content");
				if (jn instanceof ArrayNode && ((ArrayNode) jn).size() > 0) {
					ArrayNode arrays = (ArrayNode) jn;
					int size = arrays.size();
					List<String> temp = new ArrayList<String>(size);
					for (int i = 0; i < size; i++) {
						JsonNode n = arrays.get(i);
						if (n instanceof ObjectNode) {
							ObjectNode on = (ObjectNode) n;
							temp.add(on.get("pk").asText());
						}
					}
					// With no role keys collected, categorys stays null and becomes an empty list
					// below.
					if (temp.size() > 0) {
						final Map<String, Object> param = new HashMap<String, Object>(2, 1f);
						param.put("roleValues", temp.toArray(new String[0]));
						// param is final so the anonymous command can capture it. The statement
						// runs when the executor invokes the command.
						categorys = this.getCommandExecutor().execute(new Command<List<Category>>() {
							@Override
							public List<Category> execute(CommandContext commandContext) {
								SqlSession session = HaiGuanCategoryServiceImpl.this.getSqlSessionFactory()
										.openSession();
								return session
										.selectList("com.galnovex.bpm.engine.mapper.HaiGuanCategoryMapper.selectCategoryList", param);
							}
						});
					}
				}
			}
		} else {
			// A null or empty roleValues array skips the query and yields an empty list.
			int len = roleValues != null ? roleValues.length : 0;
			if (len > 0) {
				final Map<String, Object> param = new HashMap<String, Object>(2, 1f);
				param.put("roleValues", roleValues);
				categorys = this.getCommandExecutor().execute(new Command<List<Category>>() {
					@Override
					public List<Category> execute(CommandContext commandContext) {
						SqlSession session = HaiGuanCategoryServiceImpl.this.getSqlSessionFactory().openSession();
						return session
								.selectList("com.galnovex.bpm.engine.mapper.HaiGuanCategoryMapper.selectCategoryList", param);
					}
				});
			}

		}
		// Callers never receive null.
		if (categorys == null) {
			categorys = new ArrayList<Category>(0);
		}
		return categorys;
	}

	/**
	 * Passes no view value, and the parameter object's others map becomes params.
	 */
	public List<? extends Category> findAuthorizedCategoriesByUserId(CategoryLinkQueryParam categoryLinkQueryParam) {
		return findAuthorizedCategoriesByUserId(categoryLinkQueryParam.getUserId(), categoryLinkQueryParam.getRoleIds(), null,
				categoryLinkQueryParam.getOthers());
	}

	public boolean isAuthorized(CategoryLinkQueryParam categoryLinkQueryParam) {
		return false;
	}

	protected boolean isBlank(String str) {
		// Only null and the empty string count as blank; whitespace does not.
		if (str == null || str.equals(""))
			return true;
		return false;
	}

	@Override
	public List<HGRoleInfo> hgRoleFilterInfo(final HGRoleInfo roleInfo) {
		// roleInfo itself is the statement parameter, so its fields drive the selectHGRoleInfoList
		// filter.
		return this.getCommandExecutor().execute(new Command<List<HGRoleInfo>>() {
			@Override
			public List<HGRoleInfo> execute(CommandContext commandContext) {
				SqlSession session = HaiGuanCategoryServiceImpl.this.getSqlSessionFactory().openSession();
				return session.selectList("com.galnovex.bpm.engine.mapper.HaiGuanCategoryMapper.selectHGRoleInfoList",
						roleInfo);
			}
		});
	}

	@Override
	public List<HGAppDept> hgAppDeptList(final HGAppDept hGAppDept) {
		// hGAppDept is passed whole as the parameter of selectHGAppDeptList.
		return this.getCommandExecutor().execute(new Command<List<HGAppDept>>() {
			@Override
			public List<HGAppDept> execute(CommandContext commandContext) {
				SqlSession session = HaiGuanCategoryServiceImpl.this.getSqlSessionFactory().openSession();
				return session.selectList("com.galnovex.bpm.engine.mapper.HaiGuanCategoryMapper.selectHGAppDeptList",
						hGAppDept);
			}
		});
	}
}
