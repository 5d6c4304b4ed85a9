package com.galnovex.bpm.engine.query.util;

/**
 * Constants are lower-case, so name() yields these exact spellings.
 */
public enum QueryKey {
	viewQuery,//待办，已办，抄送，待阅，申请
	appQuery,//应用，平台
	viewAppQuery,//通用待办，通用待阅，应用待办，应用待阅
	orgQuery,//查询组织单元
	roleQuery,//查询角色
	userQuery,//查询用户
	userGroupQuery,//查询用户群组
	modelQuery,//查询模型
	procDefQuery,//查询流程定义
	;
}
