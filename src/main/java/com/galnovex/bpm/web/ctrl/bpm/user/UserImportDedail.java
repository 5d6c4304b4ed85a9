/*
 * Describes one column of an import file. targetName is filled by
 * UserImportMappingUtils.bandUserImportDedailsTarget from filedName, and genUser uses filedIndex
 * to pick this column's cell from each row.
 */
package com.galnovex.bpm.web.ctrl.bpm.user;

/**
 * 用户导入文件的一列: 列名（表头）, 列号, 前几行的示例值, 及映射到的用户字段（表 BPM_ID_USER 的列名, 如 CODE_）
 */
public class UserImportDedail {

	/** 列名（表头） */
	private String filedName;

	/** 列号, 从0开始 */
	private int filedIndex;

	/** 前几行的值 */
	private String[] examples;

	/** 映射到的用户字段, 不能映射时为 null */
	private String targetName;

	public String getFiledName() {
		return filedName;
	}

	public void setFiledName(String filedName) {
		this.filedName = filedName;
	}

	public int getFiledIndex() {
		return filedIndex;
	}

	public void setFiledIndex(int filedIndex) {
		this.filedIndex = filedIndex;
	}

	public String[] getExamples() {
		return examples;
	}

	public void setExamples(String[] examples) {
		this.examples = examples;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

}
