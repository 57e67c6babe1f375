/*
 * Tests the first-generation manual entry screen, opened the way SwipeForm's menu opens it. Its
 * fields are found by their order in the layout rather than by ID. Setup resets the stored config,
 * creates LocalService and opens SwipeForm, settling after each screen before the next step. The
 * tests follow a transmit through ConfirmationDialog to the stored row and result dialog, then
 * check each field's message, the values kept on reopening, the error under an empty config, and
 * the menu.
 */
package app.defender.mobileswipe.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.defender.mobileapp.Config;
import app.defender.mobileswipe.AppTasks;
import app.defender.mobileswipe.ConfirmationDialog;
import app.defender.mobileswipe.MobileSwipe;
import app.defender.mobileswipe.Preferences;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.service.LocalService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * First generation: ManualEntry from SwipeForm's menu, ConfirmationDialog, LocalService and the
 * result dialog of TransactionContentObserver.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualEntryTest {
	private ManualEntry _form;
	private View _layout;

	@Before
	public void openFromTheSwipeFormMenu() {
		AppTasks.resetStoredConfig();
		Robolectric.buildService(LocalService.class).create();
		SwipeForm swipeForm = Robolectric.buildActivity(SwipeForm.class).setup().get();
		AppTasks.settle();
		shadowOf(swipeForm).clickMenuItem(R.id.changeToManual);
		// SwipeForm starts ManualEntry for a result. Its intent is reused, so the form opens with
		// whatever SwipeForm put on it.
		Intent manual = shadowOf(swipeForm).getNextStartedActivityForResult().intent;
		_form = Robolectric.buildActivity(ManualEntry.class, manual).setup().get();
		AppTasks.settle();
		_layout = _form.findViewById(R.id.ManualEntryLayout);
	}

	/**
	 * Fills the form's fields in order: invoice, amount, card, expiration, CVV, zip, address, email.
	 */
	private void enter(String... values) {
		// The value at index i lands in the i-th EditText of the layout; fewer values leave the
		// later fields as they were.
		List<EditText> fields = AppTasks.views(_layout, EditText.class);
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
	}

	@Test
	public void keyedCardIsApprovedStoredAndShown() {
		enter("SO-3001", "19.99", "4111111111111111", "12/30", "123", "30301", "1 Main St", "a@b.example");

		AppTasks.click(_layout, "Transmit");
		Dialog confirmation = ShadowDialog.getLatestDialog();
		// The confirmation is a ConfirmationDialog, not an AlertDialog, and its texts include the
		// service order and amount.
		assertTrue(confirmation instanceof ConfirmationDialog);
		assertEquals(List.of("Confirmation", "Service Order", "SO-3001", "Amount", "19.99", "Are you sure?", "  OK  ", "Cancel"),
				AppTasks.texts(confirmation.getWindow().getDecorView()));
		AppTasks.click(confirmation.getWindow().getDecorView(), "OK");
		// After settling, the request has reached the server and the result dialog is up.
		AppTasks.settle();

		List<String> row = AppTasks.latestTransaction();
		assertEquals(List.of("SO-3001", "19.99", "Success"), List.of(row.get(0), row.get(2), row.get(4)));
		// The result dialog names the same auth code that was stored at index 5.
		assertTrue(AppTasks.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Authorization Code: " + row.get(5)));
	}

	@Test
	public void cardThatFailsTheServersCheckIsStoredAsFailure() {
		// Only six values, so address and email stay empty. In MMYY, "0120" is a past date, so the
		// server adds an expiry reason to the Luhn one.
		enter("SO-3002", "19.99", "4111111111111112", "0120", "123", "30301");

		AppTasks.click(_layout, "Transmit");
		AppTasks.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		AppTasks.settle();

		List<String> row = AppTasks.latestTransaction();
		// The two reasons are joined with "; " into one stored reason at index 6, and the same
		// text appears in the dialog.
		assertEquals(List.of("Failure", "Card number fails the Luhn check; Card has expired"), List.of(row.get(4), row.get(6)));
		assertTrue(AppTasks.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("Reason: Card number fails the Luhn check; Card has expired"));
	}

	@Test
	public void fieldChecksShowTheirMessages() {
		AppTasks.click(_layout, "Transmit");
		// An empty service order is reported by a toast, while the format errors below come in an
		// AlertDialog.
		assertEquals("Service Order is a required field", ShadowToast.getTextOfLatestToast());

		// Each case changes one value from a valid set ("5", a 16-digit card, "1230", "123",
		// "30301") and names the expected message. "1330" fails on month 13 and "12-30" fails on
		// its separator, while "1234" passes as a 4-digit CVV in the zip case.
		String[][] cases = {
				{ "$5", "4111111111111111", "1230", "123", "30301", "Amount is not a valid currency. Please make sure that the '$' and ',' do not exist in the value." },
				{ "5", "41111111", "1230", "123", "30301", "Card Number is not a valid card number.  It should be all digits (0-9) and 15 or 16 digits long." },
				{ "5", "4111111111111111", "1330", "123", "30301", "Expiration (MMYY) is not a valid expiration date.  It should either be 4 numbers respresenting MMYY or MM/YY." },
				{ "5", "4111111111111111", "12-30", "123", "30301", "Expiration (MMYY) is not a valid expiration date.  It should either be 4 numbers respresenting MMYY or MM/YY." },
				{ "5", "4111111111111111", "1230", "12", "30301", "CVV is not a valid CVV.  It should be a 3 or 4 digit number." },
				{ "5", "4111111111111111", "1230", "1234", "3030", "Zip is not a valid Zip.  It should be a 5 digit number (no Zip-plus)." },
		};
		for (String[] c : cases) {
			// The service order stays "SO-3003" and address and email are never set, so each
			// message comes only from the field that case changes.
			enter("SO-3003", c[0], c[1], c[2], c[3], c[4]);
			AppTasks.click(_layout, "Transmit");
			assertEquals(c[5], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}

		// a card that runs to May 2032
		enter("SO-3003", "5", "4111111111111111", "0532", "123", "30301");
		AppTasks.click(_layout, "Transmit");
		// With no error, Transmit goes on to the ConfirmationDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmationDialog);
	}

	@Test
	public void typedValuesShowAgainWhenTheFormReopens() {
		enter("SO-3004", "19.99");
		_form.finish();

		// A ManualEntry built with no intent shows the typed service order and amount again, while
		// the card field comes back empty.
		ManualEntry again = Robolectric.buildActivity(ManualEntry.class).setup().get();
		AppTasks.settle();

		List<EditText> fields = AppTasks.views(again.findViewById(R.id.ManualEntryLayout), EditText.class);
		assertEquals(List.of("SO-3004", "19.99", ""), List.of(fields.get(0).getText().toString(), fields.get(1).getText().toString(),
				fields.get(2).getText().toString()));
	}

	@Test
	public void formWithoutAConfigSaysSoUntilItsOkEndsIt() {
		// Writes a config with an empty root. SwipeForm is then opened and settled, as in setup,
		// so that ManualEntry meets this config.
		Config.updateLocalConfigFile("<MobileSwipeConfig/>", MobileSwipe.BaseMobileSwipeDir, "another seed");
		Robolectric.buildActivity(SwipeForm.class).setup();
		AppTasks.settle();

		ManualEntry form = Robolectric.buildActivity(ManualEntry.class).setup().get();

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The manual transaction screen could not be built.  Please contact a support person.", shadowOf(error).getMessage());
		// The form stays open while the error shows, and ends with RESULT_OK only once OK is
		// pressed.
		assertFalse(form.isFinishing());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	@Test
	public void menuMovesWhereItsHandlerSays() {
		assertEquals(History.class.getName(), AppTasks.startedBy(_form, R.id.history));
		assertEquals(Preferences.class.getName(), AppTasks.startedBy(_form, R.id.appSettings));

		shadowOf(_form).clickMenuItem(R.id.changeToSwipe);
		// The same -2 result code as the newer screen, and here the form is also asserted to be
		// finishing.
		assertEquals(-2, shadowOf(_form).getResultCode());
		assertTrue(_form.isFinishing());

		// A new activity is used so that exitApp is checked on one no other menu item has touched.
		ManualEntry other = Robolectric.buildActivity(ManualEntry.class).setup().get();
		shadowOf(other).clickMenuItem(R.id.exitApp);
		assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
		assertTrue(other.isFinishing());
	}
}
