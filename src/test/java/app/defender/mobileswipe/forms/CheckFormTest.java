/*
 * Drives CheckForm the way a user reaches it: from ManualEntryNG's menu, with a service order
 * stored in shared preferences. A send has two halves. tapCheck fills the fields, presses Check
 * and leaves the static progressDialog showing. serviceAnswers runs the CheckFormService the
 * screen asked for and returns the dialog that results. Splitting the send lets one test recreate
 * the activity between the halves; other tests cover the front-end checks, Clear and the test-mode
 * colours.
 */
package app.defender.mobileswipe.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import app.defender.mobilapp.pojo.CheckFormPojo;
import app.defender.mobileswipe.AppTasks;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.service.CheckFormService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckFormTest {
	private ActivityController<CheckForm> _screen;
	private CheckForm _form;

	@Before
	public void openFromTheManualEntryMenu() {
		// Stored before either screen is built; the check screen then shows it in its service
		// order field, as the first test asserts.
		RuntimeEnvironment.getApplication().getSharedPreferences("app.defender.mobileswipe", Context.MODE_PRIVATE).edit()
				.putString("serviceOrderNumberPassedIn", "SO-6001").commit();
		ManualEntryNG manual = Robolectric.buildActivity(ManualEntryNG.class).setup().get();
		shadowOf(manual).clickMenuItem(R.id.changeToCheck);
		// CheckForm is built from the intent that the menu click started, so it gets whatever
		// extras ManualEntryNG put on it.
		_screen = Robolectric.buildActivity(CheckForm.class, shadowOf(manual).getNextStartedActivity()).setup();
		_form = _screen.get();
	}

	/**
	 * Taps Check on the screen with a check filled in; the spinner shows while it is sent.
	 */
	private void tapCheck(String routingNumber) {
		AppTasks.enter(_form, R.id.checkFormAmountTxt, "100.00");
		AppTasks.enter(_form, R.id.checkFormRoutingTxt, routingNumber);
		AppTasks.enter(_form, R.id.checkFormAccountNumberTxt, "123456789");
		AppTasks.enter(_form, R.id.checkFormCheckNumberTxt, "1001");
		_form.findViewById(R.id.CheckFormButton).performClick();
		// progressDialog is a static field on CheckForm, so it can be read before the service has
		// run and also across a recreated activity.
		assertTrue(CheckForm.progressDialog.isShowing());
	}

	/**
	 * Lets the check service send what the screen handed it and gives the dialog that shows the
	 * outcome.
	 */
	private AlertDialog serviceAnswers() {
		// Robolectric records a started service instead of creating it: the system's part
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// create() comes before startCommand, matching the system's order of onCreate then
		// onStartCommand; the arguments are no flags and start id 1.
		Robolectric.buildService(CheckFormService.class, started).create().startCommand(0, 1);
		AppTasks.settle();
		// Once the service's work has settled, the spinner must be gone and the outcome dialog
		// must be the latest one shown.
		assertFalse(CheckForm.progressDialog.isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private AlertDialog sendCheck(String routingNumber) {
		tapCheck(routingNumber);
		return serviceAnswers();
	}

	@Test
	public void acceptedCheckIsShownAndItsOkClearsTheForm() {
		assertEquals("SO-6001", AppTasks.text(_form, R.id.checkFormServiceOrderTxt));

		AlertDialog dialog = sendCheck("011000015");

		assertEquals("Check Post Successfull", shadowOf(dialog).getTitle());
		assertEquals("Check successfully transmitted", shadowOf(dialog).getMessage());
		// OK on a success clears the entered fields; the routing field is the one checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", AppTasks.text(_form, R.id.checkFormRoutingTxt));
	}

	@Test
	public void refusedCheckShowsAnErrorTheUserCanLeave() {
		// Only the routing number differs from the accepted case, and the outcome is a Connection
		// Error dialog instead.
		AlertDialog dialog = sendCheck("123456789");

		assertEquals("Connection Error", shadowOf(dialog).getTitle());
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Unlike the accepted case, OK here only closes the dialog and leaves the entered routing
		// number in place for another try.
		assertEquals("123456789", AppTasks.text(_form, R.id.checkFormRoutingTxt));
	}

	@Test
	public void resultReachesTheFormRecreatedWhileTheCheckWasSent() {
		tapCheck("011000015");
		// turned while the service works, the screen is a new activity
		_form = _screen.recreate().get();

		// The outcome must still show after the recreation, so the result has to reach the new
		// activity rather than the destroyed one.
		AlertDialog dialog = serviceAnswers();

		assertTrue(dialog.isShowing());
		assertEquals("Check Post Successfull", shadowOf(dialog).getTitle());
	}

	@Test
	public void validateFrontEndListsEveryProblem() {
		// Each value is just short of valid, so all five messages appear in field order, each
		// followed by " \n ".
		CheckFormPojo check = new CheckFormPojo();
		check.setServiceOrder("S");
		check.setAmount(0);
		check.setRoutingNumber("1234");
		check.setAccountNumber("12");
		check.setCheckNumber("");
		assertEquals("You must provide a valid service order number \n You must provide a valid amount \n "
				+ "You must provide a valid routing number \n You must provide an account number \n You must provide a check number \n ",
				_form.validateFrontEnd(check));

		// Each value is the smallest change that passes: "SO" against "S", 0.01 against 0, five
		// digits against four, three against two, and one character against none. An empty string
		// means no problems.
		check.setServiceOrder("SO");
		check.setAmount(0.01);
		check.setRoutingNumber("12345");
		check.setAccountNumber("123");
		check.setCheckNumber("1");
		assertEquals("", _form.validateFrontEnd(check));
	}

	@Test
	public void invalidCheckIsNotSent() {
		// Pressing Check with only the preference-filled service order fails validation, and no
		// service intent is recorded.
		_form.findViewById(R.id.CheckFormButton).performClick();

		assertEquals("Basic Validation Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void clearEmptiesTheFields() {
		AppTasks.enter(_form, R.id.checkFormAmountTxt, "100.00");
		// Clear also empties the service order that came from preferences, not just the typed
		// fields.
		AppTasks.click(_form.findViewById(R.id.CheckEntryTopLayout), "Clear");
		assertEquals("", AppTasks.text(_form, R.id.checkFormServiceOrderTxt));
		assertEquals("", AppTasks.text(_form, R.id.checkFormAmountTxt));
	}

	@Test
	public void testModeRecoloursTheScreen() {
		// The flag is set on the default preferences, and a new CheckForm is built to see it; the
		// routing label turns black and the top layout gets a background.
		PreferenceManager.getDefaultSharedPreferences(_form).edit().putBoolean("testMode", true).commit();
		CheckForm form = Robolectric.buildActivity(CheckForm.class).setup().get();
		assertEquals(Color.BLACK, ((TextView) form.findViewById(R.id.checkFormRoutingLbl)).getCurrentTextColor());
		assertTrue(form.findViewById(R.id.CheckEntryTopLayout).getBackground() != null);
	}
}
