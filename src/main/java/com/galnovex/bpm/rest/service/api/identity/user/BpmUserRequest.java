/*
 * Carries a user update request as a UserEntity whose overridden setters also raise a per-field
 * changed flag, so code receiving it can tell which fields were assigned from those left
 * untouched. Each tracked setter first stores the value through the parent, then sets its flag.
 * The flags start false and go back to false only through their own flag setters. orgCode is kept
 * on this class alone and is tracked the same way.
 */
package com.galnovex.bpm.rest.service.api.identity.user;

import com.galnovex.bpm.core.entity.UserEntity;

/**
 * 用户请求参数，在UserEntity上做扩展
 *
 */
public class BpmUserRequest extends UserEntity {

  private static final long serialVersionUID = 1L;
  
  protected String orgCode;

  /**
   * Each flag turns true whenever its setter runs, even when the value is null or equal to the
   * current one, so true means "assigned", not "different".
   */
  protected boolean codeChanged = false;

  protected boolean nameChanged = false;

  protected boolean msgChanged = false;

  protected boolean passwordChanged = false;

  protected boolean saltChanged = false;

  protected boolean mailChanged = false;
  
  protected boolean phoneChanged = false;

  protected boolean orgChanged = false;

  protected boolean orgCodeChanged = false;

  protected boolean enableChanged = false;

  protected boolean sysadminChanged = false;
  
  protected boolean tenantIdChanged = false;
  
  protected boolean sourceChanged = false;
  
  protected boolean orderChanged = false;
  
  @Override
  public void setOrder(int order) {
	// The value is stored through the parent before the flag is raised, and every overridden
	// setter below keeps this same order.
	super.setOrder(order);
	orderChanged = true;
  }
  
  @Override
  public void setSource(String source) {
	super.setSource(source);
	sourceChanged = true;
  }

  
  @Override
  public void setCode(String code) {
    super.setCode(code);
    codeChanged = true;
  }
  @Override
  public void setEnable(boolean enable) {
    super.setEnable(enable);
    enableChanged = true;
  }
  @Override
  public void setMail(String mail) {
    super.setMail(mail);
    mailChanged = true;
  }
  @Override
  public void setMsg(String msg) {
    super.setMsg(msg);
    msgChanged = true;
  }
  @Override
  public void setName(String name) {
    super.setName(name);
    nameChanged = true;
  }
  @Override
  public void setOrg(String org) {
    super.setOrg(org);
    orgChanged = true;
  }
  @Override
  public void setPassword(String password) {
    super.setPassword(password);
    passwordChanged = true;
  }
  @Override
  public void setPhone(String phone) {
    super.setPhone(phone);
    phoneChanged = true;
  }
  @Override
  public void setSalt(String salt) {
    // Salt has its own flag, independent of passwordChanged, so calling only setPassword leaves
    // saltChanged false.
    super.setSalt(salt);
    saltChanged = true;
  }
  @Override
  public void setSysadmin(boolean sysadmin) {
    super.setSysadmin(sysadmin);
    sysadminChanged = true;
  }
  @Override
  public void setTenantId(String tenantId) {
    super.setTenantId(tenantId);
    tenantIdChanged = true;
  }
  
  public String getOrgCode() {
    return orgCode;
  }
  
  /**
   * Unlike the other setters this writes its own field, since orgCode is held on the request.
   * orgCodeChanged is independent of orgChanged, so setting one leaves the other false.
   */
  public void setOrgCode(String orgCode) {
    this.orgCode = orgCode;
    orgCodeChanged = true;
  }
  
  public boolean isCodeChanged() {
    return codeChanged;
  }
  /**
   * The flag setters let a caller clear or force a flag without touching the value:
   * setCodeChanged(false) after setCode("x") leaves code as "x" but reports it as unchanged.
   */
  public void setCodeChanged(boolean codeChanged) {
    this.codeChanged = codeChanged;
  }
  public boolean isNameChanged() {
    return nameChanged;
  }
  public void setNameChanged(boolean nameChanged) {
    this.nameChanged = nameChanged;
  }
  public boolean isMsgChanged() {
    return msgChanged;
  }
  public void setMsgChanged(boolean msgChanged) {
    this.msgChanged = msgChanged;
  }
  public boolean isPasswordChanged() {
    return passwordChanged;
  }
  public void setPasswordChanged(boolean passwordChanged) {
    this.passwordChanged = passwordChanged;
  }
  public boolean isMailChanged() {
    return mailChanged;
  }
  public void setMailChanged(boolean mailChanged) {
    this.mailChanged = mailChanged;
  }
  public boolean isSaltChanged() {
    return saltChanged;
  }
  public void setSaltChanged(boolean saltChanged) {
    this.saltChanged = saltChanged;
  }
  public boolean isOrgChanged() {
    return orgChanged;
  }
  public void setOrgChanged(boolean orgChanged) {
    this.orgChanged = orgChanged;
  }
  public boolean isEnableChanged() {
    return enableChanged;
  }
  public void setEnableChanged(boolean enableChanged) {
    this.enableChanged = enableChanged;
  }
  public boolean isSysadminChanged() {
    return sysadminChanged;
  }
  public void setSysadminChanged(boolean sysadminChanged) {
    this.sysadminChanged = sysadminChanged;
  }
  public boolean isPhoneChanged() {
    return phoneChanged;
  }
  public void setPhoneChanged(boolean phoneChanged) {
    this.phoneChanged = phoneChanged;
  }
  public boolean isTenantIdChanged() {
    return tenantIdChanged;
  }
  public void setTenantIdChanged(boolean tenantIdChanged) {
    this.tenantIdChanged = tenantIdChanged;
  }

  public boolean isSourceChanged() {
	return sourceChanged;
  }

  public void setSourceChanged(boolean sourceChanged) {
	this.sourceChanged = sourceChanged;
  }

  public boolean isOrderChanged() {
	return orderChanged;
  }

  public void setOrderChanged(boolean orderChanged) {
	this.orderChanged = orderChanged;
  }

  /**
   * Turns true only through setOrgCode or setOrgCodeChanged; setOrg never touches it.
   */
  public boolean isOrgCodeChanged() {
    return orgCodeChanged;
  }

  public void setOrgCodeChanged(boolean orgCodeChanged) {
    this.orgCodeChanged = orgCodeChanged;
  }
  
}
