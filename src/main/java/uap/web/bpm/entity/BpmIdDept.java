/*
 * Plain mutable holder for one department row: ten string fields, each with a getter and a setter
 * that store and return the value unchanged, with no validation, defaults or equality logic, so
 * every field stays null until a caller sets it.
 */
package uap.web.bpm.entity;

/**
 * 部门（表 BPM_ID_DEPT）. 创建、修改时间是 yyyy-MM-dd HH:mm:ss 格式的文本
 */
public class BpmIdDept {

	/**
	 * Key that the department service passes on its own to its delete and select-by-id statements.
	 */
	private String id;

	/**
	 * Scope for the service's name, code and name-fragment lookups, which only match rows of one
	 * tenant.
	 */
	private String tenantId;

	/** 上级部门 */
	private String parentId;

	/**
	 * Looked up per tenant by the service's select-by-code, which returns null when no row
	 * matches.
	 */
	private String code;

	private String name;

	private String memo;

	private String creator;

	private String modifier;

	private String createTime;

	private String modifyTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

}
