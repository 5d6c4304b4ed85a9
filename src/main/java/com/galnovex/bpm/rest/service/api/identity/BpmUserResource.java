/*
 * Serves single-user REST operations: fetch by id, check whether a user code is taken, look up a
 * user by code and password, delete, and update. Lookups by id go through getUserFromRequest of
 * the base resource, and writes go through the user service from the engine configuration. Every
 * response object comes from restResponseFactory cast to BpmRestResponseFactory, with a root URL
 * cut from the request URL.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.user.BpmUserRequest;
import com.galnovex.bpm.rest.service.api.identity.user.BpmUserResponse;
import com.galnovex.bpm.server.BpmServiceUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.exceptions.TooManyResultsException;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springside.modules.security.utils.Digests;
import org.springside.modules.utils.Encodes;

@RestController
public class BpmUserResource extends BpmBaseUserResource {

  @RequestMapping(value = "/identity/ext/users/{userId}", method = RequestMethod.GET, produces = "application/json")
  public BpmUserResponse getUser(@PathVariable String userId, HttpServletRequest request) {
    UserEntity userEntity = getUserFromRequest(userId);
    String serverRootUrl = request.getRequestURL().toString();
    // The root is everything before the first "/identity", which the route guarantees is present.
    // This handler builds a query response, while the other handlers here build a full user
    // response.
    serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/identity"));
    return ((BpmRestResponseFactory) restResponseFactory).createUserQueryResponse(userEntity, serverRootUrl);
  }

  // Returns 1 when a user with the code already exists, 0 otherwise
  @RequestMapping(value = "/identity/ext/users/usercodecheck/{usercode}", method = RequestMethod.GET, produces = "application/json")
  public int userCodeCheck(@PathVariable String usercode, HttpServletRequest request) {
    // A blank code is rejected with an exception before any lookup.
    if (StringUtils.isBlank(usercode)) {
      throw new ActivitiException("\u6839\u636e\u7528\u6237CODE\u67e5\u627e\u7528\u6237\u65f6\uff0cusercode\u4e0d\u80fd\u4e3a\u7a7a\uff01");
    }
    UserEntity userEntity = null;
    // If the lookup matches more than one row, MyBatis raises TooManyResultsException. That is
    // taken as the code already being in use and answered with 1.
    try {
      userEntity = BpmServiceUtils.getUserService().getUserByCode(usercode);
    } catch (TooManyResultsException e) {
      return 1;
    }
    if (userEntity == null) {
      return 0;
    } else {
      return 1;
    }
  }

  /**
   * Returns the user only when both code and password match. A blank code or a blank password is
   * rejected before any lookup.
   */
  @RequestMapping(value = "/identity/ext/users/usercode", method = RequestMethod.POST, produces = "application/json")
  public BpmUserResponse getUser(@RequestBody BpmUserRequest bpmUserRequest, HttpServletRequest request) {
    String psw = bpmUserRequest.getPassword();
    String userCode = bpmUserRequest.getCode();
    if (StringUtils.isBlank(userCode) || StringUtils.isBlank(psw)) {
      throw new ActivitiException("\u6839\u636e\u7528\u6237CODE\u67e5\u627e\u7528\u6237\u65f6\uff0cuserCode\u3001password\u4e0d\u80fd\u4e3a\u7a7a\uff01");
    }
    UserEntity userEntity = BpmServiceUtils.getUserService().getUserByCode(userCode);
    if (userEntity == null) {
      throw new ActivitiObjectNotFoundException(
              "Could not find a user with userCode '" + userCode + "' in current tenant.", UserEntity.class);
    }
    // The stored salt is hex. The supplied password bytes are hashed with SHA-1 using that salt
    // and 1024 iterations, then hex-encoded and compared with the stored hash.
    byte[] saltBytes = Encodes.decodeHex(userEntity.getSalt());
    String newEncryptPwd = Encodes.encodeHex(Digests.sha1(psw.getBytes(), saltBytes, 1024));
    // A wrong password raises the same not-found exception as an unknown code, so callers cannot
    // tell which check failed.
    if (!userEntity.getPassword().equals(newEncryptPwd)) {
      throw new ActivitiObjectNotFoundException("Could not find a user with userCode '" + userCode + "' in current tenant.",
              UserEntity.class);
    }
    String serverRootUrl = request.getRequestURL().toString();
    serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/identity/ext/users/usercode"));
    return ((BpmRestResponseFactory) restResponseFactory).createUserResponse(userEntity, serverRootUrl);
  }

  @RequestMapping(value = "/identity/ext/users/{userId}", method = RequestMethod.DELETE)
  public void deleteUser(@PathVariable String userId, HttpServletResponse response) {
    UserEntity userEntity = getUserFromRequest(userId);
    // Any error during deletion becomes an ActivitiException naming the id. Status 204 is set only
    // when the delete succeeds.
    try {
      BpmServiceUtils.getBpmEngineConfiguration().getUserService().deleteUser(userEntity);
    } catch (Exception e) {
      throw new ActivitiException("\u5220\u9664\u7528\u6237\u51fa\u9519\u4e86\uff1a'" + userId + "'");
    }

    response.setStatus(HttpStatus.NO_CONTENT.value());
  }

  @RequestMapping(value = "/identity/ext/users/{userId}", method = RequestMethod.PUT, produces = "application/json")
  public BpmUserResponse updateUser(@PathVariable String userId, @RequestBody JSONObject bpmRestRequest,
          HttpServletRequest request) {
    UserEntity userEntity = getUserFromRequest(userId);
    // The update call runs only when populateUserFromRequest returns true. The response is built
    // either way, from the entity as it now stands.
    boolean isChanged = populateUserFromRequest(userEntity, bpmRestRequest);
    if (isChanged) {
      try {
        BpmServiceUtils.getBpmEngineConfiguration().getUserService().updateUser(userEntity);
      } catch (Exception e) {
        throw new ActivitiException("\u66f4\u65b0\u7528\u6237\u62a5\u9519\u4e86'" + userId + "'");
      }
    }
    String serverRootUrl = request.getRequestURL().toString();
    serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/identity/ext/users/"));
    return ((BpmRestResponseFactory) restResponseFactory).createUserResponse(userEntity, serverRootUrl);
  }
}
