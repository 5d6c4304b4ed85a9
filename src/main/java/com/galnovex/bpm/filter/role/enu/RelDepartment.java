package com.galnovex.bpm.filter.role.enu;

/**
 * 
 * @Title:RelDepartment 
 * @Description:相关部门类型
 */
public interface RelDepartment {
	/**
	 * 指定部门
	 */
	public static final String GIVEN_DEPT = "101";
	/**
	 * 相关部门
	 */
	public static final String RELA_DEPT = "102";
	/**
	 * 当前部门之最顶级科目(不含不固定科目)
	 */
	public static final String CURR_TOP_LEVEL_DEPT = "1001";
	/**
	 * 当前部门的上一级部门
	 */
	public static final String CURR_PARENT_DEPT = "1002";
	/**
	 * 当前部门的(不含不固定科目)顶级的下一级部门
	 */
	public static final String CURR_TOP_LEVEL_NEXT_DEPT = "1003";
	/**
	 * 组装树形结构的一级部门
	 */
   	public static final String FIRST_LEVEL_DEPT = "1004";
	/**
	 * 组装树形结构的二级部门
	 */
	public static final String SECOND_LEVEL_DEPT = "1005";
	/**
	 * 组装树形结构的三级部门
	 */
	public static final String THIRD_LEVEL_DEPT = "1006";
	/**
	 * 组装树形结构的四级部门
	 */
	public static final String FOURTH_LEVEL_DEPT = "1007";
	
	/**
	 * 一级
	 */
	public static final int FIRSTLEVEL =1;
	/**
	 * 二级
	 */
	public static final int SECONDLEVEL = 2;
	/**
	 * 三级
	 */
	public static final int THIRDLEVEL = 3;
	/**
	 * 四级
	 */
	public static final int FOURTHLEVEL = 4;
	
}
