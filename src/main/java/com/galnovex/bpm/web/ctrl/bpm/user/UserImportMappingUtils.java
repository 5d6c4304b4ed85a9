/*
 * Maps import file columns to user fields by header text and builds users from rows.
 * bandUserImportDedailsTarget must run first, because genUser and getUserImportDedailByTargetName
 * read the targetName it sets. genUserLink then starts an org link for a user whose id is already
 * set.
 */
package com.galnovex.bpm.web.ctrl.bpm.user;

import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.user.UserLinkTypeEnum;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户导入: 按表头把文件的列映射到用户字段（表 BPM_ID_USER 的列名）, 再按映射生成用户及其组织关联.
 * 表头与下面的某个名称相同（不分大小写, 忽略首尾空白）即映射到该字段; 字段名本身（如 CODE_）也可作表头.
 */
public class UserImportMappingUtils {

	/** 字段 -> 可用的表头 */
	private static final Map<String, String[]> TARGETS = new LinkedHashMap<String, String[]>();

	static {
		TARGETS.put("CODE_", new String[] { "code", "编码", "用户编码", "账号" });
		TARGETS.put("NAME_", new String[] { "name", "名称", "姓名", "用户名称" });
		TARGETS.put("MAIL_", new String[] { "mail", "email", "邮箱" });
		TARGETS.put("PHONE_", new String[] { "phone", "mobile", "电话", "手机" });
		// 不是用户的字段: 用户所属组织的编码, 用来建立用户与组织的关联
		TARGETS.put("ORGCODE_", new String[] { "orgcode", "部门编码", "组织编码" });
	}

	/**
	 * 按各列的表头设置其映射的字段, 不能映射的列映射为 null
	 */
	public static List<UserImportDedail> bandUserImportDedailsTarget(List<UserImportDedail> userImportDedails) {
		// Overwrites any targetName already set, including with null for unmatched headers. A null
		// list throws NullPointerException.
		for (UserImportDedail userImportDedail : userImportDedails) {
			userImportDedail.setTargetName(getTarget(userImportDedail.getFiledName()));
		}
		return userImportDedails;
	}

	private static String getTarget(String filedName) {
		if (filedName == null) {
			return null;
		}
		// For example, the header " Email " trims to "Email", matches the alias "email" under
		// MAIL_, and returns the key MAIL_, not the alias.
		String name = filedName.trim();
		for (Map.Entry<String, String[]> entry : TARGETS.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(name)) {
				return entry.getKey();
			}
			for (String alias : entry.getValue()) {
				if (alias.equalsIgnoreCase(name)) {
					return entry.getKey();
				}
			}
		}
		return null;
	}

	/**
	 * 映射到给定字段的（第一）列, 没有时为 null
	 */
	public static UserImportDedail getUserImportDedailByTargetName(List<UserImportDedail> userImportDedails,
			String targetName) {
		for (UserImportDedail userImportDedail : userImportDedails) {
			// targetName must not be null, since it is the receiver of equals. Columns whose
			// target is null never match.
			if (targetName.equals(userImportDedail.getTargetName())) {
				return userImportDedail;
			}
		}
		return null;
	}

	/**
	 * 由文件的一行生成用户. 编码列是邮箱地址时, 用户编码取“@”之前的部分（与导入时的重复检查一致）
	 */
	public static UserEntity genUser(String[] values, List<UserImportDedail> userImportDedails) {
		UserEntity user = new UserEntity();
		for (UserImportDedail userImportDedail : userImportDedails) {
			String target = userImportDedail.getTargetName();
			int index = userImportDedail.getFiledIndex();
			// Unmapped columns, and columns beyond the end of a short row, are skipped, so the
			// matching user fields stay null.
			if (target == null || index >= values.length) {
				continue;
			}
			String value = values[index];
			// Only these four fields are set. A column mapped to ORGCODE_ matches no branch and
			// leaves the user unchanged.
			if ("CODE_".equals(target)) {
				if (value != null && value.indexOf("@") != -1) {
					// For example, a value of the form x@y gives the code x. A value starting with
					// @ gives an empty code.
					value = value.substring(0, value.indexOf("@"));
				}
				user.setCode(value);
			} else if ("NAME_".equals(target)) {
				user.setName(value);
			} else if ("MAIL_".equals(target)) {
				user.setMail(value);
			} else if ("PHONE_".equals(target)) {
				user.setPhone(value);
			}
		}
		return user;
	}

	/**
	 * 用户与组织的关联（组织由调用者设置）
	 */
	public static UserLinkEntity genUserLink(UserEntity user) {
		UserLinkEntity userLink = new UserLinkEntity();
		// The id is read at this call, so a user without an id yields a link with a null userId.
		userLink.setUserId(user.getId());
		userLink.setType(UserLinkTypeEnum.org.name());
		userLink.setEnable(true);
		return userLink;
	}

}
