package uap.web.bpm.entity;

/**
 * 用户组（新建用户组时交给页面的空白实体; 保存用的是 UserGroupEntity）
 */
public class BpmIdGroup {

	private String id;

	private String code;

	private String name;

	private String memo;

	private String tenantId;

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getMemo() {
		return memo;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

}
