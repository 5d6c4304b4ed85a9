package com.galnovex.bpm;

import com.galnovex.bpm.server.BpmHomeContext;

import java.io.File;

/**
 * Starts the BPM root context once per test JVM, on an in-memory H2 database.
 */
public final class BpmTestHome {

	private BpmTestHome() {
	}

	/**
	 * Synchronized, so that test classes starting together initialise the home only once.
	 */
	public static synchronized void start() {
		try {
			// Throws IllegalStateException until the root context has been started. After that, a
			// call does nothing.
			BpmHomeContext.getInstance();
		} catch (IllegalStateException notYet) {
			// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive between connections.
			System.setProperty("bpm.jdbc.url", "jdbc:h2:mem:bpmtest;DB_CLOSE_DELAY=-1");
			File home = new File("target/bpm-test-home");
			System.setProperty(BpmHomeContext.HOME_PROPERTY, home.getAbsolutePath());
			BpmHomeContext.initHomeRoot(home.getAbsolutePath(), 0);
		}
	}
}
