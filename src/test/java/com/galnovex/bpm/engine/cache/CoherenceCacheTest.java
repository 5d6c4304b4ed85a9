package com.galnovex.bpm.engine.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.engine.configurator.BpmHaiGuanConfigurator;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.activiti.engine.impl.persistence.deploy.DeploymentCache;
import org.activiti.engine.impl.persistence.deploy.DeploymentManager;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.repository.ProcessDefinition;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The configurator's Coherence caches: with coherence.use=true in the conf dir's cache.properties, process definitions
 * are kept in (and served from) the named cache of the Coherence client (here the in-process stand-in).
 * The engine is shared by the test JVM, so the configurator's cache setup is applied to it here and undone after.
 */
public class CoherenceCacheTest {

	/**
	 * The second client below must use this same name to see what the engine put in the cache.
	 */
	private static final String CACHE_NAME = "hgtest-deployment-cache";

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void deployedDefinitionIsServedFromTheCoherenceCache() throws Exception {
		BpmEngineConfiguration engine = BpmServiceUtils.getBpmEngineConfiguration();
		// the shipped defaults/cache.properties leave Coherence off
		assertFalse(engine.getProcessDefinitionCache() instanceof CoherenceProcessEntityCache);

		// A cache.properties in a temporary conf dir turns Coherence on. The configurator finds
		// that dir through dir.server.conf in its env.
		File conf = Files.createTempDirectory("hgconf").toFile();
		Properties properties = new Properties();
		properties.setProperty("coherence.use", "true");
		properties.setProperty("coherence.configurl", "coherence-client.xml");
		properties.setProperty("cache-name", CACHE_NAME);
		try (OutputStream out = new FileOutputStream(new File(conf, "cache.properties"))) {
			properties.store(out, null);
		}
		BpmHaiGuanConfigurator configurator = new BpmHaiGuanConfigurator();
		ReflectionTestUtils.setField(configurator, "env", new MockEnvironment().withProperty("dir.server.conf", conf.getPath()));

		// The engine's current caches are saved before setCache. The finally block puts them back
		// so the other tests in the JVM run with the defaults again.
		DeploymentManager deploymentManager = engine.getDeploymentManager();
		DeploymentCache<ProcessDefinitionEntity> processDefinitionCache = engine.getProcessDefinitionCache();
		DeploymentCache<Object> knowledgeBaseCache = engine.getKnowledgeBaseCache();
		DeploymentCache<ProcessDefinitionEntity> engineCache = deploymentManager.getProcessDefinitionCache();
		try {
			// setCache is invoked by reflection on the running engine rather than through a new
			// engine init.
			ReflectionTestUtils.invokeMethod(configurator, "setCache", engine);
			assertTrue(engine.getProcessDefinitionCache() instanceof CoherenceProcessEntityCache);
			assertTrue(engine.getKnowledgeBaseCache() instanceof CoherenceKnowledgeCache);
			// as the engine's init hands the configured cache to its deployment manager
			deploymentManager.setProcessDefinitionCache(engine.getProcessDefinitionCache());

			// One user task with name='Task', so the name read back from the cache shows that the
			// parsed definition is what was stored.
			String xml = "<?xml version='1.0' encoding='UTF-8'?>"
					+ "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' targetNamespace='hgcache'>"
					+ "<process id='hgcache_p'><startEvent id='start'/><sequenceFlow id='f1' sourceRef='start' targetRef='task'/>"
					+ "<userTask id='task' name='Task'/><sequenceFlow id='f2' sourceRef='task' targetRef='end'/>"
					+ "<endEvent id='end'/></process></definitions>";
			BpmServiceUtils.getRepositoryService().createDeployment().addString("hgcache_p.bpmn20.xml", xml).deploy();
			ProcessDefinition definition = BpmServiceUtils.getRepositoryService().createProcessDefinitionQuery()
					.processDefinitionKey("hgcache_p").latestVersion().singleResult();

			// another client of the same named cache sees the deployed definition
			ProcessDefinitionEntity cached = new CoherenceProcessEntityCache("coherence-client.xml", CACHE_NAME, null, null)
					.get(definition.getId());
			assertNotNull(cached);
			assertEquals("Task", cached.findActivity("task").getProperty("name"));
			// and the engine runs the definition it reads from there
			String pi = BpmServiceUtils.getRuntimeService().startProcessInstanceById(definition.getId()).getId();
			assertEquals("task", BpmServiceUtils.getTaskService().createTaskQuery().processInstanceId(pi).singleResult()
					.getTaskDefinitionKey());
		} finally {
			// Restores the deployment manager's cache and the engine's caches to the objects saved
			// before the try.
			deploymentManager.setProcessDefinitionCache(engineCache);
			engine.setProcessDefinitionCache(processDefinitionCache);
			engine.setKnowledgeBaseCache(knowledgeBaseCache);
		}
	}
}
