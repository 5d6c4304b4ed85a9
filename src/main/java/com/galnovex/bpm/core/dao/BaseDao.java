/*
 * Adds MyBatis XML mapper files from the classpath to the Configuration behind one
 * SqlSessionFactory, so mappers can be registered after the factory is built. Each
 * addClassResource call checks, under a lock on that shared Configuration, whether the path is
 * already loaded and parses the file only if it is not. Every call returns this, so several files
 * can be chained.
 */
package com.galnovex.bpm.core.dao;

import com.galnovex.bpm.BpmException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * 给引擎的 MyBatis 配置追加映射文件.
 */
public class BaseDao {

	/**
	 * Set once by the constructor; all BaseDao objects built on the same factory share one
	 * Configuration and one set of loaded mappers.
	 */
	private SqlSessionFactory sqlSessionFactory;

	public BaseDao(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionFactory = sqlSessionFactory;
	}

	/**
	 * 把类路径上的 MyBatis 映射文件加入 SqlSessionFactory 的配置, 已加入过的不再加入.
	 * 
	 * @param resource
	 *            类路径资源, 如 "com/galnovex/bpm/entity/Org.xml"
	 * @return
	 */
	public BaseDao addClassResource(String resource) {
		Configuration configuration = sqlSessionFactory.getConfiguration();
		// The lock turns the loaded check and the parse into one step. Without it, two threads
		// could both see a file as not loaded and parse it twice, and MyBatis rejects statements
		// registered twice under the same id.
		synchronized (configuration) {
			if (configuration.isResourceLoaded(resource)) {
				return this;
			}
			InputStream inputStream = null;
			try {
				inputStream = Resources.getResourceAsStream(resource);
				// The path is also passed as the builder's resource name, which is the name
				// isResourceLoaded checks on later calls. The shared SQL fragments let this file
				// use fragments from files loaded before it.
				XMLMapperBuilder mapperBuilder = new XMLMapperBuilder(inputStream, configuration, resource,
						configuration.getSqlFragments());
				mapperBuilder.parse();
			} catch (IOException e) {
				// Only a missing or unreadable file ends up here; errors inside the XML come from
				// parse as MyBatis runtime exceptions and pass through unwrapped.
				throw new BpmException("找不到映射文件：" + resource, e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		return this;
	}

	public SqlSessionFactory getSqlSessionFactory() {
		return sqlSessionFactory;
	}

}
