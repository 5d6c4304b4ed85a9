/*
 * Holds the field name and the two values used to mark an operation's execution result.
 */
package com.galnovex.bpm.manage.service;

/**
 * 执行结果相关常量集合
 */
public class BPMConstants {
	/** 执行结果取值：sucess 或 failure；结果字段名为 EXECUTE_RESULT */
	public static String EXECUTE_SUCESS = "sucess";
	public static String EXECUTE_FAILURE = "failure";
	public static String EXECUTE_RESULT = "exeresult";
}
