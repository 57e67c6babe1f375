/*
 * Calls LocalServiceNg.submitTransaction directly for a check, a swiped card and a keyed card,
 * each from the screen that would submit it, then settles and reads the outcome. The check path
 * ends in a success alert. The card paths update a Pending row stored beforehand under the same
 * transaction id. The swipe test also posts once to a dead port and then again to show the row can
 * still end as Success.
 */
package app.defender.mobileswipe.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import app.defender.mobilapp.pojo.CheckFormPojo;
import app.defender.mobileswipe.AppTasks;
import app.defender.mobileswipe.MobileSwipe;
import app.defender.mobileswipe.Swiper;
import app.defender.mobileswipe.db.TransactionContentProvider;
import app.defender.mobileswipe.db.TransactionDBAdapter;
import app.defender.mobileswipe.forms.CheckForm;
import app.defender.mobileswipe.forms.ManualEntryNG;
import app.defender.mobileswipe.forms.SwipeFormNG;
import app.defender.mobileswipe.serialization.data.CardSwipeData;
import app.defender.mobileswipe.serialization.data.CreditCardAuth;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceNgTest {
	@Test
	public void checkSubmissionPostsTheCheckAndShowsTheOutcome() {
		CheckForm form = Robolectric.buildActivity(CheckForm.class).setup().get();
		// CheckForm's Check button shows this before a check goes out
		CheckForm.progressDialog = new ProgressDialog(form);
		// Email and text mode are passed as strings, empty and "false", the same values the card
		// calls below take.
		CheckFormPojo check = new CheckFormPojo();
		check.setServiceOrder("SO-8001");
		check.setAmount(55.0);
		check.setRoutingNumber("011000015");
		check.setAccountNumber("987654321");
		check.setCheckNumber("2002");
		check.setEmail("");
		check.setTextMode("false");

		// create runs the service's onCreate, so submitTransaction can be called on it as a plain
		// object without binding.
		LocalServiceNg service = Robolectric.buildService(LocalServiceNg.class).create().get();
		service.submitTransaction(form, check);
		AppTasks.settle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Check Post Successfull", shadowOf(dialog).getTitle());
		assertEquals("Check successfully transmitted", shadowOf(dialog).getMessage());
	}

	/**
	 * Each row starts as Pending with code -999 and reason Pending. It is stored under the
	 * transaction id that the service later uses to update it.
	 */
	private static void storePending(String invoice, String amount, String transactionId) {
		RuntimeEnvironment.getApplication().getContentResolver().insert(TransactionContentProvider.CONTENT_URI,
				TransactionDBAdapter.createContentValues(invoice, MobileSwipe.getCurrentDateTime(), amount, transactionId,
						TransactionDBAdapter.STATUS.STATUS_PENDING.getText(), "-999", "Pending"));
	}

	@Test
	public void swipeSubmissionUpdatesTheRowAndShowsTheResponse() throws Exception {
		Activity form = Robolectric.buildActivity(SwipeFormNG.class).setup().get();
		// Built straight from the card's bytes, without the zero-filled buffer that
		// CardSwipeDataTest uses.
		CardSwipeData card = new CardSwipeData(Swiper.cardOf("DOE/JOHN").getBytes(StandardCharsets.US_ASCII));
		card.setInvoiceNumber("SO-8002");
		card.setAmount("30.00");
		// The pending row takes the card's own transaction id, so the service's update lands on
		// this row.
		storePending("SO-8002", "30.00", card.getTransactionID());
		LocalServiceNg service = Robolectric.buildService(LocalServiceNg.class).create().get();

		// nothing listens on port 1, so the first post fails
		service.submitTransaction(form, "1", "", "false", card);
		AppTasks.settle();
		assertEquals("Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The same card is posted again on 443; its unchanged transaction id means the one stored
		// row is updated.
		service.submitTransaction(form, "443", "", "false", card);
		AppTasks.settle();

		assertEquals("Success", AppTasks.latestTransaction().get(4));
		// Response code, reason text and reason code are each on their own line ending in a
		// newline, in that order.
		assertEquals("Response Code = 1\nReason Text = Approved\nReason Code = 0\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void manualSubmissionUpdatesTheRow() {
		Activity form = Robolectric.buildActivity(ManualEntryNG.class).setup().get();
		// This card number fails the Luhn check, so the row ends as Failure with that text as its
		// reason.
		CreditCardAuth card = new CreditCardAuth("30.00", "SO-8003", "", "4111111111111112", "1230", "123", "30301", "", "");
		storePending("SO-8003", "30.00", card.getTransactionID());

		Robolectric.buildService(LocalServiceNg.class).create().get().submitTransaction(form, "443", "", "false", card);
		AppTasks.settle();

		assertEquals(List.of("Failure", "Card number fails the Luhn check"), List.of(AppTasks.latestTransaction().get(4), AppTasks.latestTransaction().get(6)));
	}
}
