package com.galnovex.bpm.core.register;

/**
 * 注册确认服务.
 */
public interface RegisterService {

	/**
	 * 新增（id 为空）或更新
	 * 
	 * @param registorConfirm
	 * @return
	 */
	int save(RegisterConfirm registorConfirm);

	int delete(RegisterConfirm registorConfirm);

	/**
	 * Looks up by record id, unlike getRegistorConfirmByUserId, which takes the user's id.
	 */
	RegisterConfirm getRegistorConfirmById(String id);

	/**
	 * 用户最近的注册确认
	 * 
	 * @param userId
	 * @return
	 */
	RegisterConfirm getRegistorConfirmByUserId(String userId);

}
