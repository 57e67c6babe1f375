/*
 * Takes SwipeFormNG through whole swipes under Robolectric. An amount and service order are
 * entered, the swiper button reads the card configured on Swiper, a confirmation shows name,
 * service order and amount, and confirming stores a transaction row and shows the server's answer
 * in a response dialog. Other tests cover a swiper that sends nothing or was never configured, and
 * a socket released when the screen is destroyed mid-read. They also cover the content observer
 * being registered only while resumed, and the rules of validateInput.
 */
package app.defender.mobileswipe.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.defender.mobileswipe.AppTasks;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.Swiper;
import app.defender.mobileswipe.db.TransactionContentProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SwipeFormNGTest {
	/**
	 * setup runs create, start and resume, so the intent's workOrder extra or data URI has been
	 * read by the time the form is returned.
	 */
	private static SwipeFormNG start(Intent intent) {
		return Robolectric.buildActivity(SwipeFormNG.class, intent).setup().get();
	}

	/**
	 * Swipes with the amount entered, confirms, and gives the dialog that shows the server's answer.
	 */
	private static Dialog swipeAndConfirm(SwipeFormNG form, String amount) {
		((EditText) form.findViewById(R.id.amountTxt)).setText(amount);
		// The confirmation exists only after settle has let the swiper read finish.
		form.findViewById(R.id.connectToSwiperBtn).performClick();
		AppTasks.settle();
		AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
		// The name comes from the configured card and the service order from the intent. Callers
		// must therefore use a DOE/JANE card and SO-2001.
		assertEquals(List.of("Name:", "DOE/JANE", "Service Order:", "SO-2001", "Amount:", amount, "Cancel", "Confirm"),
				AppTasks.texts(confirmation.getWindow().getDecorView()));
		confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTasks.settle();
		// Any dialog still showing that holds confirmationresponseBtn counts as the answer,
		// whatever order the dialogs were shown in. If none is found, the test fails.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.confirmationresponseBtn) != null) {
				return dialog;
			}
		}
		throw new AssertionError("no response dialog");
	}

	@Test
	public void approvedSwipeIsStoredAndShownThenTheFormClears() throws Exception {
		Swiper.configure(Swiper.cardOf("DOE/JANE"));
		// The service order arrives here as the workOrder extra. In the declined test it arrives
		// as the last path segment of a mobileswipe URI; both must yield the SO-2001 that
		// swipeAndConfirm expects.
		SwipeFormNG form = start(new Intent(RuntimeEnvironment.getApplication(), SwipeFormNG.class).putExtra("workOrder", "SO-2001"));

		// atLocalHour returns what the lambda returns, here the response dialog, and the swipe
		// happens with the local hour at 15.
		Dialog response = AppTasks.atLocalHour(15, () -> swipeAndConfirm(form, "42.50"));

		List<String> row = AppTasks.latestTransaction();
		// Columns as read here are 0 invoice, 1 date and time, 2 amount, 4 status and 5
		// authorization code; column 3 is not checked.
		assertEquals(List.of("SO-2001", "42.50", "Success"), List.of(row.get(0), row.get(2), row.get(4)));
		// paid in the afternoon, and stored on a 24-hour clock
		assertTrue(row.get(1), Integer.parseInt(row.get(1).substring(11, 13)) >= 15);
		assertEquals("Confirmation Success", shadowOf(response).getTitle());
		assertTrue(AppTasks.texts(response.getWindow().getDecorView()).containsAll(List.of("1", "Approved", row.get(5))));
		response.findViewById(R.id.confirmationresponseBtn).performClick();
		// The response button clears the amount field and finishes the form.
		assertEquals("", AppTasks.text(form, R.id.amountTxt));
		assertTrue(form.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void declinedSwipeShowsTheCodeAndReason() throws Exception {
		Swiper.configure(Swiper.cardOf("DOE/JANE"));
		SwipeFormNG form = start(new Intent(Intent.ACTION_VIEW, Uri.parse("mobileswipe://swipeng/SO-2001")));

		// validateInput lets an amount of 0 through, so the swipe is posted and the server's
		// refusal comes back as code 2 with its reason.
		Dialog response = swipeAndConfirm(form, "0");

		assertEquals("Failure", AppTasks.latestTransaction().get(4));
		assertEquals(List.of("Confirmation Failure", "Response Code:", "2", "Reason:", "Amount must be a number above 0", "OK"),
				AppTasks.texts(response.getWindow().getDecorView()));
		TextView reason = response.findViewById(R.id.ReasonNgTxt);
		// drawn with real fonts, the long reason wraps inside the dialog
		assertTrue(reason.getRight() <= ((View) reason.getParent()).getWidth());
	}

	@Test
	public void swiperThatSendsNothingIsReported() throws Exception {
		// An empty card string means the swiper sends no data; this form reports that with a
		// toast, not an alert.
		Swiper.configure("");
		SwipeFormNG form = start(new Intent(RuntimeEnvironment.getApplication(), SwipeFormNG.class).putExtra("workOrder", "SO-2004"));
		((EditText) form.findViewById(R.id.amountTxt)).setText("5");

		form.findViewById(R.id.connectToSwiperBtn).performClick();
		AppTasks.settle();

		assertEquals("Failed to obtain swipe data", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closingTheScreenWhileTheSwiperWaitsReleasesIt() throws Exception {
		// The socket is connected to but never sends a card, so the read stays blocked until the
		// finally block ends its stream.
		BluetoothSocket socket = Swiper.waitingForACard();
		ActivityController<SwipeFormNG> screen = Robolectric.buildActivity(SwipeFormNG.class,
				new Intent(RuntimeEnvironment.getApplication(), SwipeFormNG.class).putExtra("workOrder", "SO-2005")).setup();
		((EditText) screen.get().findViewById(R.id.amountTxt)).setText("5");
		screen.get().findViewById(R.id.connectToSwiperBtn).performClick();
		try {
			// The connection is made while the click's work goes on. The test waits for it before
			// taking the latest dialog as the one shown during the wait.
			AppTasks.waitUntil(socket::isConnected);
			Dialog waiting = ShadowDialog.getLatestDialog();

			// Destroying the screen must close the socket and dismiss the waiting dialog.
			screen.pause().stop().destroy();

			assertFalse(socket.isConnected());
			assertFalse(waiting.isShowing());
		} finally {
			// on a device the closed socket ends the read that waits; here the stream has to end
			shadowOf(socket).getInputStreamFeeder().close();
			// settle lets the read that has just ended finish its work before the next test
			// starts.
			AppTasks.settle();
		}
	}

	@Test
	public void onlyTheResumedScreenWatchesTheTransactions() {
		ActivityController<SwipeFormNG> screen = Robolectric.buildActivity(SwipeFormNG.class).setup();
		ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());

		// as after trips to Manual Entry and back
		screen.pause().resume().pause().resume();
		// Each resume adds an observer and each pause removes it, so two cycles leave exactly one.
		// A pause that skipped the removal would leave two here.
		assertEquals(1, resolver.getContentObservers(TransactionContentProvider.CONTENT_URI).size());
		screen.pause();
		assertTrue(resolver.getContentObservers(TransactionContentProvider.CONTENT_URI).isEmpty());
	}

	@Test
	public void validateInputNeedsAServiceOrderAndAnAmountOfZeroOrMore() {
		SwipeFormNG form = start(new Intent(RuntimeEnvironment.getApplication(), SwipeFormNG.class));
		View button = form.findViewById(R.id.connectToSwiperBtn);

		// With both fields empty, both messages are joined in one alert. The amount message starts
		// with a newline and a space, which is why it begins the second alert on its own.
		assertFalse(form.validateInput(button));
		assertEquals("You must provide a valid service order/Invoice\n You must provide a valid amount",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((EditText) form.findViewById(R.id.serviceOrderTxt)).setText("SO-2002");
		((EditText) form.findViewById(R.id.amountTxt)).setText("-1");
		assertFalse(form.validateInput(button));
		assertEquals("\n You must provide a valid amount", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((EditText) form.findViewById(R.id.amountTxt)).setText("0");
		// Zero passes; only a negative amount such as -1 is refused.
		assertTrue(form.validateInput(button));
	}

	@Test
	public void unconfiguredSwiperIsReported() {
		SwipeFormNG form = start(new Intent(RuntimeEnvironment.getApplication(), SwipeFormNG.class).putExtra("workOrder", "SO-2003"));
		((EditText) form.findViewById(R.id.amountTxt)).setText("5");

		// This test configures no Swiper card, so the alert appears straight from the click, with
		// no settle.
		form.findViewById(R.id.connectToSwiperBtn).performClick();

		assertEquals("Bluetooth swiper is not configured.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
