/*
 * Computes request signatures. The RestHMacParam overload first checks the optional validity
 * window. It then builds the signed string from the request path and the fields that have values,
 * and returns its HMAC as lowercase hex. The order of the fields is fixed, so the caller must sign
 * the same fields in the same order for the values to match.
 */
package com.galnovex.bpm.rest.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

/**
 * REST请求的HMAC签名，结果为小写十六进制。
 *
 * <pre>
 * 请求签名的数据（UTF-8）：请求路径，其后按以下顺序接上有值的部分：
 *   &amp;tenant=租户编码 &amp;operator=操作人 &amp;beginTs=起始时间戳 &amp;expireTs=截止时间戳 &amp;ip=调用方IP
 * 例：http://host/ctx/service/runtime/ext/tasktype/1&amp;tenant=t1&amp;expireTs=1700000000000
 * 种子（租户的token）为HMAC的密钥。beginTs/expireTs为毫秒时间戳，当前时间不在其间时签名无效；
 * ipAuth有值时签名的是服务端看到的调用方地址。
 * </pre>
 */
public class DigestUtils {

	/**
	 * Each constant's name is also the JCA algorithm name passed to Mac.getInstance and
	 * SecretKeySpec.
	 */
	public enum Algorithm_HMAC {
		HmacSHA1
	}

	/**
	 * 请求的签名；签名不在有效期内时抛出IllegalArgumentException
	 */
	public static String hmac(RestHMacParam param, String seed, Algorithm_HMAC algorithm) {
		// The time window is checked before signing, so a request outside it fails with
		// IllegalArgumentException rather than with a mismatching signature.
		checkValidTime(param);
		return hmac(signData(param), seed, algorithm);
	}

	/**
	 * .NET SDK的请求签名：数据与规则同 hmac(RestHMacParam, ...)，种子由调用方把.NET SDK的三段拼成
	 */
	public static String hmac_net(RestHMacParam param, String seed, Algorithm_HMAC algorithm) {
		return hmac(param, seed, algorithm);
	}

	/**
	 * 以seed为密钥对data（UTF-8）做HMAC
	 */
	public static String hmac(String data, String seed, Algorithm_HMAC algorithm) {
		try {
			Mac mac = Mac.getInstance(algorithm.name());
			// The seed's UTF-8 bytes form the key; a null seed or null data throws
			// NullPointerException.
			mac.init(new SecretKeySpec(seed.getBytes(StandardCharsets.UTF_8), algorithm.name()));
			return Hex.encodeHexString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Can not compute " + algorithm, e);
		}
	}

	private static String signData(RestHMacParam param) {
		StringBuilder data = new StringBuilder(param.getRequestPath());
		append(data, "tenant", param.getTenant());
		append(data, "operator", param.getOperatorID());
		append(data, "beginTs", param.getBeginTs());
		append(data, "expireTs", param.getExpireTs());
		// The ip part is added only when ipAuth has a value, and it carries remoteAddr, not
		// ipAuth; a blank remoteAddr then adds nothing.
		if (StringUtils.isNotBlank(param.getIpAuth())) {
			append(data, "ip", param.getRemoteAddr());
		}
		return data.toString();
	}

	/**
	 * Blank values are skipped and the rest are trimmed; for example, operator " u1 " adds
	 * "&operator=u1", while an empty tenant adds nothing.
	 */
	private static void append(StringBuilder data, String name, String value) {
		if (StringUtils.isNotBlank(value)) {
			data.append('&').append(name).append('=').append(value.trim());
		}
	}

	private static void checkValidTime(RestHMacParam param) {
		long now = System.currentTimeMillis();
		// Both bounds are inclusive, so a time equal to beginTs or expireTs still passes; a
		// non-numeric timestamp throws NumberFormatException, which is itself an
		// IllegalArgumentException.
		if (StringUtils.isNotBlank(param.getBeginTs()) && now < Long.parseLong(param.getBeginTs().trim())) {
			throw new IllegalArgumentException("The signature is not valid before " + param.getBeginTs());
		}
		if (StringUtils.isNotBlank(param.getExpireTs()) && now > Long.parseLong(param.getExpireTs().trim())) {
			throw new IllegalArgumentException("The signature expired at " + param.getExpireTs());
		}
	}
}
