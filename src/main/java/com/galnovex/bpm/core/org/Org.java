/*
 * Read-only view of an organisation: its id, code, name and the id of its parent.
 */
package com.galnovex.bpm.core.org;

/**
 * 组织（部门）
 */
public interface Org {

	String getId();

	String getCode();

	String getName();

	/**
	 * 上级组织id
	 */
	String getParent();

}
