/*
 * Looks up localized message text by key in a resource bundle for the JVM's default locale,
 * through one shared instance; callers get null instead of an exception and must supply their own
 * fallback text.
 */
package com.galnovex.bpm.multilang;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 多语言：按当前语言环境把消息（如异常信息）换成资源包 com/galnovex/bpm/multilang/messages*.properties 中的文字
 */
public class LanguageFactory {

	public static final String BUNDLE_NAME = "com.galnovex.bpm.multilang.messages";

	private static final LanguageFactory instance = new LanguageFactory();

	private LanguageFactory() {
	}

	public static LanguageFactory getInstance() {
		return instance;
	}

	/**
	 * 消息在当前语言中的文字；资源包或其中的键不存在时为null
	 */
	public String getValue(String key) {
		if (key == null) {
			return null;
		}
		try {
			// The bundle is requested on every call, so a changed Locale.getDefault() applies to
			// the next lookup; ResourceBundle caches loaded bundles itself.
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());
			return bundle.containsKey(key) ? bundle.getString(key) : null;
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
