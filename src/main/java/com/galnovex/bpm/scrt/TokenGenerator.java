/*
 * Makes a fresh credential pair on each call. Random bytes, hex-encoded, become the client token,
 * and DigestUtils.hmac with HMAC-SHA1 over the id and that token becomes the server credential.
 */
package com.galnovex.bpm.scrt;

import com.galnovex.bpm.rest.security.DigestUtils;

import java.security.SecureRandom;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 生成租户（或流程目录的应用）的REST凭据
 */
public class TokenGenerator {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/** token的随机字节数 */
	private static final int TOKEN_BYTES = 32;

	private final SecureRandom random = new SecureRandom();

	/**
	 * 新的凭据：token为随机的64位小写十六进制串；服务端凭据为以token对id做的HMAC-SHA1
	 *
	 * @param code
	 *            租户或应用的编码
	 * @param id
	 *            租户或应用的id
	 */
	public ApplicationToken createToken(String code, String id) {
		byte[] bytes = new byte[TOKEN_BYTES];
		// Each call draws new bytes from the shared SecureRandom, so two calls with the same code
		// and id still give different tokens.
		random.nextBytes(bytes);
		// Two hex digits per byte, so 32 random bytes yield a 64-character string.
		String token = Hex.encodeHexString(bytes);
		String credential = DigestUtils.hmac(id, token, DigestUtils.Algorithm_HMAC.HmacSHA1);
		// Logs only the code, never the token or the credential.
		logger.info("New REST token for " + code);
		return new ApplicationToken(token, credential);
	}
}
