package com.galnovex.bpm.core;

/**
 * 核心常量
 */
public class BPMConstants {

	/** 默认租户的id（系统初始数据） */
	public static final String DEFAULTTENANT = "default_tenant";

	/** 默认租户下作为模板的流程模型的id（新租户的默认表单从它复制） */
	public static final String DEFAULTMODELID = "default_model";

}
