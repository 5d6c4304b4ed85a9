/*
 * Loads a licence properties file once and validates it on demand. doCheck() requires the expiry
 * and signature entries, parses the date strictly and decodes the signature as Base64. It rejects
 * the licence from the day after the expiry date, then verifies an RSA signature over every other
 * entry. init() must run first; until a licence has been loaded, doCheck() reports the reason
 * stored in loadError.
 */
package com.galnovex.bpm.rest.filter.licence;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 产品许可证的检查：init(appDir)读取web应用目录下的许可证，doCheck()在每个请求上验证它。
 *
 * <pre>
 * 许可证是UTF-8的properties文件 WEB-INF/licence/bpm.licence：
 *   expireDate=yyyy-MM-dd       有效期（含当天）
 *   signature=...               其余各项按键排序、每项一行"键=值\n"，以产品私钥做SHA256withRSA签名，Base64
 *   其余各项（如licensee）随签名一起受保护
 * 签名以内嵌的产品公钥验证。本构建没有产品的公钥（PUBLIC_KEY为空），所以任何许可证都通不过验证。
 * </pre>
 */
public class LicenceChecker {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/** 许可证文件，相对于web应用目录 */
	public static final String LICENCE_FILE = "WEB-INF/licence/bpm.licence";

	private static final String EXPIRE_DATE = "expireDate";
	private static final String SIGNATURE = "signature";
	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

	/** 产品的许可证公钥（X.509 SubjectPublicKeyInfo，Base64）；本构建没有 */
	private static final String PUBLIC_KEY = "";

	/**
	 * Null until init() reads the file successfully; doCheck() treats null as not loaded.
	 */
	private Properties licence;

	/** 许可证读不到时的原因 */
	private String loadError = "licence not found";

	public void init(String appDir) {
		// A null directory returns without changing any state, so the default reason "licence not
		// found" remains.
		if (appDir == null) {
			return;
		}
		File file = new File(appDir, LICENCE_FILE);
		if (!file.isFile()) {
			loadError = "licence not found: " + LICENCE_FILE;
			return;
		}
		// Read through a UTF-8 reader, because Properties.load on a raw InputStream would decode
		// the file as ISO-8859-1.
		try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
			Properties properties = new Properties();
			properties.load(reader);
			licence = properties;
		} catch (Exception e) {
			logger.error("Can not read the licence " + file, e);
			loadError = "licence invalid: can not be read";
		}
	}

	public void doCheck() throws LicenceException {
		if (licence == null) {
			throw new LicenceException(loadError);
		}
		String expireDate = licence.getProperty(EXPIRE_DATE);
		String signature = licence.getProperty(SIGNATURE);
		if (expireDate == null || signature == null) {
			throw new LicenceException("licence invalid: " + EXPIRE_DATE + " and " + SIGNATURE + " are required");
		}
		Date lastDay;
		byte[] signatureBytes;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Strict parsing rejects out-of-range days or months instead of rolling them over into
			// the next month or year.
			format.setLenient(false);
			lastDay = format.parse(expireDate.trim());
			signatureBytes = Base64.getDecoder().decode(signature.trim());
		} catch (ParseException | IllegalArgumentException e) {
			throw new LicenceException("licence invalid: " + e.getMessage());
		}
		// parse() gives local midnight at the start of the expiry day, and 86,400,000 ms are
		// added, so the licence stays valid through that whole day in the default time zone and
		// fails from the next midnight.
		if (System.currentTimeMillis() >= lastDay.getTime() + 24L * 60 * 60 * 1000) {
			throw new LicenceException("licence expired");
		}
		// The signature is checked after the date, so an expired licence is reported as expired
		// even when its signature is bad.
		if (!verify(signatureBytes)) {
			throw new LicenceException("licence invalid: signature does not verify");
		}
	}

	private boolean verify(byte[] signatureBytes) throws LicenceException {
		// With no key to verify against, this throws instead of returning false, so doCheck()
		// reports that cause rather than a signature mismatch.
		if (PUBLIC_KEY.isEmpty()) {
			throw new LicenceException("licence invalid: no product key to verify the signature with");
		}
		// Rebuilds the signed text as one "key=value" line per entry, each ending in a newline, in
		// key order; keys compare as Strings, so uppercase keys sort before lowercase ones.
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, String> entry : signedEntries().entrySet()) {
			content.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
			Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			verifier.initVerify(key);
			verifier.update(content.toString().getBytes(StandardCharsets.UTF_8));
			return verifier.verify(signatureBytes);
		} catch (Exception e) {
			logger.error("Can not verify the licence signature", e);
			return false;
		}
	}

	/**
	 * Every entry except signature is covered, including expireDate, so editing any value or
	 * adding an entry breaks verification; the TreeMap supplies the sorted order that the signer
	 * must use.
	 */
	private TreeMap<String, String> signedEntries() {
		TreeMap<String, String> entries = new TreeMap<String, String>();
		for (String name : licence.stringPropertyNames()) {
			if (!SIGNATURE.equals(name)) {
				entries.put(name, licence.getProperty(name));
			}
		}
		return entries;
	}
}
