/*
 * Stand-in for the China Customs H4A SDK's Coherence cache client (cn.gov.customs.casp.sdk.hmdg), written from its
 * callers in this project. There is no Coherence grid here: caches live in this process, so there is no
 * client configuration to load.
 */
package cn.gov.customs.casp.sdk.hmdg.client.config;

public class ConfigEnv {

	private ConfigEnv() {
	}

	public static void loadDefualtConfig(String url) {
		// nothing to load: see CacheServiceFactory
	}
}
