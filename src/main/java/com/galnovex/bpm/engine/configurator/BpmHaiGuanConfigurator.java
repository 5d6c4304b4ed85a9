/*
 * Customizes a BpmEngineConfiguration in the engine's two configurator phases. In beforeInit it
 * installs the user participant adapter, optionally replaces the process-definition and
 * knowledge-base caches with remote ones driven by cache.properties, and sets the custom command
 * invoker. In configure it registers the category service and the named list queries. It then sets
 * the chief-admin role codes, the chief-admin view and app codes, and the general-admin view codes
 * from HGHelper.
 */
package com.galnovex.bpm.engine.configurator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.impl.CategoryServiceImpl;
import com.galnovex.bpm.engine.cache.CacheProperties;
import com.galnovex.bpm.engine.cache.CoherenceKnowledgeCache;
import com.galnovex.bpm.engine.cache.CoherenceProcessEntityCache;
import com.galnovex.bpm.engine.command.haiguan.HaiGuanCommandInvoker;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.engine.query.AppListQuery;
import com.galnovex.bpm.engine.query.IListQuery;
import com.galnovex.bpm.engine.query.OrgListQuery;
import com.galnovex.bpm.engine.query.RoleListQuery;
import com.galnovex.bpm.engine.query.UserListQuery;
import com.galnovex.bpm.engine.query.ViewAppListQuery;
import com.galnovex.bpm.engine.query.ViewListQuery;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.engine.service.HaiGuanCategoryServiceImpl;
import com.galnovex.bpm.helper.HGHelper;
import com.galnovex.bpm.participant.ParticipantService;
import com.galnovex.bpm.participantimpl.UserParticipantAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.activiti.engine.cfg.ProcessEngineConfigurator;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component("BpmCoherenceCacheConfigurator_UAP_HG")
public class BpmHaiGuanConfigurator implements ProcessEngineConfigurator{
	
	private static final Logger logger = LoggerFactory.getLogger(BpmHaiGuanConfigurator.class);

	@Autowired
	private Environment env;

	@Override
	public int getPriority() {
		// The engine orders its configurators by this value.
		return 101;
	}

	@Override
	public void beforeInit(ProcessEngineConfigurationImpl processEngineConfiguration) {
		setUserAdapter(processEngineConfiguration);
		setCache(processEngineConfiguration);
		processEngineConfiguration.setCommandInvoker(new HaiGuanCommandInvoker());
	}

	@Override
	public void configure(ProcessEngineConfigurationImpl processEngineConfiguration) {
		bindBpmServices(processEngineConfiguration);
		bindBpmRefServices(processEngineConfiguration);
		//海关项目定制 
		setChiefAdminRoleCodes(processEngineConfiguration);
		setChiefAdminViewAndAppCodes(processEngineConfiguration);
		setGeneralAdminViewCodes(processEngineConfiguration);
		
		
	}
	
	private void setCache(ProcessEngineConfigurationImpl processEngineConfiguration) {
		// Installs a new UserParticipantAdapter again, replacing the one beforeInit has just set.
		setUserAdapter(processEngineConfiguration);
		
		Properties properties = null ;
		String defaultDir = null;
		
		if(this.env != null){
			// With no Spring Environment, or with dir.server.conf unset, defaultDir stays null and
			// the bundled defaults are loaded.
			defaultDir = env.getProperty("dir.server.conf");
		}
		// 使用的文件路径从配置dir.server.conf读取
		try {
			// An IOException leaves properties null, which keeps the remote caches off below.
			properties = CacheProperties.getProperties(defaultDir);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}

		boolean isUse = false;
		if (properties != null) {
			// Boolean.valueOf is true only for "true" in any letter case. A missing key or a value
			// such as "yes" leaves the engine's own caches in place.
			isUse = Boolean.valueOf(properties.getProperty("coherence.use"));
		}
		if (isUse) {
			String url = properties.getProperty("coherence.configurl");
			if (url == null || "".equals(url.trim())) {
				// Thrown outside any catch, so a blank URL with coherence.use=true propagates out
				// of beforeInit.
				throw new IllegalArgumentException("'url' can not be null!");
			}
			// cache-name, lmodel and user may be absent; a null lmodel becomes JOIN in the cache
			// constructor. Both caches get the same name, so their entries share one named cache
			// and clear on either one removes both kinds.
			String cache_name = properties.getProperty("cache-name");
			String lmodel = properties.getProperty("lmodel");
			String user = properties.getProperty("user");

			// Each constructor reloads the client config from url and gets its own service. If the
			// second constructor fails, the first cache is already installed.
			try {
				// 配置流程定义实体缓存
				processEngineConfiguration.setProcessDefinitionCache(new CoherenceProcessEntityCache(url,cache_name, lmodel, user));
				//知识库缓存
				processEngineConfiguration.setKnowledgeBaseCache(new CoherenceKnowledgeCache(url,cache_name, lmodel, user));
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	private void setUserAdapter(ProcessEngineConfigurationImpl processEngineConfiguration) {
		// Casts without a type check, so the configuration must be a BpmEngineConfiguration or a
		// ClassCastException follows.
		BpmEngineConfiguration bpmEngineConfiguration = (BpmEngineConfiguration)processEngineConfiguration;
		ParticipantService participantService = bpmEngineConfiguration.getParticipantService();
		participantService.setUserAdapter(new UserParticipantAdapter());
	}

	private void bindBpmServices(ProcessEngineConfigurationImpl processEngineConfiguration){
		BpmEngineConfiguration bpmEngineConfiguration = (BpmEngineConfiguration)processEngineConfiguration;
		SqlSessionFactory sqlSessionFactory = bpmEngineConfiguration.getSqlSessionFactory();
		// Without a SqlSessionFactory no category service is set. The command executor is read
		// from the configuration here, so the service runs its work through the engine's executor.
		if(sqlSessionFactory != null){
			CategoryServiceImpl categoryService = new HaiGuanCategoryServiceImpl(sqlSessionFactory);
			categoryService.setCommandExecutor(processEngineConfiguration.getCommandExecutor());
			bpmEngineConfiguration.setCategoryService(categoryService);
		}
	}
	
	private void bindBpmRefServices(ProcessEngineConfigurationImpl processEngineConfiguration){
		if(processEngineConfiguration instanceof BpmEngineConfiguration){
			BpmEngineConfiguration bpmEngineConfiguration =(BpmEngineConfiguration)processEngineConfiguration;
			// Each put replaces any query already under that key. userGroupQuery reuses
			// OrgListQuery, the same class as orgQuery.
			bpmEngineConfiguration.getListQueries().put(QueryKey.viewQuery.name(), new ViewListQuery());
			bpmEngineConfiguration.getListQueries().put(QueryKey.appQuery.name(), new AppListQuery());
			bpmEngineConfiguration.getListQueries().put(QueryKey.viewAppQuery.name(), new ViewAppListQuery());
			bpmEngineConfiguration.getListQueries().put(QueryKey.orgQuery.name(), new OrgListQuery());
			bpmEngineConfiguration.getListQueries().put(QueryKey.roleQuery.name(), new RoleListQuery());
			bpmEngineConfiguration.getListQueries().put(QueryKey.userQuery.name(), new UserListQuery());
			bpmEngineConfiguration.getListQueries().put(QueryKey.userGroupQuery.name(), new OrgListQuery());
		}
	}
	
	/**
	 * 海关项目 总管理员角色传值
	 * @param processEngineConfiguration
	 */
	private void setChiefAdminRoleCodes(ProcessEngineConfigurationImpl processEngineConfiguration){
		if(processEngineConfiguration instanceof BpmEngineConfiguration){
			// Temp-data mode fixes a single code, "superadmin". Otherwise the configured string is
			// lowercased before it is split, so the stored codes are lowercase, and a blank
			// setting leaves the role codes unchanged.
			if(HGHelper.useHGTempData()){
				BpmEngineConfiguration bpmEngineConfiguration =(BpmEngineConfiguration)processEngineConfiguration;
				List<String> list = new ArrayList<String>(1);
				list.add("superadmin");
				bpmEngineConfiguration.setChiefAdminRoleCodes(list);
			}else{
				String roles = HGHelper.getChiefAdminRoleCodes();
				if(!HGHelper.isBlank(roles)) {
					String[] arrays = HGHelper.getArrayValues(roles.toLowerCase());
					BpmEngineConfiguration bpmEngineConfiguration =(BpmEngineConfiguration)processEngineConfiguration;
					bpmEngineConfiguration.setChiefAdminRoleCodes(Arrays.asList(arrays));
				}
			}
		}	
	}
	
	
	private void setChiefAdminViewAndAppCodes(ProcessEngineConfigurationImpl processEngineConfiguration){
		if(processEngineConfiguration instanceof BpmEngineConfiguration){
			// The map is passed through unchanged, with no null check.
			Map<String, String[]> map = HGHelper.getChiefAdminViewAndAppCodes();
			BpmEngineConfiguration bpmEngineConfiguration =(BpmEngineConfiguration)processEngineConfiguration;
			bpmEngineConfiguration.setChiefAdminViewAndAppCodes(map);
		}
	}
	
	private void setGeneralAdminViewCodes(ProcessEngineConfigurationImpl processEngineConfiguration){
		if(processEngineConfiguration instanceof BpmEngineConfiguration){
			BpmEngineConfiguration bpmEngineConfiguration =(BpmEngineConfiguration)processEngineConfiguration;
			
			String viewCodes = HGHelper.getGeneralAdminViewCodes();
			String[] vcs = HGHelper.getArrayValues(viewCodes);
			// When no general-admin codes are configured, all views are loaded and their distinct
			// view_code values are used instead.
			if (vcs == null || vcs.length == 0) {
				List<String> vc_temp = new ArrayList<String>(10);
				IListQuery viewQuery = new ViewListQuery();
				ObjectNode result = viewQuery.loadDatas(null, new HashMap<>(0));
				if (result != null) {
					JsonNode jn = result.get("content");
					if (jn instanceof ArrayNode) {
						ArrayNode arrays = (ArrayNode) jn;
						int s = arrays.size();
						for (int k = 0; k < s; k++) {
							JsonNode node = arrays.get(k);
							// Entries that are not objects or lack view_code are skipped. The
							// contains check keeps first-seen order and drops repeats, so codes A,
							// B, A give [A, B].
							if (node instanceof ObjectNode && node.get("view_code") != null) {
								String val = node.get("view_code").asText();
								if (!vc_temp.contains(val))
									vc_temp.add(val);
							}

						}
					}
					
				}
				// If the query returned null or no content array, this is an empty array, so the
				// setter still receives a non-null value.
				vcs = vc_temp.toArray(new String[0]);

			}
			bpmEngineConfiguration.setGeneralAdminViewCodes(vcs);
			
		}	
	}
}
