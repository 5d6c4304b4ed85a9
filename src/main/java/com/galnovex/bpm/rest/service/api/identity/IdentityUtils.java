/*
 * Finds an element by code in a list of users, user groups or organisations, using the same linear
 * search in each of the three methods.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.org.Org;
import com.galnovex.bpm.core.user.User;
import com.galnovex.bpm.core.usergroup.UserGroup;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IdentityUtils {
  
  public static User getUser(List<? extends User> users, String code) {
	  // A null or empty list, or a blank code, yields null without scanning.
	  if (users == null || users.size() == 0 || StringUtils.isBlank(code)) {
		  return null;
	  }
	  // The first element whose code equals the given one exactly is returned. Elements with a
	  // null code never match, and no match yields null.
	  for (User user: users) {
		  if (code.equals(user.getCode())) {
			  return user;
		  }
	  }
	  return null;
  }

  public static UserGroup getUserGroup(List<? extends UserGroup> userGroups, String code) {
	  if (userGroups == null || userGroups.size() == 0 || StringUtils.isBlank(code)) {
		  return null;
	  }
	  for (UserGroup userGroup: userGroups) {
		  if (code.equals(userGroup.getCode())) {
			  return userGroup;
		  }
	  }
	  return null;
  }

  public static Org getOrg(List<? extends Org> orgs, String code) {
	  if (orgs == null || orgs.size() == 0 || StringUtils.isBlank(code)) {
		  return null;
	  }
	  for (Org org: orgs) {
		  if (code.equals(org.getCode())) {
			  return org;
		  }
	  }
	  return null;
  }
}
