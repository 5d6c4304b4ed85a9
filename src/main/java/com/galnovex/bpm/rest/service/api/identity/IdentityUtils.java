package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.org.Org;
import com.galnovex.bpm.core.user.User;
import com.galnovex.bpm.core.usergroup.UserGroup;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IdentityUtils {
  
  public static User getUser(List<? extends User> orgCodesUserList, String code) {
	  if (orgCodesUserList == null || orgCodesUserList.size() == 0 || StringUtils.isBlank(code)) {
		  return null;
	  }
	  for (User user: orgCodesUserList) {
		  if (code.equals(user.getCode())) {
			  return user;
		  }
	  }
	  return null;
  }

  public static UserGroup getUserGroup(List<? extends UserGroup> orgCodesUserList, String code) {
	  if (orgCodesUserList == null || orgCodesUserList.size() == 0 || StringUtils.isBlank(code)) {
		  return null;
	  }
	  for (UserGroup userGroup: orgCodesUserList) {
		  if (code.equals(userGroup.getCode())) {
			  return userGroup;
		  }
	  }
	  return null;
  }

  public static Org getOrg(List<? extends Org> orgCodesUserList, String code) {
	  if (orgCodesUserList == null || orgCodesUserList.size() == 0 || StringUtils.isBlank(code)) {
		  return null;
	  }
	  for (Org org: orgCodesUserList) {
		  if (code.equals(org.getCode())) {
			  return org;
		  }
	  }
	  return null;
  }
}
