/*
 * Spring MVC controller under /orgmanage/usergroup that adds, checks and deletes links between
 * users and user groups, deletes groups, and serves paged user lists for the login user's tenant
 * or for one group. Links are UserLinkEntity records typed TYPE_USERGROUP, whose targetId holds
 * the group id, and all of them go through the user service rather than the group service. Most
 * endpoints return a JSON string that is empty on success and carries an "error" key on failure,
 * so callers must test for that key rather than rely on HTTP status. Log lines use currentTime for
 * their timestamp.
 */
package com.galnovex.bpm.web.ctrl.bpm.usergroup;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.cmdimpl.BpmUserLinkQueryImpl;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.core.user.UserLink;
import com.galnovex.bpm.core.usergroup.UserGroup;
import com.galnovex.bpm.core.usergroup.UserGroupService;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.base.UBPMBaseCtrl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/orgmanage/usergroup")
public class BpmIdUserGroupController extends UBPMBaseCtrl {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Both services are fetched once, when the controller is created, from the engine
	 * configuration, and are then shared by every request this controller handles.
	 */
	private UserGroupService bpmIdUserGroupService = BpmServiceUtils.getBpmEngineConfiguration().getUserGroupService();

	// 扩展用户服务

	private IUserService useService = BpmServiceUtils.getBpmEngineConfiguration().getUserService();

	@RequestMapping(value = "batchSaveByUser", method = RequestMethod.POST)
	@Transactional
	@ResponseBody
	public List<UserLinkEntity> batchSaveByUser(@RequestParam("userId") String userId, @RequestParam("groupIds") String groupIds, Model model, ServletRequest request) {
		// Empty entries are skipped, but entries are stored untrimmed: "g1,,g2" yields links to g1
		// and g2, while " g3" passes the check and keeps its leading space.
		String []groupIdArray = groupIds.split(",");
		List<UserLinkEntity> list = new ArrayList<>();
		for (String groupId: groupIdArray){
			if (groupId.trim().length() > 0){
				UserLinkEntity link = new UserLinkEntity();
				link.setUserId(userId);
				link.setEnable(true);
				link.setTargetId(groupId);
				link.setType(UserLinkQueryParam.TYPE_USERGROUP);
				// Every link is saved under the caller's tenant, read from the request, and the
				// saved entities are returned as the response body.
				link.setTenantId(getLoginUserTenant(request));
				useService.save(link);
				list.add(link);
			}
		}
		return list;
	}

	@RequestMapping(value = "batchSaveByGroup",method= RequestMethod.POST)
	@Transactional
	@ResponseBody
	public String batchSaveByGroup(Map<String,Object> data,@RequestParam("groupId") String groupId,@RequestParam("userIds") String userIds, Model model, ServletRequest request) {
		String loginUser = getLoginUsername(request);
		// The group must still exist before any link is built; otherwise only an error object is
		// returned and nothing is written.
		UserGroup entity = bpmIdUserGroupService.getUserGroupById(groupId);
		logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：编辑的id为："+ groupId);
		JSONObject obj = new JSONObject();
        if (entity == null) {
			logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：编辑的id为："+ groupId+"!报错："+"该数据已经被删除！");
			obj.put("error","该用户组已经被删除，请刷新界面重试！");
			return obj.toString();
        }
		// Builds all links in memory first and writes none until every check has passed, so a
		// rejected request leaves the store unchanged.
		String []userIdArray = userIds.split(",");
		List<UserLinkEntity> list = new ArrayList<UserLinkEntity>();
		String tenantId = getLoginUserTenant(request);
		List<UserLinkEntity> userLinks = new ArrayList<UserLinkEntity>();
		List<BpmUserLinkQueryImpl.UserLinkTemp> userLinkTemps = new ArrayList<BpmUserLinkQueryImpl.UserLinkTemp>();
		UserLinkQueryParam userLinkQueryParam = new UserLinkQueryParam();
		for (String userId : userIdArray){
			if (userId.trim().length() > 0) {
				UserLinkEntity link = new UserLinkEntity();
				link.setUserId(userId);
				link.setTargetId(groupId);
				link.setType(UserLinkQueryParam.TYPE_USERGROUP);
				link.setTenantId(tenantId);
				userLinks.add(link);
				list.add(link);
				// Each UserLinkTemp is a lookup key (user, group, type) collected into the query
				// parameter, and it is also used to find repeats inside this same request.
				BpmUserLinkQueryImpl.UserLinkTemp userLinkTemp = userLinkQueryParam.newUserLinkTemp();
				userLinkTemp.setTargetId(groupId);
				userLinkTemp.setUserId(userId);
				userLinkTemp.setType(UserLinkQueryParam.TYPE_USERGROUP);
				// A user id listed twice, as in "u1,u1", is rejected with the offending key in the
				// message; contains relies on UserLinkTemp's own equality.
				if (userLinkTemps.contains(userLinkTemp)){
					StringBuffer sb = new StringBuffer();
					sb.append("[").append("userId='").append(userLinkTemp.getUserId()).append("',")
							.append("targetId='").append(userLinkTemp.getTargetId()).append("',")
							.append("type='").append(userLinkTemp.getType()).append("'").append("]");
					obj.put("error","用户关联关系：" + sb.toString() + "已存在");
					return obj.toString();
				}
				userLinkTemps.add(userLinkTemp);
			}
		}
		userLinkQueryParam.setUserLinkTemps(userLinkTemps);
		// One query asks for stored links matching any collected key; each match is listed in the
		// error, separated by "、", and no insert happens.
		List<? extends UserLink> userLinksTemp = BpmServiceUtils.getBpmEngineConfiguration().getUserService().query(userLinkQueryParam);
		if (userLinksTemp != null && userLinksTemp.size() != 0){
			StringBuffer sb = new StringBuffer();
			for(UserLink userLink:userLinksTemp){
				sb.append("[").append("userId='").append(userLink.getUserId()).append("',")
						.append("targetId='").append(userLink.getTargetId()).append("',")
						.append("type='").append(userLink.getType()).append("'").append("]、");
			}
			obj.put("error","用户关联关系：" + sb.toString() + "已存在");
			return obj.toString();
		}
		try{
			// All new links are inserted in one call; on failure only a generic error is returned,
			// and on success the response is the empty object "{}".
			BpmServiceUtils.getBpmEngineConfiguration().getUserService().insertUserLinks(userLinks);
		}catch(Exception e){
			obj.put("error","保存用户关联关系出错了!");
		}
		return obj.toString();
	}

	/**
	 * Answers {"message":"repeat"} when a group link for this user and group already exists,
	 * otherwise {"message":""}.
	 */
	@RequestMapping(value = "checkre/{groupId}/{userId}", method = RequestMethod.POST)
	@ResponseBody
	public String checkRepeat(@PathVariable("groupId") String groupId,@PathVariable("userId") String userId) throws UnsupportedEncodingException {
		String error_Msg = "";
		UserLinkQueryParam queryParam = new UserLinkQueryParam();
		queryParam.setType(UserLinkQueryParam.TYPE_USERGROUP);
		queryParam.setGroupId(groupId);
		queryParam.setUserId(userId);
		List<? extends UserLink> old = useService.query(queryParam);
		if (old != null && old.size() != 0) {// 判断是否已有该数据
			error_Msg = "repeat";
		}
		JSONObject obj = new JSONObject();
		obj.put("message", error_Msg);
		return new String(obj.toString());
	}

	/**
	 * 保存
	 */
	@RequestMapping(value = "create",method=RequestMethod.POST)
	@ResponseBody
	public String create(@RequestBody Map<String,Object> data,Model model, HttpServletRequest request,HttpServletResponse response) {
		String loginUser = getLoginUsername(request);
		UserLinkEntity entity = new UserLinkEntity();
		entity.setUserId((String)data.get("userId" ));
		entity.setTargetId((String)data.get("userGroupId" ));
		entity.setType(UserLinkQueryParam.TYPE_USERGROUP);
		entity.setTenantId(getLoginUserTenant(request));
		// The response carries the saved entity serialized by Jackson as a string under "entity"
		// plus type "add", or an "error" holding the exception message.
		ObjectNode result = getMapper().createObjectNode();
		try {
			useService.save(entity);
			ObjectMapper mapper = new ObjectMapper();
			String entityStr = "";
			entityStr = mapper.writeValueAsString(entity);
			result.put("entity",entityStr);
			result.put("type", "add");
			logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：保存成功，保存数据的id为:"+ entity.getId());
		} catch (Exception e) {
			e.printStackTrace();
			String error_Msg = "保存失败！报错：" + e.getMessage();
			result.put("error",error_Msg);
			logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：保存失败，数据的id为:"+ entity.getId()+";报错为:"+ e.getMessage(), e);
		}
		String id = entity.getId();

		// The generated id and the result node are also written back into the request body map.
		data.put("id", id);
		data.put("result", result);
		return result.toString();
	}

	@RequestMapping(value = "deletelink/{id}",method=RequestMethod.DELETE)
	@ResponseBody
	public String deleteUserGroupLink(@PathVariable("id")String id, HttpServletRequest request,HttpServletResponse response) {
		String loginUser = getLoginUsername(request);
		JSONObject obj = new JSONObject();
		// Looks the link up by its own id, so a second delete of the same id reports the record as
		// already deleted instead of failing.
		UserLink entity = useService.getUserLinkById(id);
		if (entity == null) {
			logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除报错："+"已经被删除！id为："+ id);
			obj.put("error","该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		try {
			useService.delete(entity);
			logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除成功！id为："+ id);
		} catch (Exception e) {
			obj.put("error","删除失败!");
			logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除失败！id为："+ id+"!报错："+e.getMessage(), e);
		}
		return obj.toString();
	}

	@RequestMapping(value = "delete/{id}",method=RequestMethod.DELETE)
	@ResponseBody
	public String deleteUserGroup(@PathVariable("id")String id, HttpServletRequest request,HttpServletResponse response) {
		String loginUser = getLoginUsername(request);
		JSONObject obj = new JSONObject();
		// Deletes the group record itself through the group service; the links that point at it
		// are not touched here.
		UserGroup entity = bpmIdUserGroupService.getUserGroupById(id);
		if (entity == null) {
			logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除报错："+"已经被删除！id为："+ id);
			obj.put("error","该数据已经被删除，请刷新界面重试！");
			return obj.toString();
		}
		try {
			bpmIdUserGroupService.delete(entity);
			logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除成功！id为："+ id);
		} catch (Exception e) {
			obj.put("error","删除失败!");
			logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除失败！id为："+ id+"!报错："+e.getMessage(), e);
		}
		return obj.toString();
	}

	@RequestMapping(value = "delete/{groupId}/{userId}",method=RequestMethod.DELETE)
	@ResponseBody
	public String deleteUserGroup(@PathVariable("userId")String userId,@PathVariable("groupId")String groupId, Model model, HttpServletRequest request) {
		String loginUser = getLoginUsername(request);
		JSONObject obj = new JSONObject();
		UserLinkQueryParam queryParam = new UserLinkQueryParam();
		queryParam.setType(UserLinkQueryParam.TYPE_USERGROUP);
		queryParam.setGroupId(groupId);
		queryParam.setUserId(userId);
		List list = useService.query(queryParam);;
		UserLink entity =null;
		// If several links match, only the first returned is deleted.
		if (list != null && list.size() != 0) {// 判断是否已有该数据
			entity = (UserLink)list.get(0);
		}
        if (entity == null) {
			logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除报错："+"已经被删除！userId为："+ userId+",groupId为"+ groupId);
			obj.put("error","该数据已经被删除，请刷新界面重试！");
			return obj.toString();
        }
        try {
        	useService.delete(entity);
			logger.info("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除成功！userId为："+ userId+",groupId为"+ groupId);
		} catch (Exception e) {
			obj.put("error","删除失败!");
			logger.error("【时间】："+this.currentTime()+";【用户】："+loginUser+"；【执行】：删除失败！userId为："+ userId+",groupId为"+ groupId+" !报错："+e.getMessage(), e);
		}
		return obj.toString();
	}

	/*
	 * 根据用户获取他所加入的所有其用户组信息
	 *
	 * */
	@RequestMapping("byUser/{userId}")
	@ResponseBody
	public List<UserLinkEntity> selectByUserId(@PathVariable("userId") String userId, Model model){
		// Returns the raw link records of the user, not group details; each targetId is a group
		// id.
		UserLinkQueryParam queryParam = new UserLinkQueryParam();
		queryParam.setType(UserLinkQueryParam.TYPE_USERGROUP);
		queryParam.setUserId(userId);
		List<UserLinkEntity> list = useService.query(queryParam);
		return list;
	}

	/*
	 * 获取登陆用户租户下所有的用户
	 *
	 * */
	@RequestMapping(value = "getAllUsers/")
	@ResponseBody
	public String getAllUsersByTenent(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
			@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
			@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,ServletRequest request) throws UnsupportedEncodingException{
		String userName= null;
		if(request.getParameter("username") != null){
			// The username filter is URL-decoded as UTF-8, so a percent-encoded name arrives in
			// readable form.
			userName = URLDecoder.decode(request.getParameter("username"), "UTF-8");
		}
		// The requested page.size is overridden, so every page holds 10 users whatever the caller
		// sends.
		pageSize = 10;
		UserQueryParam userQueryParam = new UserQueryParam();
		userQueryParam.setTenantId(getLoginUserTenant(request));
		userQueryParam.setEnable(true);
		if (StringUtils.isNotBlank(userName)) {
			// 使用用户名模糊查询
			userQueryParam.setNameLike("%" + userName + "%");
		}
		// The count runs before paging is set, so it covers all enabled matches in the tenant, not
		// just one page.
		long totalCount = useService.count(userQueryParam);
		// Pages are 1-based: page 3 with size 10 starts at row 20.
		userQueryParam.setFirstResult((pageNumber-1)*pageSize);
		userQueryParam.setMaxResults(pageSize);
		List<UserEntity> userList = useService.query(userQueryParam);
		JSONArray array = new JSONArray();
		for(int i=0;i<userList.size();i++){
			JSONObject obj = new JSONObject();
			UserEntity entity = userList.get(i);
			obj.put("id", entity.getId());
			obj.put("version", entity.getRevision());
			obj.put("code", entity.getCode());
			obj.put("name", entity.getName());
			array.add(obj);
		}
		int totalPages =0;
		if((int)totalCount>0){
			// Rounds up: 23 users at 10 per page gives 23/10 = 2 plus 1 for the remainder 3, so 3
			// pages; a count of 0 gives 0 pages.
			totalPages = (int) (totalCount/pageSize);
			if(totalCount%pageSize!=0){
				totalPages = totalPages +1;
			}
		}
		JSONObject obj = new JSONObject();
		// "content" holds the array serialized as a string, not a nested JSON array, so the client
		// must parse it a second time; "first" is always false.
		obj.put("content", array.toString());
		obj.put("size", pageSize);
		obj.put("totalCount", totalCount);
		obj.put("first", false);
		obj.put("totalPages",totalPages);	//后台分页信息
		return obj.toString();
	}

	/*
	 * 根据用户组id分页获取关联的用户
	 *
	 * */
	@RequestMapping(value = "byGroup/")
	@ResponseBody
	public String selectByGroupId(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
			@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
			@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,ServletRequest request) throws UnsupportedEncodingException{
		String userName= null;
		if(request.getParameter("username") != null){
			userName = URLDecoder.decode(request.getParameter("username"), "UTF-8");
		}
		// The group id comes straight from the request parameter; when it is absent it stays null
		// and no group is set on the query.
		String groupId = request.getParameter("groupId");
		// Group members are paged 5 at a time regardless of the requested size.
		pageSize = 5;
		UserLinkQueryParam queryParam = new UserLinkQueryParam();
		queryParam.setGroupId(groupId);
		queryParam.setType(UserLinkQueryParam.TYPE_USERGROUP);
		if (StringUtils.isNotBlank(userName)) {
			// 使用用户名模糊查询
			queryParam.setNameLike("%" + userName + "%");
		}
		long totalCount = useService.count(queryParam);
		queryParam.setFirstResult((pageNumber-1)*pageSize);
		queryParam.setMaxResults(pageSize);
		List<? extends UserLink> userlinks = useService.query(queryParam);
		JSONArray array = new JSONArray();
		for(int i=0;i<userlinks.size();i++){
			JSONObject obj = new JSONObject();
			UserLink entity = userlinks.get(i);
			obj.put("id", entity.getId());
			obj.put("version", entity.getRevision());
			// Each link's user is fetched separately; a link whose user is not found is skipped,
			// so a page can list fewer than 5 entries while totalCount still counts that link.
			UserEntity userEntity = useService.getUserById(entity.getUserId());
			if (userEntity == null)
				continue;
			//将查出的用户存到页面;
			obj.put("code", userEntity.getCode());
			obj.put("name", userEntity.getName());
			array.add(obj);
		}
		int totalPages =0;
		if((int)totalCount>0){
			totalPages = (int) (totalCount/pageSize);
			if(totalCount%pageSize!=0){
				totalPages = totalPages +1;
			}
		}
		JSONObject obj = new JSONObject();
		obj.put("content", array.toString());
		obj.put("size", pageSize);
		obj.put("totalCount", totalCount);
		obj.put("first", false);
		obj.put("totalPages",totalPages);	//后台分页信息
		return obj.toString();
	}

	/**
	 * Builds a new SimpleDateFormat on each call, because that class is not thread-safe and this
	 * controller instance is shared by concurrent requests.
	 */
	public String currentTime(){
		Date date = new Date();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 按照这个模式进行格式化出来的是一个 String  类型
		return format.format(date);
	}
}
