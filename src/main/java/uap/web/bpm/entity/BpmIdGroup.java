/*
 * Carries only the tenant id, stored and returned unchanged; null until set.
 */
package uap.web.bpm.entity;

/**
 * 用户组: 新建用户组时交给页面的空白实体, 只带当前租户（保存用的是 UserGroupEntity）
 */
public class BpmIdGroup {

	private String tenantId;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

}
