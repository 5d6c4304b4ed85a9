/*
 * Generates 32-character primary keys: a random UUID with its dashes removed.
 */
package com.galnovex.bpm.filter.role.dao;

import java.util.UUID;

/**
 * 主键生成
 */
public class UUIDGenerator {

	/**
	 * 供dao插入数据使用的主键：去掉横线的UUID（32位）
	 * 
	 * @return
	 */
	public static String getUUIDToDAO() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
