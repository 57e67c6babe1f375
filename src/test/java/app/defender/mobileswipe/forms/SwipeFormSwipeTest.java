/*
 * Exercises the first-generation SwipeForm end to end. Each test fills the first two edit fields
 * of the config-built layout, presses the button found by its label, and follows the dialogs that
 * appear. The outcomes checked are an approved and a declined transaction as stored and shown, and
 * a retry after a connection failure. Also checked are the form checks that come before any swiper
 * contact, and three swiper failures: unreadable data, no data and no connection.
 */
package app.defender.mobileswipe.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import app.defender.mobileswipe.AppTasks;
import app.defender.mobileswipe.ConfirmationDialog;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.Swiper;
import app.defender.mobileswipe.service.LocalService;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * First generation: SwipeForm's config-driven form, the swiper, ConfirmationDialog, LocalService
 * and the result dialog of TransactionContentObserver.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeFormSwipeTest {
	private SwipeForm _form;
	private View _layout;

	/**
	 * Every test starts from the bundled config, with LocalService created and the form resumed
	 * and settled, so the layout is complete before fields are filled.
	 */
	@Before
	public void start() {
		AppTasks.resetStoredConfig();
		// Robolectric records a started service instead of creating it: the system's part
		Robolectric.buildService(LocalService.class).create();
		_form = Robolectric.buildActivity(SwipeForm.class).setup().get();
		AppTasks.settle();
		_layout = _form.findViewById(R.id.SwipeFormLayout);
	}

	private void enter(String serviceOrder, String amount) {
		// Fields are taken by position. With the bundled config the first is the service order and
		// the second the amount.
		List<EditText> fields = AppTasks.views(_layout, EditText.class);
		fields.get(0).setText(serviceOrder);
		fields.get(1).setText(amount);
	}

	private Dialog swipe() {
		// The button is found by its label text within the form layout.
		AppTasks.click(_layout, "Connect to Card Swiper");
		AppTasks.settle();
		// After settling, the latest dialog is the confirmation when the form checks passed and a
		// card was read. Tests that expect a toast or alert ignore the return value.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void approvedSwipeIsStoredAndShown() throws Exception {
		Swiper.configure(Swiper.cardOf("DOE/JOHN"));
		enter("SO-1001", "25.00");

		Dialog confirmation = swipe();
		// This form uses ConfirmationDialog, and its OK label carries two spaces on each side.
		assertTrue(confirmation instanceof ConfirmationDialog);
		assertEquals(List.of("Confirmation", "Name on Card", "DOE/JOHN", "Service Order", "SO-1001", "Amount", "25.00", "Are you sure?", "  OK  ", "Cancel"),
				AppTasks.texts(confirmation.getWindow().getDecorView()));
		AppTasks.click(confirmation.getWindow().getDecorView(), "OK");
		AppTasks.settle();

		List<String> row = AppTasks.latestTransaction();
		assertEquals(List.of("SO-1001", "25.00", "Success"), List.of(row.get(0), row.get(2), row.get(4)));
		// The stored authorization code is six uppercase hex characters, and the result dialog
		// repeats it after "Authorization Code: ".
		assertTrue(row.get(5).matches("[0-9A-F]{6}"));
		List<String> result = AppTasks.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(result.toString(), result.contains("Authorization Code: " + row.get(5)));
	}

	@Test
	public void declinedSwipeShowsTheReason() throws Exception {
		Swiper.configure(Swiper.cardOf("DOE/JOHN"));
		// Amount 0 passes the form but is declined. The reason is stored in column 6 and shown
		// after "Reason: ".
		enter("SO-1002", "0");

		AppTasks.click(swipe().getWindow().getDecorView(), "OK");
		AppTasks.settle();

		List<String> row = AppTasks.latestTransaction();
		assertEquals(List.of("Failure", "Amount must be a number above 0"), List.of(row.get(4), row.get(6)));
		assertTrue(AppTasks.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Reason: Amount must be a number above 0"));
	}

	@Test
	public void swipeAfterAFailedOneShowsItsOwnResult() throws Exception {
		String connectionError = "An error occurred while trying to transmit the data.  Please make sure that an internet connection is available and try again.";
		// Port 1 makes the first post fail with the connection message. commit writes the
		// preference at once, so this swipe uses it.
		PreferenceManager.getDefaultSharedPreferences(_form).edit().putString("configPort", "1").commit();
		Swiper.configure(Swiper.cardOf("DOE/JOHN"));
		enter("SO-1007", "10.00");
		AppTasks.click(swipe().getWindow().getDecorView(), "OK");
		AppTasks.settle();
		assertEquals(1, Collections.frequency(AppTasks.shownMessages(), connectionError));

		PreferenceManager.getDefaultSharedPreferences(_form).edit().putString("configPort", "443").commit();
		// the next card comes over a new link
		ShadowBluetoothDevice.reset();
		Swiper.configure(Swiper.cardOf("DOE/JOHN"));
		enter("SO-1008", "10.00");
		AppTasks.click(swipe().getWindow().getDecorView(), "OK");
		AppTasks.settle();

		assertEquals("Success", AppTasks.latestTransaction().get(4));
		// The count is still one, so the later successful swipe showed its own result and did not
		// show the earlier connection error again.
		assertEquals(1, Collections.frequency(AppTasks.shownMessages(), connectionError));
	}

	@Test
	public void formChecksComeBeforeTheSwiper() {
		// With both fields empty, the service-order check stops the swipe with a toast before any
		// swiper contact. Once both are filled, the next stop is the missing swiper configuration.
		swipe();
		assertEquals("Service Order is a required field", ShadowToast.getTextOfLatestToast());

		enter("SO-1003", "10.00");
		swipe();
		assertTrue(AppTasks.shownMessages().contains("Bluetooth swiper is not configured."));
	}

	@Test
	public void swipeThatCannotBeReadIsRefused() throws Exception {
		// Field 1 of this swipe is 00, the same value CardSwipeDataTest rejects for Encryption
		// Status. The form shows that parse message after its own fixed advice text.
		Swiper.configure("%B4111^DOE/JOHN^?|00|\r");
		enter("SO-1004", "10.00");

		swipe();
		assertEquals("The data received from the card is invalid.  Please click the 'Connect to Card Swiper' button and swipe the card again.  "
				+ "Error: Encryption Status must be 4 bytes (2 ASCII)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void swiperThatSendsNothingIsReported() throws Exception {
		Swiper.configure("");
		enter("SO-1006", "10.00");

		swipe();
		assertEquals("Failed to obtain swipe data", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swiperThatDoesNotConnectIsReported() throws Exception {
		// configure returns the socket the form will use. Giving it a connect exception makes the
		// attempt fail, which this form reports as a toast rather than an alert.
		BluetoothSocket socket = Swiper.configure("");
		shadowOf(socket).setConnectException(new IOException("out of range"));
		socket.close();
		enter("SO-1005", "10.00");

		swipe();
		assertEquals("Failed to connect to bluetooth swiper", ShadowToast.getTextOfLatestToast());
	}
}
