package app.defender.mobileswipe.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;

import app.defender.mobileswipe.AppTasks;
import app.defender.mobileswipe.MobileSwipe;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.db.TransactionContentProvider;
import app.defender.mobileswipe.db.TransactionDBAdapter;
import app.defender.mobileswipe.parsers.ManualDataPullParser;
import app.defender.mobileswipe.serialization.data.CreditCardAuth;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private History _history;
	private String _pendingTransactionId;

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
		new ManualDataPullParser("https://gateway.example:443/Streamline/NewManualTransaction/false", "443", "").parse(sent);
		_pendingTransactionId = sent.getTransactionID();
		store("SO-9003", _pendingTransactionId, TransactionDBAdapter.STATUS.STATUS_PENDING, "-999", "Pending");
		_history = Robolectric.buildActivity(History.class).setup().get();
	}

	private List<String> row(int position) {
		return AppTasks.texts(_history.getListAdapter().getView(position, null, _history.getListView()));
	}

	private int colour(int position) {
		return ((ColorDrawable) _history.getListAdapter().getView(position, null, _history.getListView()).getBackground()).getColor();
	}

	private void chooseFromContextMenu(final int item, int position) {
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		_history.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsTransactionsNewestFirstColouredByStatus() {
		assertEquals(3, _history.getListAdapter().getCount());
		assertEquals(List.of("Status:", "Pending", "Invoice:", "SO-9003", "Date:"), row(0).subList(0, 5));
		assertEquals(Color.YELLOW, colour(0));
		assertEquals(Color.RED, colour(1));
		assertTrue(row(1).containsAll(List.of("Reason:", "Card has expired")));
		assertEquals(Color.GREEN, colour(2));
		assertTrue(row(2).containsAll(List.of("AuthCode:", "ABC123")));
	}

	@Test
	public void updateStatusTakesThePendingResultFromTheServer() {
		chooseFromContextMenu(1, 0);
		AppTasks.settle();

		assertEquals(Color.GREEN, colour(0));
		List<String> row = AppTasks.latestTransaction();
		assertEquals(List.of(_pendingTransactionId, "Success"), row.subList(3, 5));
		assertTrue(row.get(5).matches("[0-9A-F]{6}"));
	}

	@Test
	public void deleteOneRefreshAndDeleteAll() {
		chooseFromContextMenu(0, 1);
		confirm();
		assertEquals(2, _history.getListAdapter().getCount());
		assertEquals("SO-9001", row(1).get(3));

		store("SO-9004", "t-4", TransactionDBAdapter.STATUS.STATUS_SUCCESS, "DEF456", "Approved");
		shadowOf(_history).clickMenuItem(R.id.historyRefresh);
		assertEquals(3, _history.getListAdapter().getCount());

		shadowOf(_history).clickMenuItem(R.id.deleteAllHistory);
		confirm();
		assertEquals(0, _history.getListAdapter().getCount());
	}
}
