package com.galnovex.bpm.engine.conf;

import com.galnovex.bpm.engine.db.BpmDbSqlSession;
import com.galnovex.bpm.engine.service.BpmFormServiceImpl;
import com.galnovex.bpm.engine.service.BpmHistoryServiceImpl;
import com.galnovex.bpm.engine.service.BpmIdentityServiceImpl;
import com.galnovex.bpm.engine.service.BpmManagementServiceImpl;

import java.io.IOException;
import java.io.InputStream;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.impl.db.DbSqlSessionFactory;
import org.activiti.engine.impl.interceptor.Session;
import org.activiti.spring.SpringProcessEngineConfiguration;
import org.apache.ibatis.builder.xml.XMLConfigBuilder;
import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.session.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * BPM流程引擎配置：在Activiti的Spring配置之上装配项目扩展的解析器、服务与数据库会话，
 * 并加载项目自己的MyBatis映射(com/galnovex/bpm/db/mapping)与表(com/galnovex/bpm/db/create/bpm.*)。
 */
public class BpmEngineConfiguration extends SpringProcessEngineConfiguration {

	/** 项目自己的MyBatis映射文件 */
	public static final String BPM_MAPPING_RESOURCES = "classpath*:com/galnovex/bpm/db/mapping/*.xml";

	/** 项目自己的建表脚本，%s为数据库类型 */
	public static final String BPM_CREATE_RESOURCES = "classpath*:com/galnovex/bpm/db/create/bpm.%s.create.*.sql";

	public BpmEngineConfiguration() {
		setBpmnParseFactory(new BpmnParseFactoryImpl());
		setHistoryService(new BpmHistoryServiceImpl(this));
		setManagementService(new BpmManagementServiceImpl());
		setIdentityService(new BpmIdentityServiceImpl());
		setFormService(new BpmFormServiceImpl());
	}

	@Override
	public ProcessEngine buildProcessEngine() {
		ProcessEngine processEngine = super.buildProcessEngine();
		createBpmTables();
		return processEngine;
	}

	/**
	 * 引擎表建好之后建项目自己的表（脚本可重复执行）
	 */
	protected void createBpmTables() {
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
		populator.setSqlScriptEncoding("UTF-8");
		populator.setScripts(getResources(String.format(BPM_CREATE_RESOURCES, getDatabaseType())));
		DatabasePopulatorUtils.execute(populator, getDataSource());
	}

	@Override
	protected Configuration parseMybatisConfiguration(Configuration configuration, XMLConfigBuilder parser) {
		Configuration result = super.parseMybatisConfiguration(configuration, parser);
		for (Resource resource : getResources(BPM_MAPPING_RESOURCES)) {
			try (InputStream in = resource.getInputStream()) {
				new XMLMapperBuilder(in, result, resource.toString(), result.getSqlFragments()).parse();
			} catch (IOException e) {
				throw new ActivitiException("Error while loading " + resource, e);
			}
		}
		return result;
	}

	private static Resource[] getResources(String pattern) {
		try {
			return new PathMatchingResourcePatternResolver().getResources(pattern);
		} catch (IOException e) {
			throw new ActivitiException("Error while looking up " + pattern, e);
		}
	}

	@Override
	protected void initSessionFactories() {
		super.initSessionFactories();
		// 引擎的数据库会话换成BpmDbSqlSession（建表脚本及查询从它取得），设置同Activiti创建的工厂
		DbSqlSessionFactory engineFactory = dbSqlSessionFactory;
		DbSqlSessionFactory bpmFactory = new DbSqlSessionFactory() {
			@Override
			public Session openSession() {
				return new BpmDbSqlSession(this);
			}
		};
		bpmFactory.setDatabaseType(engineFactory.getDatabaseType());
		bpmFactory.setIdGenerator(engineFactory.getIdGenerator());
		bpmFactory.setSqlSessionFactory(engineFactory.getSqlSessionFactory());
		bpmFactory.setDbIdentityUsed(engineFactory.isDbIdentityUsed());
		bpmFactory.setDbHistoryUsed(engineFactory.isDbHistoryUsed());
		bpmFactory.setDatabaseTablePrefix(engineFactory.getDatabaseTablePrefix());
		bpmFactory.setTablePrefixIsSchema(engineFactory.isTablePrefixIsSchema());
		bpmFactory.setDatabaseCatalog(engineFactory.getDatabaseCatalog());
		bpmFactory.setDatabaseSchema(engineFactory.getDatabaseSchema());
		bpmFactory.setOptimizeDeleteOperationsEnabled(engineFactory.isOptimizeDeleteOperationsEnabled());
		dbSqlSessionFactory = bpmFactory;
		addSessionFactory(bpmFactory);
		initBpmServices();
	}

	/**
	 * 项目自己的服务，建在引擎的命令执行器与SqlSessionFactory之上（在配置器的configure之前）
	 */
	protected void initBpmServices() {
	}

}
