/*
 * Serves GET requests for the index page under the root path by reading the logged-in user from
 * the request and passing that user's name and super-admin flag to the view named index.
 */
package uap.web.ecmgr.web.index;

import com.galnovex.bpm.web.ctrl.base.UBPMBaseCtrl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import uap.web.ecmgr.service.account.ShiroDbRealm;

/**
 * 
 * 功能描述: <br>
 * 系统首页控制类
 *
 *
 */
@Controller
@RequestMapping(value = "/")
public class IndexController extends UBPMBaseCtrl {
	
    @RequestMapping(value = "index", method = RequestMethod.GET)
    public String index(HttpServletRequest req, HttpServletResponse resp, ModelMap model) {
    	
    	ShiroDbRealm.ShiroUser cuser = this.getLoginUser(req);
    	
    	// The admin flag added below is the string "true" or "false" rather than a boolean.
    	model.addAttribute("cusername", cuser.getName());
    	//登录用户是否是超级管理员
    	model.addAttribute("isSuperAdmin", String.valueOf(cuser.isSuperAdmin()));
    	return "index";
    }
    
   
}
