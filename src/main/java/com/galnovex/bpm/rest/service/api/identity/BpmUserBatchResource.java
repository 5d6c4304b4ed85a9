/*
 * Creates a batch of users in one request. The whole batch is rejected when codes repeat within it
 * or when any code already exists. Organization codes are then resolved to ids with a single org
 * query, and every UserEntity is built and validated. Only after all of them pass is the list
 * handed to insertUsers in one call, and a response per stored user is returned with status 201.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.impl.OrgQueryParam;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.core.org.Org;
import com.galnovex.bpm.rest.service.api.BpmBatchRequest;
import com.galnovex.bpm.rest.service.api.BpmBatchResponse;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.user.BpmUserRequest;
import com.galnovex.bpm.rest.service.api.identity.user.BpmUserResponse;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户有关资源
 */
@RestController
public class BpmUserBatchResource extends BpmBaseUserResource {

    /**
     * POST /batch/ext/users -> Create one or muti users
     * 保存用户
     */
    @RequestMapping(value = "/batch/ext/users", method = RequestMethod.POST, produces = "application/json")
    public BpmBatchResponse<BpmUserResponse> saveUsers(@RequestBody BpmBatchRequest<BpmUserRequest> bpmRequest, @RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest, HttpServletResponse response) {
        // Every loop below iterates this list, so the batch request must carry a non-null body
        // list.
        List<BpmUserRequest> userRequest = bpmRequest.getReuqestBody();
        BpmBatchResponse<BpmUserResponse> bpmBatchResponse = new BpmBatchResponse<>();
        // 检查ID是否重复
        List<String> codesList = new ArrayList<>();
        for (BpmUserRequest bpmUserRequest : userRequest) {
            String codeTemp = bpmUserRequest.getCode();
            // Codes are compared with equals, so [a, b, a] fails at the third entry; two null
            // codes also count as a repeat.
            if (codesList.contains(codeTemp)) {
                throw new ActivitiException("用户ID不能重复！");
            }
            codesList.add(codeTemp);
        }

        // 检查用户是否存在
        UserQueryParam userQueryParam = new UserQueryParam();
        userQueryParam.setCodes(codesList);
        // One query checks the whole batch. If users with any of these codes exist, all of their
        // codes are listed in the error and nothing is saved.
        List<UserEntity> userList = BpmServiceUtils.getBpmEngineConfiguration().getUserService().query(userQueryParam);
        if (userList != null && userList.size() > 0){
            List<String> existingCodes = new ArrayList<>();
            for (UserEntity existingUser : userList) {
                String codeTemp = existingUser.getCode();
                existingCodes.add(codeTemp);
            }
            throw new ActivitiException("用户ID"+ ArrayUtils.toString(existingCodes) +"已存在！");
        }

        List<UserEntity> users = new ArrayList<>();
        List<BpmUserResponse> bpmUserResponses = new ArrayList<>();

        // Collects each distinct orgCode from users that give no org id, so that one org query can
        // resolve all of them.
        List<String> orgCodes = new ArrayList<>();
        for (BpmUserRequest bpmUserRequest : userRequest) {
            // 如果没有orgId 但是有orgCode则需要处理
            if(StringUtils.isBlank(bpmUserRequest.getOrg()) && StringUtils.isNotBlank(bpmUserRequest.getOrgCode())){
                if(!orgCodes.contains(bpmUserRequest.getOrgCode())){
                    orgCodes.add(bpmUserRequest.getOrgCode());
                }
            }
        }

        // This stays null when no user needs code resolution. The later lookup runs only for users
        // whose code is in orgCodes, and the list is non-empty in that case.
        List<? extends Org> orgCodesUserList = null;
        if(orgCodes.size()>0){
            OrgQueryParam orgQueryParam = new OrgQueryParam();
            orgQueryParam.setCodes(orgCodes);
            orgCodesUserList = BpmServiceUtils.getBpmEngineConfiguration().getOrgService().query(orgQueryParam);
        }

        // 构建用户实体
        for (BpmUserRequest bpmUserRequest : userRequest) {
            UserEntity userEntity = new UserEntity();
            // The request is converted to JSON so that the shared populateUserFromRequest can fill
            // the entity.
            populateUserFromRequest(userEntity, (JSONObject) toJSON(bpmUserRequest));
            // 如果用户信息中的org没有传入 用orgCode进行查询
            if(StringUtils.isBlank(bpmUserRequest.getOrg()) && orgCodes.contains(bpmUserRequest.getOrgCode())){
                // 根据orgCode查询对应的组织id
                Org org = IdentityUtils.getOrg(orgCodesUserList ,bpmUserRequest.getOrgCode());
                // An unknown orgCode is not an error: the org id is simply not set from the code.
                if(org != null){
                    userEntity.setOrg(org.getId());
                }
            }
            // 检查名称
            String userName = userEntity.getName();
            // Name and salt are checked on the populated entity, and a value that is blank after
            // trimming stops the batch before any insert.
            if (userName == null || "".equals(userName.trim())) {
                throw new ActivitiException("用户名称不能为空！");
            }
            // 检查salt
            String salt = userEntity.getSalt();
            if (salt == null || "".equals(salt.trim())) {
                throw new ActivitiException("salt不能为空！");
            }

            users.add(userEntity);
        }

        // 进行入库
        try {
            // Insertion happens once for the full list, only after every entity has passed
            // validation; a failure is rethrown with its cause.
            BpmServiceUtils.getBpmEngineConfiguration().getUserService().insertUsers(users);
        } catch (Exception e) {
            throw new ActivitiException("保存用户时出错了", e);
        }
        for (UserEntity userEntity : users) {
            // Each response gets the request URL with "/batch/ext/users" removed as its root.
            bpmUserResponses.add(((BpmRestResponseFactory) restResponseFactory).createUserResponse(userEntity, httpRequest.getRequestURL().toString().replace("/batch/ext/users", "")));
        }

        response.setStatus(HttpStatus.CREATED.value()); // 201 Status.
        bpmBatchResponse.setResponseBody(bpmUserResponses);
        // 返回添加成功的用户信息
        return bpmBatchResponse;
    }
}
