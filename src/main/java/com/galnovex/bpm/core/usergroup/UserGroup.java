/*
 * Read-only view of a user group: id, code, name and tenant id.
 */
package com.galnovex.bpm.core.usergroup;

/**
 * 用户组
 */
public interface UserGroup {

	String getId();

	String getCode();

	String getName();

	String getTenantId();

}
