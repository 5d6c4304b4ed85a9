/*
 * Exposes a POST endpoint that computes an HMAC-SHA1 digest from the "seed" and "tenantId" values
 * of a JSON body and returns it as the data of a DataResponse.
 */
package com.galnovex.bpm.rest.service.api.crypto;

import com.galnovex.bpm.rest.security.DigestUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.activiti.rest.common.api.DataResponse;
import org.apache.commons.lang.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmCrypto {

	@RequestMapping(value = "/hmacsha1", method = RequestMethod.POST, produces = "application/json")
	public DataResponse getResult(@RequestBody Map<String, Object> data, @RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest) {
		String seed = null;
		String tenantId = null;
		if (data != null) {
			seed = (String) data.get("seed");
			tenantId = (String) data.get("tenantId");
		}
		// Both values must be non-blank; if either is missing, null or whitespace, or the body is
		// null, the endpoint returns an empty DataResponse instead of an error. Values that are
		// not strings make the casts above fail.
		if (StringUtils.isNotBlank(seed) && StringUtils.isNotBlank(tenantId)) {
			// tenantId is passed first and seed second to DigestUtils.hmac.
			String hmac= DigestUtils.hmac(tenantId, seed, DigestUtils.Algorithm_HMAC.HmacSHA1);
			DataResponse dr=new DataResponse();
			dr.setData(hmac);
			return dr;
		}

		return new DataResponse();
	}

}
