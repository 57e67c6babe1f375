package app.defender.mobileswipe.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Implementation of Android ContentProvider interface.
 * 
 */
public class TransactionContentProvider extends ContentProvider
{

	// /////////////////////////
	// Public constants
	// /////////////////////////

	public static final String AUTHORITY = "app.defender.provider.mobileswipe";

	public static final String TYPE = "transactions";

	/**
	 * Content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TYPE);

	// /////////////////////////
	// Private constants
	// /////////////////////////

	private static final int ALL_TRANSACTIONS = 1;

	private static final int SINGLE_TRANSACTION = 2;

	/**
	 * Used for the UriMatcher
	 */
	private static UriMatcher _uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static
	{
		// initialize the URI matcher object with the patterns that it needs to
		// match for transaction content

		// all transactions
		_uriMatcher.addURI(AUTHORITY, TYPE, ALL_TRANSACTIONS);

		// single transaction
		_uriMatcher.addURI(AUTHORITY, TYPE + "/#", SINGLE_TRANSACTION);
	}

	// ///////////////////////////
	// Private members
	// //////////////////////////

	private TransactionDBAdapter _dbAdapter;

	// ////////////////////////////////////
	// Public methods, override methods of ContentProvider
	// /////////////////////////////////////

	/**
	 * Creates the DB adapter.
	 */
	@Override
	public boolean onCreate()
	{
		this._dbAdapter = new TransactionDBAdapter(getContext());
		return true;
	}

	/**
	 * Deletes a single row or a range of data from the Transaction table.
	 * Returns the number of rows affected as a result of this delete operation.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = 0;
		switch (_uriMatcher.match(uri))
		{
		// delete range of transactions
		case ALL_TRANSACTIONS:
			count = this._dbAdapter.deleteMultipleTransactions(selection,
					selectionArgs);
			break;

			// delete a single transaction
		case SINGLE_TRANSACTION:
			// get the single item ID from the URI
			String segment = uri.getPathSegments().get(1);
			long rowId = Long.parseLong(segment);
			count = this._dbAdapter.deleteTransaction(rowId, TransactionDBAdapter.KEY_ID
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("unsupported uri: " + uri);
		}
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		String type = null;
		switch (_uriMatcher.match(uri))
		{

		case ALL_TRANSACTIONS:
			type = "vnd.appliedlogistics.cursor.dir/vnd.appliedlogistics.transactions";
			break;

		case SINGLE_TRANSACTION:
			type = "vnd.appliedlogistics.cursor.item/vnd.appliedlogistics.transactions";
			break;
		default:
			throw new IllegalArgumentException("Unknown type: " + uri);

		}

		return type;
	}

	/**
	 * Insert a record using provided ContentValues.
	 * 
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues)
	{
		// Validate the requested uri
		if (_uriMatcher.match(uri) != ALL_TRANSACTIONS)
		{
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		ContentValues values;
		if (initialValues != null)
		{
			values = new ContentValues(initialValues);
		}
		else
		{
			values = new ContentValues();
		}

		// counting on the DB to ensure all data values were provided before
		// trying to insert
		long rowID = _dbAdapter.insertTransaction(values);
		// SQLite insert returns -1 on failure, so any non-positive ID ends in the SQLException
		// below.
		if (rowID > 0)
		{
			Uri transactionUri = Uri
					.withAppendedPath(CONTENT_URI, Long.toString(rowID));
			
			// The cursor is queried and closed straight away; only the returned URI carries the
			// new row to the caller.
			Cursor c = query(transactionUri, null, null, null, null);
			c.moveToFirst();

			c.setNotificationUri(getContext().getContentResolver(),
					transactionUri);
			c.close();

			return transactionUri;

		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Returns the result of a query given the uri and parameters.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		// if no order was specified, use the default ordering
		String orderBy;
		if (TextUtils.isEmpty(sortOrder))
		{
			// Default newest-first order; the observer's column-index reads assume the full
			// default projection that getAllTransactions supplies when columns is null.
			orderBy = TransactionDBAdapter.KEY_ID + " DESC";
		}
		else
		{
			orderBy = sortOrder;
		}

		Cursor c;
		switch (_uriMatcher.match(uri))
		{
		case ALL_TRANSACTIONS:
			// The caller's projection is ignored: null always selects all eight columns in fixed
			// order.
			c = this._dbAdapter.getAllTransactions(null, selection,
					selectionArgs, orderBy);
			break;

		case SINGLE_TRANSACTION:
			// Parsed as int although row IDs are long; IDs above Integer.MAX_VALUE would throw
			// NumberFormatException.
			int rowID = Integer.parseInt(uri.getPathSegments().get(1));
			c = this._dbAdapter.getTransaction(rowID);
			break;

		default:
			throw new IllegalArgumentException("unsupported uri: " + uri);
		}

		// register the uri for change notifications on this cursor
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Updates one or more records in the Transaction table.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		int numRowsAffected = 0;
		switch (_uriMatcher.match(uri))
		{

		case ALL_TRANSACTIONS:
			numRowsAffected = _dbAdapter.updateTransactionStatus(values,
					selection, selectionArgs);
			break;
		case SINGLE_TRANSACTION:
			String rowID = uri.getPathSegments().get(1);

			numRowsAffected = _dbAdapter.updateTransactionStatus(values,
					TransactionDBAdapter.KEY_ID + "=" + rowID
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("unsupported uri: " + uri);
		}

		// Notifies even when no rows changed, so observers still fire on a zero-row update.
		getContext().getContentResolver().notifyChange(uri, null);
		return numRowsAffected;
	}
}
