/*
 * Reads, deletes and updates a single user link by id over REST. Each handler first loads the
 * entity through getUserLinkFromRequest of the base resource. Writes go through the user service
 * of the engine configuration obtained from BpmServiceUtils. Responses are built by casting
 * restResponseFactory to BpmRestResponseFactory, with a root URL cut from the request URL.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.userlink.BpmUserLinkRequest;
import com.galnovex.bpm.rest.service.api.identity.userlink.BpmUserLinkResponse;
import com.galnovex.bpm.rest.utils.BeanUtils;
import com.galnovex.bpm.server.BpmServiceUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmUserLinkResource extends BpmBaseUserLinkResource {

  @RequestMapping(value = "/identity/ext/userlinks/{userLinkId}", method = RequestMethod.GET, produces = "application/json")
  public BpmUserLinkResponse getUserLink(@PathVariable String userLinkId, HttpServletRequest request) {
    UserLinkEntity userLink = getUserLinkFromRequest(userLinkId);
    String serverRootUrl = request.getRequestURL().toString();
    // The route guarantees the segment is present, so indexOf is non-negative. Everything before
    // it is the root, for example ".../bpm" from ".../bpm/identity/ext/userlinks/42".
    serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/identity/ext/userlinks/"));
    return ((BpmRestResponseFactory) restResponseFactory).createUserLinkResponse(userLink, serverRootUrl);
  }

  @RequestMapping(value = "/identity/ext/userlinks/{userLinkId}", method = RequestMethod.DELETE)
  public void deleteUserLink(@PathVariable String userLinkId, HttpServletResponse response) {
    UserLinkEntity userLink = getUserLinkFromRequest(userLinkId);
    // Any failure of the delete is rethrown as an ActivitiException naming the id, without the
    // original cause. Status 204 is set only after a successful delete.
    try {
      BpmServiceUtils.getBpmEngineConfiguration().getUserService().delete(userLink);
    } catch (Exception e) {
      throw new ActivitiException("\u5220\u9664\u7528\u6237\u5173\u8054\u5173\u7cfb\u51fa\u9519\u4e86\uff1a'" + userLinkId + "'");
    }

    response.setStatus(HttpStatus.NO_CONTENT.value());
  }

  @RequestMapping(value = "/identity/ext/userlinks/{userLinkId}", method = RequestMethod.PUT, produces = "application/json")
  public BpmUserLinkResponse updateUserLink(@PathVariable String userLinkId, @RequestBody BpmUserLinkRequest bpmRestRequest,
          HttpServletRequest request) {
    UserLinkEntity userLink = getUserLinkFromRequest(userLinkId);
    // The BeanUtils copy between request and loaded entity must run before save, so that the save
    // and the response see the same entity state.
    BeanUtils.copyProperties(userLink, bpmRestRequest);
    // A save failure surfaces as an ActivitiException naming the id, and no response is built.
    try {
      BpmServiceUtils.getBpmEngineConfiguration().getUserService().save(userLink);
    } catch (Exception e) {
      throw new ActivitiException("\u66f4\u65b0\u7528\u6237\u5173\u8054\u5173\u7cfb\u62a5\u9519\u4e86'" + userLinkId + "'");
    }
    String serverRootUrl = request.getRequestURL().toString();
    serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/identity/ext/userlinks/"));
    return ((BpmRestResponseFactory) restResponseFactory).createUserLinkResponse(userLink, serverRootUrl);
  }
}
