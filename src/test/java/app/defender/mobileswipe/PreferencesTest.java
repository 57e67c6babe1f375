package app.defender.mobileswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;

import app.defender.mobileapp.FileOperations;
import app.defender.mobileapp.SimpleCrypto;
import app.defender.mobileswipe.forms.SwipeForm;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private Preferences _preferences;

	@Before
	public void open() {
		AppTasks.resetStoredConfig();
		_preferences = Robolectric.buildActivity(Preferences.class).setup().get();
	}

	/**
	 * Clicks an entry of the settings list by its position, categories counted.
	 */
	private void click(int position) {
		((PreferenceScreen) _preferences.findPreference("MobileSwipePrefsFile")).onItemClick(null, null, position, 0);
	}

	private void enter(String key, String value) {
		EditTextPreference preference = (EditTextPreference) _preferences.findPreference(key);
		assertTrue(preference.getDialog().isShowing());
		preference.getEditText().setText(value);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String storedConfig() throws Exception {
		String stored = FileOperations.readFileContentsIntoString(new File(MobileSwipe.BaseMobileSwipeDir, "app.Config").getPath());
		return SimpleCrypto.decrypt(SwipeForm.SEED, stored);
	}

	@Test
	public void checkForConfigUpdatesStoresTheConfigTheAppStartsWith() throws Exception {
		click(9);
		AppTasks.settle();

		assertTrue(storedConfig().contains("version=\"2.0\""));
		SwipeForm form = Robolectric.buildActivity(SwipeForm.class).setup().get();
		AppTasks.settle();
		assertTrue(AppTasks.texts(form.findViewById(R.id.SwipeFormLayout)).contains("Version = 2.0"));
	}

	@Test
	public void portChangeAsksForThePasswordAndReloadsTheConfig() throws Exception {
		click(6);
		enter("configPort", "8443");
		enter("configPassword", "secret");
		AppTasks.settle();

		assertEquals("8443", ((EditTextPreference) _preferences.findPreference("configPort")).getText());
		assertTrue(storedConfig().startsWith("<?xml version=\"1.0\" encoding=\"utf-8\" ?><MobileSwipeConfig version=\"2.0\""));
	}
}
