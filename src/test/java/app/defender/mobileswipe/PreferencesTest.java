package app.defender.mobileswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.defender.mobileswipe.forms.BluetoothDeviceList;
import app.defender.mobileswipe.forms.CheckForm;
import app.defender.mobileswipe.forms.History;
import app.defender.mobileswipe.forms.ManualEntry;
import app.defender.mobileswipe.forms.ManualEntryNG;
import app.defender.mobileswipe.forms.SwipeForm;
import app.defender.mobileswipe.forms.SwipeFormNG;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private static final int UNCATEGORIZED = 0x1f00;
	private static final int AUDIO = 0x0404;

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

	@Test
	public void checkForConfigUpdatesStoresTheConfigTheAppStartsWith() throws Exception {
		click(9);
		AppTasks.settle();

		assertTrue(AppTasks.storedConfig().contains("version=\"2.0\""));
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
		assertTrue(AppTasks.storedConfig().startsWith("<?xml version=\"1.0\" encoding=\"utf-8\" ?><MobileSwipeConfig version=\"2.0\""));
	}

	@Test
	public void emptyPortIsReportedAndTheDefaultPortThenReloadsTheConfig() throws Exception {
		click(6);
		enter("configPort", "");
		enter("configPassword", "secret");
		AppTasks.settle();

		assertFalse(SwipeForm.ProgressDlg.isShowing());
		assertEquals("The configuration could not be updated.  Please make sure your port and password are correct or contact your support person.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		click(6);
		enter("configPort", "59460");
		AppTasks.settle();
		assertTrue(AppTasks.storedConfig().contains("version=\"2.0\""));
	}

	private static BluetoothDevice device(String address, String name, int deviceClass) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
		return device;
	}

	private static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void pairedSwiperIsMissingChosenOrPicked() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice headset = device("66:55:44:33:22:11", "HEADSET", AUDIO);
		BluetoothDevice swiper = device(Swiper.ADDRESS, "SWIPER-A", UNCATEGORIZED);

		shadowOf(adapter).setBondedDevices(Set.of(headset));
		click(1);
		assertEquals("No Swiper Setup", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		shadowOf(adapter).setBondedDevices(Set.of(swiper, headset));
		click(1);
		assertEquals(Swiper.ADDRESS, settings().getString("configBluetoothAddress", ""));
		assertEquals("Swiper SWIPER-A chosen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		shadowOf(adapter).setBondedDevices(Set.of(swiper, device("00:11:22:33:44:66", "SWIPER-C", UNCATEGORIZED)));
		click(1);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem("SWIPER-C".equals(choice.getListView().getAdapter().getItem(0)) ? 0 : 1);
		assertEquals("SWIPER-C", settings().getString("configBluetoothName", ""));
		assertEquals("00:11:22:33:44:66", settings().getString("configBluetoothAddress", ""));
	}

	@Test
	public void swiperFoundByDiscoveryIsChosenAndTestedThenTheRadioIsTurnedOff() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// settings opened from the new-generation launcher, in a process where SwipeForm has not run
		SwipeForm.ProgressDlg = null;
		SwipeFormNG form = Robolectric.buildActivity(SwipeFormNG.class).setup().get();
		shadowOf(form).clickMenuItem(R.id.appSettings);
		_preferences = Robolectric.buildActivity(Preferences.class, shadowOf(form).getNextStartedActivity()).setup().get();

		click(1);
		Intent enable = shadowOf(_preferences).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(_preferences).receiveResult(enable, Activity.RESULT_CANCELED, null);
		assertEquals("Bluetooth was not enabled.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(1);
		enable = shadowOf(_preferences).getNextStartedActivityForResult().intent;
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(_preferences).receiveResult(enable, Activity.RESULT_OK, null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device(Swiper.ADDRESS, "SWIPER-B", UNCATEGORIZED)));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();

		Intent listIntent = shadowOf(_preferences).getNextStartedActivityForResult().intent;
		BluetoothDeviceList list = Robolectric.buildActivity(BluetoothDeviceList.class, listIntent).setup().get();
		shadowOf(list.getListView()).performItemClick(0);
		shadowOf(_preferences).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		AppTasks.settle();

		assertEquals("SWIPER-B", settings().getString("configBluetoothName", ""));
		assertEquals(Swiper.ADDRESS, settings().getString("configBluetoothAddress", ""));
		assertEquals("Bluetooth device set to SWIPER-B", ShadowToast.getTextOfLatestToast());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	@Test
	public void testModeAndFontSizeChangeTheForms() {
		click(3);
		click(4);
		ListPreference theme = (ListPreference) _preferences.findPreference("theme");
		((AlertDialog) theme.getDialog()).getListView().performItemClick(null, 3, 3);
		// the framework posts this dismiss to the dialog's window, which Robolectric leaves unattached
		theme.getDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();

		SwipeForm form = Robolectric.buildActivity(SwipeForm.class).setup().get();
		AppTasks.settle();
		Activity[] forms = { form, Robolectric.buildActivity(ManualEntry.class).setup().get(), Robolectric.buildActivity(History.class).setup().get(),
				Robolectric.buildActivity(SwipeFormNG.class).setup().get(), Robolectric.buildActivity(ManualEntryNG.class).setup().get(),
				Robolectric.buildActivity(CheckForm.class).setup().get() };
		AppTasks.settle();
		float large = 22 * form.getResources().getDisplayMetrics().scaledDensity;
		for (int i = 0; i < 3; i++) {
			assertEquals(large, forms[i].obtainStyledAttributes(new int[] { android.R.attr.textSize }).getDimension(0, 0), 0.01);
		}
		TextView label = AppTasks.views(form.findViewById(R.id.SwipeFormLayout), TextView.class).get(0);
		assertEquals(large, label.getTextSize(), 0.01);
		int[][] roots = { { 0, R.id.root_swipe_layout_id }, { 1, R.id.root_manual_id }, { 3, R.id.topLayout },
				{ 4, R.id.ManualEntryTopLayout }, { 5, R.id.CheckEntryTopLayout } };
		for (int[] root : roots) {
			assertEquals(R.drawable.testmode, shadowOf(forms[root[0]].findViewById(root[1]).getBackground()).getCreatedFromResId());
		}
		// SwipeForm's red and grey texts and SwipeFormNG's black labels all read on it
		int background = ((BitmapDrawable) form.findViewById(R.id.root_swipe_layout_id).getBackground()).getBitmap().getPixel(0, 0);
		for (View layout : new View[] { form.findViewById(R.id.SwipeFormLayout), forms[3].findViewById(R.id.topLayout) }) {
			for (TextView text : AppTasks.views(layout, TextView.class)) {
				if (!(text instanceof Button)) {
					assertTrue(text.getText().toString(), contrast(text.getCurrentTextColor(), background) >= 3);
				}
			}
		}
	}

	/**
	 * The contrast ratio of a text colour, its alpha blended in, over an opaque background.
	 */
	private static double contrast(int text, int background) {
		float alpha = Color.alpha(text) / 255f;
		int shown = Color.rgb(Math.round(alpha * Color.red(text) + (1 - alpha) * Color.red(background)),
				Math.round(alpha * Color.green(text) + (1 - alpha) * Color.green(background)),
				Math.round(alpha * Color.blue(text) + (1 - alpha) * Color.blue(background)));
		double front = Color.luminance(shown) + 0.05;
		double behind = Color.luminance(background) + 0.05;
		return Math.max(front, behind) / Math.min(front, behind);
	}

	@Test
	public void aboutLinksOpenTheBrowser() {
		click(11);
		assertEquals(Uri.parse("http://www.vendor.example/products/mobile-swipe"), shadowOf(_preferences).getNextStartedActivity().getData());
		click(12);
		assertEquals(Uri.parse("http://www.vendor.example"), shadowOf(_preferences).getNextStartedActivity().getData());
	}
}
