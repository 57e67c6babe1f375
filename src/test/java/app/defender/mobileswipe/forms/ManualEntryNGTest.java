/*
 * Tests ManualEntryNG end to end: keyed card details go through its confirmation dialog to the
 * server, into the transaction table, and back as a response dialog. Setup stores the passed-in
 * service order and creates LocalService before the activity is built. transmit fills every field,
 * picks December of the year four on, confirms, and returns the newest dialog after settling.
 * Other tests call validate directly, check the expiry spinners and follow each menu item.
 */
package app.defender.mobileswipe.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import app.defender.mobileswipe.AppTasks;
import app.defender.mobileswipe.Preferences;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.pojo.ManualCreditCard;
import app.defender.mobileswipe.service.LocalService;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ManualEntryNGTest {
	private ManualEntryNG _form;

	@Before
	public void openWithAServiceOrderPassedIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("app.defender.mobileswipe", Context.MODE_PRIVATE).edit()
				.putString("serviceOrderNumberPassedIn", "SO-4001").commit();
		Robolectric.buildService(LocalService.class).create();
		_form = Robolectric.buildActivity(ManualEntryNG.class).setup().get();
	}

	/**
	 * Keys in a card that expires in December, four years on, confirms it and gives the dialog
	 * that shows the server's answer.
	 */
	private Dialog transmit(String cardNumber) {
		AppTasks.enter(_form, R.id.manualAmountTxt, "75.00");
		AppTasks.enter(_form, R.id.manualCardNumberTxt, cardNumber);
		AppTasks.enter(_form, R.id.manualCvvTxt, "123");
		AppTasks.enter(_form, R.id.manualZipText, "30301");
		AppTasks.enter(_form, R.id.ManualAddressTxt, "1 Main St");
		((Spinner) _form.findViewById(R.id.manualExpMonth)).setSelection(12);
		((Spinner) _form.findViewById(R.id.manualEntryYear)).setSelection(5);
		// Month position 12 is "12 - December". Year position 5 is four years after the current
		// year at position 1, so the card is not expired whenever the test runs.
		_form.findViewById(R.id.ManualTransmitBtn).performClick();

		AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation must show the service order from preferences and the amount before
		// anything is sent.
		assertEquals(List.of("Confirmation", "Service Order:", "SO-4001", "Amount:", "75.00", "Cancel", "Confirm"),
				AppTasks.texts(confirmation.getWindow().getDecorView()));
		confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After settling, the request has gone to the server and its answer has come back; the
		// latest dialog is then the response.
		AppTasks.settle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void keyedCardIsApprovedStoredAndShownThenTheFormClears() {
		assertEquals("SO-4001", AppTasks.text(_form, R.id.manualServiceOrderTxt));

		Dialog response = transmit("4111111111111111");

		List<String> row = AppTasks.latestTransaction();
		// Indexes 0, 2 and 4 of the stored row are the invoice, amount and status.
		assertEquals(List.of("SO-4001", "75.00", "Success"), List.of(row.get(0), row.get(2), row.get(4)));
		// The auth code shown must equal the stored one at index 5.
		assertEquals(List.of("Confirmation Success", "Response Code:", "1", "Reason:", "Approved", "Auth Code:", row.get(5), "OK"),
				AppTasks.texts(response.getWindow().getDecorView()));
		// The response button both clears the entered card number and finishes the form.
		response.findViewById(R.id.confirmationresponseBtn).performClick();
		assertEquals("", AppTasks.text(_form, R.id.manualCardNumberTxt));
		assertTrue(_form.isFinishing());
	}

	@Test
	public void cardThatFailsTheLuhnCheckShowsTheCodeAndReason() {
		// Only the last digit differs from the approved card. The server answers with code 2, and
		// the row is stored as Failure.
		Dialog response = transmit("4111111111111112");

		assertEquals("Failure", AppTasks.latestTransaction().get(4));
		assertEquals(List.of("Confirmation Failure", "Response Code:", "2", "Reason:", "Card number fails the Luhn check", "OK"),
				AppTasks.texts(response.getWindow().getDecorView()));
	}

	@Test
	public void transmissionThatFailsShowsNoEarlierCodeOrReason() {
		// A first, successful transmit leaves a response code and reason behind; the second
		// transmit must not show them.
		transmit("4111111111111111");
		HttpsServer server = StandInServer.server();
		// the connection drops before the server answers
		server.createContext("/Streamline/NewManualTransaction/", HttpExchange::close);
		try {
			Dialog response = transmit("4111111111111111");

			// With no answer the row stays Pending, and the dialog shows the labels with empty
			// values.
			assertEquals("Pending", AppTasks.latestTransaction().get(4));
			assertEquals(List.of("Confirmation Failure", "Response Code:", "Reason:", "OK"), AppTasks.texts(response.getWindow().getDecorView()));
		} finally {
			// Removed in finally so that later requests to this path don't meet the closing
			// handler, even when an assertion above fails.
			server.removeContext("/Streamline/NewManualTransaction/");
		}
	}

	private static ManualCreditCard card(String serviceOrder, String amount, String cardNumber, String cvv, String zip, String address,
			String month, String year) {
		// Builds a card as the form would hand it to validate; the email is always empty.
		ManualCreditCard mcc = new ManualCreditCard();
		mcc.setServiceOrderNumberString(serviceOrder);
		mcc.setAmount(amount);
		mcc.setCardNumber(cardNumber);
		mcc.setCvv(cvv);
		mcc.setZip(zip);
		mcc.setAddress(address);
		mcc.setEmail("");
		mcc.setExpMonth(month);
		mcc.setExpYear(year);
		return mcc;
	}

	@Test
	public void validateListsEveryProblemAndBuildsTheExpiration() {
		// With every field empty and both spinners on their placeholders, validate gives one
		// message per field.
		assertEquals("A service order must be entered \nAn amount must be entered \nA card number must be entered \nA CVV must be entered \n"
				+ "A zipcode must be entered \nAn address must be entered \nAn expiration date must be entered",
				_form.validate(card("", "", "", "", "", "", "Month", "Year")));

		// Each value is filled but malformed: a "$" in the amount, a 14-digit card, a 2-digit CVV
		// and a 3-digit zip. The valid month and year add no message.
		assertEquals("$5 is not a valid currency. Please make sure that the '$' and ',' do not exist in the value. \n"
				+ "41111111111111 is not a valid card number.  It should be all digits (0-9) and 15 or 16 digits long. \n"
				+ "The CVV needs to be at least 3 characters \nThe zipcode must be at least 5 digits \n",
				_form.validate(card("SO-4002", "$5", "41111111111111", "12", "303", "1 Main St", "03 - March", "2031")));

		ManualCreditCard valid = card("SO-4002", "5.00", "4111111111111111", "123", "30301", "1 Main St", "03 - March", "2031");
		assertEquals("", _form.validate(valid));
		// Built from the month's leading "03" and the last two digits of "2031", giving "0331".
		assertEquals("0331", valid.getExpirationDate());
	}

	@Test
	public void monthsKeepTheirNumbersAndYearsStartThisYear() {
		Spinner months = _form.findViewById(R.id.manualExpMonth);
		assertEquals("Month", months.getItemAtPosition(0));
		assertEquals("12 - December", months.getItemAtPosition(12));
		Spinner years = _form.findViewById(R.id.manualEntryYear);
		// Position 1 holds the current year; position 0 is not checked here.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), years.getItemAtPosition(1));
	}

	@Test
	public void menuMovesWhereItsHandlerSays() {
		// Each menu item is checked by the class name of the activity it started.
		assertEquals(CheckForm.class.getName(), AppTasks.startedBy(_form, R.id.changeToCheck));
		assertEquals(History.class.getName(), AppTasks.startedBy(_form, R.id.history));
		assertEquals(Preferences.class.getName(), AppTasks.startedBy(_form, R.id.appSettings));

		shadowOf(_form).clickMenuItem(R.id.changeToSwipe);
		// changeToSwipe sets result code -2, which is neither RESULT_OK (-1) nor RESULT_CANCELED
		// (0).
		assertEquals(-2, shadowOf(_form).getResultCode());

		// A new activity is used so that exitApp is checked on one no other menu item has touched.
		ManualEntryNG other = Robolectric.buildActivity(ManualEntryNG.class).setup().get();
		shadowOf(other).clickMenuItem(R.id.exitApp);
		assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
		assertTrue(other.isFinishing());
	}
}
