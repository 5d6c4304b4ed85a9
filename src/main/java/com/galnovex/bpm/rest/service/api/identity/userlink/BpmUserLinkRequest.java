/*
 * Carries a request to create or change a link between a user and a target, as a UserLinkEntity
 * that flags each assigned field. Ids go through overridden parent setters, while userCode and
 * targetCode are held only on the request. Both the id setters and the code setters raise their
 * own flag after storing the value. The target code has three accessor pairs (plain, org and user
 * group) that all read and write the same targetCode field and share targetCodeChanged.
 */
package com.galnovex.bpm.rest.service.api.identity.userlink;

import com.galnovex.bpm.core.entity.UserLinkEntity;

/**
 * 用户关联关系请求参数，在UserLinkEntity上做扩展
 *
 */
public class BpmUserLinkRequest extends UserLinkEntity {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These flags have no initializer, so they start false as boolean defaults; only the setters
	 * below raise them.
	 */
	private boolean typeChanged;
	
	private boolean enableChanged;
	
	private boolean tenantIdChanged;
	
	private boolean userIdChanged;
	
	private boolean userCodeChanged;
	
	private boolean targetIdChanged;
	
	private boolean targetCodeChanged;
	
	private String userCode;

	private String targetCode;
	
	@Override
	public void setType(String type) {
		super.setType(type);
		typeChanged = true;
	}
	@Override
	public void setEnable(boolean enable) {
		super.setEnable(enable);
		enableChanged = true;
	}
	@Override
	public void setTenantId(String tenantId) {
		super.setTenantId(tenantId);
		tenantIdChanged = true;
	}
	@Override
	public void setUserId(String userId) {
		super.setUserId(userId);
		userIdChanged = true;
	}

	@Override
	public void setTargetId(String targetId) {
		super.setTargetId(targetId);
		targetIdChanged = true;
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
		userCodeChanged = true;
	}
	public String getTargetCode() {
		return targetCode;
	}
	public void setTargetCode(String targetCode) {
		this.targetCode = targetCode;
		targetCodeChanged = true;
	}
	/**
	 * 获取目标机构Code
	 */
	public String getTargetOrgCode(){
		return targetCode;
	}
	
	/**
	 * Alias of setTargetCode: setTargetOrgCode("A") followed by getTargetUserGroupCode() returns
	 * "A", since all three names share one field and one flag.
	 */
	public void setTargetOrgCode(String targetOrgCode){
		this.targetCode = targetOrgCode;
		targetCodeChanged = true;
	}
	
	/**
	 * 获取目标用户组Code
	 */
	 public String getTargetUserGroupCode(){
		 return targetCode;
	}
		public void setTargetUserGroupCode(String targetUserGroupCode){
			this.targetCode = targetUserGroupCode;
			targetCodeChanged = true;
		}
		
	public boolean isTypeChanged() {
		return typeChanged;
	}

	public void setTypeChanged(boolean typeChanged) {
		this.typeChanged = typeChanged;
	}

	public boolean isEnableChanged() {
		return enableChanged;
	}

	public void setEnableChanged(boolean enableChanged) {
		this.enableChanged = enableChanged;
	}

	public boolean isTenantIdChanged() {
		return tenantIdChanged;
	}

	public void setTenantIdChanged(boolean tenantIdChanged) {
		this.tenantIdChanged = tenantIdChanged;
	}

	public boolean isUserIdChanged() {
		return userIdChanged;
	}

	public void setUserIdChanged(boolean userIdChanged) {
		this.userIdChanged = userIdChanged;
	}

	public boolean isTargetIdChanged() {
		return targetIdChanged;
	}

	public void setTargetIdChanged(boolean targetIdChanged) {
		this.targetIdChanged = targetIdChanged;
	}
	public boolean isUserCodeChanged() {
		return userCodeChanged;
	}
	public void setUserCodeChanged(boolean userCodeChanged) {
		this.userCodeChanged = userCodeChanged;
	}
	public boolean isTargetCodeChanged() {
		return targetCodeChanged;
	}
	public void setTargetCodeChanged(boolean targetCodeChanged) {
		this.targetCodeChanged = targetCodeChanged;
	}
	
}
