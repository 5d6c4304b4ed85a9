package com.galnovex.bpm.engine.core;

/**
 * 流程实例中的变量
 * 
 *
 */
public abstract class EngineVariables {
	/**
	 * 会签任务总的参与人数.
	 */
	public static final String EGV_NROFINSTANCES = "nrOfInstances";

	/**
	 * 会签任务已经完成的任务实例数.
	 */
	public static final String EGV_NROFCOMPLETEDINSTANCES = "nrOfCompletedInstances";

	/**
	 * 会签任务还有多少活动的任务实例.
	 */
	public static final String EGV_NROFACTIVEINSTANCES = "nrOfActiveInstances";

	/**
	 * 会签任务中当前任务实例的序号.
	 */
	public static final String EGV_LOOPCOUNTER = "loopCounter";

	/**
	 * 任务的代理人
	 */
	public static final String EGV_ASSIGNEE = "assignee";

}
