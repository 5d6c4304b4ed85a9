/*
 * Checks that the REST layer refuses to run without a valid licence, both through LicenceFilter
 * and by calling LicenceChecker directly. Each refusal case writes a licence text into a fresh
 * temporary folder, points a new checker at it and expects doCheck to throw LicenceException whose
 * message starts with the expected text.
 */
package com.galnovex.bpm.rest.filter.licence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.galnovex.bpm.rest.filter.LicenceFilter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * No licence is shipped: LicenceFilter refuses every REST call; the checker refuses missing, malformed, expired and
 * unverifiable licences.
 */
public class LicenceCheckerTest {

	/**
	 * Its root is an empty webapp folder, and each assertRefused call takes a new subfolder, so
	 * the cases share no file.
	 */
	@Rule
	public TemporaryFolder webapp = new TemporaryFolder();

	@RestController
	public static class AnyResource {
		@RequestMapping("/any")
		public String any() {
			return "reached";
		}
	}

	@Test
	public void licenceFilterRefusesWithoutALicence() throws Exception {
		LicenceFilter filter = new LicenceFilter();
		// The servlet context's base is the empty folder, so the filter finds no licence.
		filter.init(new MockFilterConfig(new MockServletContext("file:" + webapp.getRoot().getAbsolutePath())));
		MockMvcBuilders.standaloneSetup(new AnyResource()).addFilters(filter).build()
				.perform(get("/service/any").servletPath("/service")).andExpect(status().isForbidden());
	}

	@Test
	public void checkerRefusesMissingMalformedExpiredAndUnverifiableLicences() throws Exception {
		assertRefused(null, "licence not found");
		assertRefused("licensee=x\n", "licence invalid: expireDate and signature are required");
		// A date not in year-month-day form is invalid.
		assertRefused("expireDate=31.12.2999\nsignature=AAAA\n", "licence invalid");
		// A past date is reported as expired once both required keys are present.
		assertRefused("expireDate=2000-01-01\nsignature=AAAA\n", "licence expired");
		assertRefused("licensee=x\nexpireDate=2999-12-31\nsignature=AAAA\n", "licence invalid: no product key");
	}

	/**
	 * A null licence writes no file and so tests the missing case; any other text is written as
	 * UTF-8 under LICENCE_FILE.
	 */
	private void assertRefused(String licence, String message) throws Exception {
		File dir = webapp.newFolder();
		if (licence != null) {
			File file = new File(dir, LicenceChecker.LICENCE_FILE);
			// Creates parent folders in case LICENCE_FILE names a path below the folder.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), licence.getBytes(StandardCharsets.UTF_8));
		}
		LicenceChecker checker = new LicenceChecker();
		checker.init(dir.getAbsolutePath());
		try {
			checker.doCheck();
			fail("licence accepted: " + licence);
		} catch (LicenceException e) {
			// A prefix match, so a message may carry detail after the expected text.
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void noAppDirIsNoLicence() throws Exception {
		LicenceChecker checker = new LicenceChecker();
		// A null folder gives exactly the same message as a missing file.
		checker.init(null);
		try {
			checker.doCheck();
			fail();
		} catch (LicenceException e) {
			assertEquals("licence not found", e.getMessage());
		}
	}
}
