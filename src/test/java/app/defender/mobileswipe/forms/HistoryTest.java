/*
 * Exercises the History list over transactions stored through TransactionContentProvider. Setup
 * stores a success, a failure and a pending row. The pending row takes its transaction ID from a
 * real ManualDataPullParser round trip, so Update Status can later ask the server about it.
 * Helpers read a row's texts and background colour from the adapter, long-press a row to choose
 * from its context menu, and confirm dialogs. The tests cover ordering and colours, large and
 * unreadable tables, status updates, deletion and refresh.
 */
package app.defender.mobileswipe.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import app.defender.mobileswipe.AppTasks;
import app.defender.mobileswipe.MobileSwipe;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.db.TransactionContentProvider;
import app.defender.mobileswipe.db.TransactionDBAdapter;
import app.defender.mobileswipe.db.TransactionDBHelper;
import app.defender.mobileswipe.parsers.ManualDataPullParser;
import app.defender.mobileswipe.serialization.data.CreditCardAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private History _history;
	private String _pendingTransactionId;

	/**
	 * Writes one row through the content provider with the current date and an amount of "12.00".
	 * The argument order is invoice, date, amount, transaction ID, status, auth code and reason,
	 * which matches the indexes the tests read from latestTransaction.
	 */
	private static void store(String invoice, String transactionId, TransactionDBAdapter.STATUS status, String authCode, String reason) {
		RuntimeEnvironment.getApplication().getContentResolver().insert(TransactionContentProvider.CONTENT_URI,
				TransactionDBAdapter.createContentValues(invoice, MobileSwipe.getCurrentDateTime(), "12.00", transactionId,
						status.getText(), authCode, reason));
	}

	@Before
	public void openWithStoredTransactions() {
		store("SO-9001", "t-1", TransactionDBAdapter.STATUS.STATUS_SUCCESS, "ABC123", "Approved");
		store("SO-9002", "t-2", TransactionDBAdapter.STATUS.STATUS_FAILURE, "", "Card has expired");
		// sent to the server, but its answer never reached the row
		CreditCardAuth sent = new CreditCardAuth("12.00", "SO-9003", "", "4111111111111111", "1230", "123", "30301", "", "");
		// After parse, the object carries an ID the server has seen, which is what lets Update
		// Status find a result for it later.
		new ManualDataPullParser("https://gateway.example:443/Streamline/NewManualTransaction/false", "443", "").parse(sent);
		_pendingTransactionId = sent.getTransactionID();
		// The row is still stored as Pending with auth code "-999", as if the server's answer had
		// been lost.
		store("SO-9003", _pendingTransactionId, TransactionDBAdapter.STATUS.STATUS_PENDING, "-999", "Pending");
		// Built after the inserts, so its first load already holds the three rows.
		_history = Robolectric.buildActivity(History.class).setup().get();
	}

	private List<String> row(int position) {
		// getView with a null convertView inflates a new row, so the texts come from the adapter
		// rather than from what is laid out on screen.
		return AppTasks.texts(_history.getListAdapter().getView(position, null, _history.getListView()));
	}

	private int colour(int position) {
		// Each status is expected to paint a ColorDrawable background; the cast fails if a row
		// draws anything else.
		return ((ColorDrawable) _history.getListAdapter().getView(position, null, _history.getListView()).getBackground()).getColor();
	}

	/**
	 * Long-presses a row and picks an entry of the context menu that opens; gives all its entries.
	 */
	private List<String> longPressAndChoose(int position, String entry) {
		ListView list = _history.getListView();
		// An unmeasured ListView has no child views; measuring it and laying it out at 480 by 800
		// creates the row views that getChildAt reads.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.getChildAt(position).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			entries.add(menu.getListView().getAdapter().getItem(i).toString());
		}
		// The entry must be on the menu, since indexOf gives -1 otherwise.
		shadowOf(menu).clickOnItem(entries.indexOf(entry));
		return entries;
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the positive button run before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsTransactionsNewestFirstColouredByStatus() {
		assertEquals(3, _history.getListAdapter().getCount());
		// The pending SO-9003, stored last in setup, is listed first.
		assertEquals(List.of("Status:", "Pending", "Invoice:", "SO-9003", "Date:"), row(0).subList(0, 5));
		assertEquals(Color.YELLOW, colour(0));
		assertEquals(Color.RED, colour(1));
		assertTrue(row(1).containsAll(List.of("Reason:", "Card has expired")));
		assertEquals(Color.GREEN, colour(2));
		assertTrue(row(2).containsAll(List.of("AuthCode:", "ABC123")));
	}

	@Test
	public void aLongHistoryIsListedWhole() {
		// more rows than the first window of a cursor holds, as a device gathers over months
		SQLiteDatabase db = new TransactionDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// One database transaction around 12000 inserts commits them together instead of one at a
		// time; these rows go straight into the table, bypassing the content provider.
		db.beginTransaction();
		for (int i = 0; i < 12000; i++) {
			db.insert(TransactionDBAdapter.TRANSACTION_TABLE_NAME, null, TransactionDBAdapter.createContentValues("SO-" + i,
					MobileSwipe.getCurrentDateTime(), "12.00", UUID.randomUUID().toString(), "Success", "ABC123", "Approved"));
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

		History history = Robolectric.buildActivity(History.class).setup().get();

		// 12000 plus the three rows from setup. The absent dialog shows that a large load is not
		// reported as a failure.
		assertEquals(12003, history.getListAdapter().getCount());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void historyThatCannotBeReadOpensEmptyAndSaysSo() {
		SQLiteDatabase db = new TransactionDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Dropping the table makes History's query fail; the screen must open with an empty list
		// and a message instead.
		db.execSQL("DROP TABLE " + TransactionDBAdapter.TRANSACTION_TABLE_NAME);
		db.close();

		History history = Robolectric.buildActivity(History.class).setup().get();

		assertEquals(0, history.getListAdapter().getCount());
		assertEquals("Transaction history could not be loaded.  Please contact your support person.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void updateStatusTakesThePendingResultFromTheServer() {
		// Only the pending row offers Update Status; the failure row in the delete test offers
		// only Delete.
		assertEquals(List.of("Delete", "Update Status"), longPressAndChoose(0, "Update Status"));
		AppTasks.settle();

		assertEquals(Color.GREEN, colour(0));
		List<String> row = AppTasks.latestTransaction();
		assertEquals(List.of(_pendingTransactionId, "Success"), row.subList(3, 5));
		// The new auth code is six uppercase hex characters, replacing the stored "-999".
		assertTrue(row.get(5).matches("[0-9A-F]{6}"));
	}

	@Test
	public void updateStatusOfAnUnknownTransactionIsFailureAndAnUnreachableServerShowsTheError() {
		// The server knows no transaction "t-unknown". The refresh reloads the list so that this
		// newest row sits at position 0.
		store("SO-9005", "t-unknown", TransactionDBAdapter.STATUS.STATUS_PENDING, "-999", "Pending");
		shadowOf(_history).clickMenuItem(R.id.historyRefresh);
		longPressAndChoose(0, "Update Status");
		AppTasks.settle();
		assertEquals(Color.RED, colour(0));
		// An unknown ID comes back as Failure with auth code "000000".
		assertEquals(List.of("t-unknown", "Failure", "000000"), AppTasks.latestTransaction().subList(3, 6));

		// With configPort set to "1", the next update cannot reach the server. The row at position
		// 1 is setup's pending row, which must stay yellow while the error shows.
		PreferenceManager.getDefaultSharedPreferences(_history).edit().putString("configPort", "1").commit();
		longPressAndChoose(1, "Update Status");
		AppTasks.settle();
		assertEquals("The transaction status could not be updated.  Please contact your support person.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(Color.YELLOW, colour(1));
	}

	@Test
	public void deleteOneRefreshAndDeleteAll() {
		// Row 1 is the failed SO-9002, whose menu has only Delete.
		assertEquals(List.of("Delete"), longPressAndChoose(1, "Delete"));
		confirm();
		assertEquals(2, _history.getListAdapter().getCount());
		// Index 3 of a row's texts is the invoice value, after "Status:", the status and
		// "Invoice:".
		assertEquals("SO-9001", row(1).get(3));

		store("SO-9004", "t-4", TransactionDBAdapter.STATUS.STATUS_SUCCESS, "DEF456", "Approved");
		// A row stored after the screen opened appears only after the refresh menu item.
		shadowOf(_history).clickMenuItem(R.id.historyRefresh);
		assertEquals(3, _history.getListAdapter().getCount());

		shadowOf(_history).clickMenuItem(R.id.deleteAllHistory);
		confirm();
		assertEquals(0, _history.getListAdapter().getCount());
	}
}
