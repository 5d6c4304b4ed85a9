/*
 * Holds one tenant-scoped link between a user (userId) and a target (targetId) of some type. The
 * UserLink interface declares the getters and setters for these three fields, while the enable
 * flag belongs to this class alone.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.user.UserLink;

/**
 * 用户关联（表 BPM_ID_USER_LINK）
 */
public class UserLinkEntity extends AbstractTenantEntity implements UserLink {

	private static final long serialVersionUID = 1L;

	private String userId;

	private String targetId;

	private String type;

	/**
	 * false until set, so a new link is disabled by default.
	 */
	private boolean enable;

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getTargetId() {
		return targetId;
	}

	@Override
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

}
