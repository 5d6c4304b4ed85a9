/*
 * Serves the login page for both GET and POST, putting the default RSA public key's modulus and
 * exponent into the model as hex text so the page can encrypt the password before submitting.
 */
package uap.web.ecmgr.web.login;

import com.galnovex.web.utils.RSAUtils;

import java.security.interfaces.RSAPublicKey;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 
 * 功能描述: <br>
 * 登录页：表单的提交由BpmAuthenticationFilter处理，登录失败时（请求中带有shiro_error_msg）回到本页
 *
 */
@Controller
@RequestMapping(value = "/login")
public class LoginController {

	@RequestMapping(method = { RequestMethod.GET, RequestMethod.POST })
	public String login(ModelMap model) {
		// 页面用此公钥加密密码，由RSAUtils.decryptStringByJs解密
		RSAPublicKey publicKey = RSAUtils.getDefaultPublicKey();
		// BigInteger.toString(16) gives lowercase hex with no prefix or padding; for example an
		// exponent of 65537 would become 10001.
		model.addAttribute("rsaModulus", publicKey.getModulus().toString(16));
		model.addAttribute("rsaExponent", publicKey.getPublicExponent().toString(16));
		return "login";
	}
}
