/*
 * Runs the shared library's config update, encrypted storage, check frequency and phone helpers
 * under Robolectric against the test server. The update tests pass version 1.0 to get the server's
 * newer 2.0 config and 2.0 to get nothing. The frequency rules run once for Config and once for
 * RequestedConfiguration through one helper that takes each timeToCheckForConfigUpdate as a
 * BiPredicate. Each frequency case gets a SharedPreferences written by lastCheckedDaysAgo.
 */
package app.defender.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import app.defender.mobileapp.controls.Date;
import app.defender.mobileapp.serialization.BaseConfig;
import app.defender.mobileapp.serialization.CheckFrequency;

import java.io.File;
import java.util.Calendar;
import java.util.function.BiPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shared library's config and phone calls, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	private final Application _context = RuntimeEnvironment.getApplication();

	@Test
	public void getUpdateGivesTheNewerConfigAndNothingForTheCurrentVersion() {
		assertTrue(Config.getUpdate(_context, "Mobile Swipe", "1.0", 443, "pw").contains("<MobileSwipeConfig version=\"2.0\""));
		// The current version gives the empty string rather than null.
		assertEquals("", Config.getUpdate(_context, "Mobile Swipe", "2.0", 443, "pw"));
	}

	@Test
	public void requestedConfigurationKeepsTheRawResult() {
		RequestedConfiguration newer = new RequestedConfiguration().getUpdate(_context, "Mobile Swipe", "1.0", 443, "seed");
		assertTrue(newer.hasResults());
		assertTrue(newer.getRawServerResult().contains("version=\"2.0\""));
		assertFalse(newer.isContainsErrors());

		// With no newer config there are no results.
		assertFalse(new RequestedConfiguration().getUpdate(_context, "Mobile Swipe", "2.0", 443, "seed").hasResults());
	}

	@Test
	public void requestedConfigurationFlagsAFailedRequest() {
		// a slash makes a path that the server does not know
		RequestedConfiguration failed = new RequestedConfiguration().getUpdate(_context, "Mobile/Swipe", "1.0", 443, "seed");
		// A 404 from the server is not thrown: it sets the error flag and message and leaves no
		// results.
		assertTrue(failed.isContainsErrors());
		assertTrue(failed.getErrorMessage().contains("404"));
		assertFalse(failed.hasResults());
	}

	@Test
	public void requestedConfigurationStoresTheConfigEncrypted() throws Exception {
		// updateLocalConfigFile writes app.Config into the given directory encrypted under the
		// seed, so SimpleCrypto.decrypt with the same seed must give the text back unchanged.
		File dir = new File(_context.getFilesDir(), "config");
		RequestedConfiguration.updateLocalConfigFile("<MobileSwipeConfig/>", dir.getPath(), "seed");
		String stored = FileOperations.readFileContentsIntoString(new File(dir, "app.Config").getPath());
		assertEquals("<MobileSwipeConfig/>", SimpleCrypto.decrypt("seed", stored));
	}

	private static BaseConfig configChecked(final CheckFrequency frequency) {
		// An anonymous subclass whose initializer sets the protected field directly, since
		// BaseConfig has no setter for the check frequency.
		return new BaseConfig() {
			{
				configCheckFrequencyField = frequency;
			}
		};
	}

	private SharedPreferences lastCheckedDaysAgo(int days) {
		Calendar lastCheck = Calendar.getInstance();
		lastCheck.add(Calendar.DATE, -days);
		// Each day count gets its own preferences file, and each call rewrites the stored date, so
		// reusing a count starts fresh.
		SharedPreferences prefs = _context.getSharedPreferences("check" + days, Context.MODE_PRIVATE);
		// Written with Date.getStringDate, the format the checks read back; commit finishes the
		// write before the check runs.
		prefs.edit().putString("lastConfigCheck", Date.getStringDate(lastCheck.getTime())).commit();
		return prefs;
	}

	/**
	 * Config and RequestedConfiguration each hold their own copy of the rules.
	 */
	private void assertFrequencyRules(BiPredicate<SharedPreferences, BaseConfig> timeToCheck) {
		// AtEachStartup is due even when the last check was today.
		assertTrue(timeToCheck.test(lastCheckedDaysAgo(0), configChecked(CheckFrequency.AtEachStartup)));

		assertFalse(timeToCheck.test(lastCheckedDaysAgo(0), configChecked(CheckFrequency.FirstStartupEachDay)));
		// Kept in a variable so the second call sees the date the first call wrote.
		SharedPreferences yesterday = lastCheckedDaysAgo(1);
		assertTrue(timeToCheck.test(yesterday, configChecked(CheckFrequency.FirstStartupEachDay)));
		assertFalse("a due check stores today", timeToCheck.test(yesterday, configChecked(CheckFrequency.FirstStartupEachDay)));

		// Seven days ago is not yet due for OncePerWeek but eight is, so the week rule needs more
		// than seven days.
		assertFalse(timeToCheck.test(lastCheckedDaysAgo(7), configChecked(CheckFrequency.OncePerWeek)));
		assertTrue(timeToCheck.test(lastCheckedDaysAgo(8), configChecked(CheckFrequency.OncePerWeek)));

		SharedPreferences unreadable = _context.getSharedPreferences("unreadable", Context.MODE_PRIVATE);
		unreadable.edit().putString("lastConfigCheck", "yesterday").commit();
		// An unparseable stored date is not due, and the check replaces it with today's date, so
		// the next check counts from today.
		assertFalse(timeToCheck.test(unreadable, configChecked(CheckFrequency.FirstStartupEachDay)));
		assertEquals(Date.getStringDate(new java.util.Date()), unreadable.getString("lastConfigCheck", ""));
	}

	@Test
	public void configFrequencyRules() {
		assertFrequencyRules(Config::timeToCheckForConfigUpdate);
	}

	@Test
	public void requestedConfigurationFrequencyRules() {
		assertFrequencyRules(RequestedConfiguration::timeToCheckForConfigUpdate);
	}

	@Test
	public void dataConnectionExistsOnlyWhenThePingAnswers() {
		// The ping answers on port 443 but not on port 1; the failed ping gives false rather than
		// an exception.
		assertTrue(Phone.dataConnectionExists(_context, "443", "seed", null));
		assertFalse(Phone.dataConnectionExists(_context, "1", "seed", null));
	}

	@Test
	public void phoneNumberOrItsPlaceholder() {
		// With no line number set on the TelephonyManager the placeholder comes back; shadowOf
		// then sets one for the second call.
		assertEquals("noPhoneNumber", Phone.getMy10DigitPhoneNumber(_context));
		shadowOf(_context.getSystemService(TelephonyManager.class)).setLine1Number("5550100000");
		assertEquals("5550100000", Phone.getMy10DigitPhoneNumber(_context));
	}
}
