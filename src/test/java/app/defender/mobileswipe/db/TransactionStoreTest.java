/*
 * Exercises the transaction table through the content provider's URIs and the adapter's lookups,
 * on two rows that storeTwo inserts before each test. Both tests need the table to be empty when
 * storeTwo runs, so that SO-1 gets row id 1 and SO-2 gets row id 2.
 */
package app.defender.mobileswipe.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The transaction table as the forms reach it: through TransactionContentProvider's URIs and
 * TransactionDBAdapter's lookups.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionStoreTest {
	private final ContentResolver _resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private Uri _first;

	/**
	 * Inserts a pending row through the provider and returns that row's URI. Only the invoice and
	 * the transaction id differ between calls.
	 */
	private Uri store(String invoice, String transactionId) {
		return _resolver.insert(TransactionContentProvider.CONTENT_URI, TransactionDBAdapter.createContentValues(invoice,
				"01/02/2026 10:00:00", "5.00", transactionId, "Pending", "-999", "Pending"));
	}

	/**
	 * Collects column 1, the invoice, from every row and then closes the cursor, so a fresh query
	 * can be passed straight in.
	 */
	private static List<String> invoices(Cursor cursor) {
		List<String> invoices = new ArrayList<String>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			invoices.add(cursor.getString(1));
		}
		cursor.close();
		return invoices;
	}

	@Before
	public void storeTwo() {
		_first = store("SO-1", "t-1");
		store("SO-2", "t-2");
	}

	@Test
	public void providerServesAllRowsOneRowAndRefusesOtherUris() {
		assertEquals(Uri.withAppendedPath(TransactionContentProvider.CONTENT_URI, "1"), _first);
		// The full-table query lists the later insert first.
		assertEquals(List.of("SO-2", "SO-1"), invoices(_resolver.query(TransactionContentProvider.CONTENT_URI, null, null, null, null)));
		assertEquals(List.of("SO-1"), invoices(_resolver.query(_first, null, null, null, null)));

		_resolver.update(_first, TransactionDBAdapter.createContentValues("SO-1", "01/02/2026 10:00:00", "5.00", "t-1", "Success", "A1", "Approved"), null, null);
		// There is no moveToFirst here, so the single-row query must return a cursor already on
		// its row. Column 5 holds the fifth value given to createContentValues.
		try (Cursor row = _resolver.query(_first, null, null, null, null)) {
			assertEquals("Success", row.getString(5));
		}
		assertEquals(1, _resolver.delete(_first, null, null));
		assertEquals(List.of("SO-2"), invoices(_resolver.query(TransactionContentProvider.CONTENT_URI, null, null, null, null)));

		Uri unknown = Uri.parse("content://" + TransactionContentProvider.AUTHORITY + "/other");
		assertThrows(IllegalArgumentException.class, () -> _resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> _resolver.delete(unknown, null, null));
		// A single-row URI is refused for insert, just as unknown paths are.
		assertThrows(IllegalArgumentException.class, () -> _resolver.insert(_first, null));
	}

	@Test
	public void adapterFindsRowsByRowIdAndByTransactionId() {
		TransactionDBAdapter adapter = new TransactionDBAdapter(RuntimeEnvironment.getApplication());
		try (Cursor byRow = adapter.getTransaction(2L); Cursor byTransaction = adapter.getTransaction("t-1")) {
			// Row id 2 is SO-2, and column 4 holds the transaction id.
			assertEquals("t-2", byRow.getString(4));
			assertEquals("SO-1", byTransaction.getString(1));
		}
		assertEquals(2, adapter.getTransactionRowID("t-2"));
		// A transaction id that matches no row gives -1 rather than throwing.
		assertEquals(-1, adapter.getTransactionRowID("t-none"));
	}
}
