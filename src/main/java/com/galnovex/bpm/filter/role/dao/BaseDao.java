/*
 * Static JDBC helpers shared by the role DAOs: each call wraps either the Activiti engine's data
 * source or a given one in a new Spring JdbcTemplate. queryList runs select * from the table plus
 * the caller's where clause, and the instance passed in maps each row.
 */
package com.galnovex.bpm.filter.role.dao;

import com.galnovex.bpm.BpmException;

import java.util.List;

import javax.sql.DataSource;

import org.activiti.engine.impl.context.Context;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Dao基础类
 */
public class BaseDao {

	/*
	 * 提供jdbc操作
	 */
	private static JdbcTemplate getJdbcTemplate(){
		
		// The data source is read from the process engine configuration held by Activiti's
		// Context, and a missing one raises BpmException.
		DataSource dataSource = Context.getProcessEngineConfiguration().getDataSource();
		if(dataSource == null){
			throw new BpmException("数据源没有初始化!!!");
		}
		return new JdbcTemplate(dataSource);
	}
	/*
	 * 提供jdbc操作
	 */
	public static JdbcTemplate getJdbcTemplate(DataSource dataSource){
		
		if(dataSource == null){
			throw new BpmException("数据源没有初始化!!!");
		}
		return new JdbcTemplate(dataSource);
	}
	
	public static <T extends RowMapper> List<T> queryList(T object,String tableName,String whereClause){
		JdbcTemplate jdbc = getJdbcTemplate();
		// The where clause is appended verbatim after a space, so an empty clause selects the
		// whole table, and any literal in it must already be quoted and escaped.
		String sql = new StringBuilder("select * from ").append(tableName).append(" ").append(whereClause).toString();
		return jdbc.query(sql, object);
	}
	
	public static <T extends RowMapper> List<T> queryList(T object,String tableName,String whereClause,DataSource dataSource){
		JdbcTemplate jdbc  = new JdbcTemplate(dataSource);
		String sql = new StringBuilder("select * from ").append(tableName).append(" ").append(whereClause).toString();
		return jdbc.query(sql, object);
	}
	/**
	 * 获取下一个ID
	 */
	public static int getNextId(String tableName,DataSource dataSource){
		JdbcTemplate jdbc  = new JdbcTemplate(dataSource);
        int no=jdbc.getMaxRows();


        return no;
	}

	/*
	 * 转义拼入SQL字符串常量中的单引号
	 */
	static String escape(Object value){
		// Doubles each single quote, so O'Neil becomes O''Neil inside a quoted literal; a null
		// value turns into the text null.
		return String.valueOf(value).replace("'", "''");
	}
}
