package app.defender.mobileswipe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Data access object for transaction records. Defines methods for creating
 * and managing Transaction records in the underlying database.
 *  
 */
public class TransactionDBAdapter
{
	// /////////////////////////////
	// transaction status
	// /////////////////////////////
	public enum STATUS
	{
		STATUS_SUCCESS("Success"),
		STATUS_PENDING("Pending"),
		STATUS_FAILURE("Failure");
		
		private String _text;
		
		STATUS(String text)
		{
			_text = text;
		}
		
		public String getText()
		{
			return _text;
		}
	};
	
	/**
	 * Auth code stored while a transaction awaits a result, beside REASON_TEXT_PENDING as its
	 * reason text; the status column holds STATUS_PENDING's text.
	 */
	public static final String STATUS_PENDING_FOR_DB = "-999";
	
	public static final String REASON_TEXT_PENDING = "Pending";
	
	// ///////////////////////////////
	// Transaction table fields
	// ///////////////////////////////

	public static final String KEY_ID = "_id";

	public static final String KEY_INVOICENUMBER = "invoicenumber";
	
	public static final String KEY_DATE = "date";
	
	public static final String KEY_AMOUNT = "amount";
	
	public static final String KEY_TRANSACTIONID = "transactionid";
	
	public static final String KEY_STATUS = "status";
	
	public static final String KEY_AUTHCODE = "authcode";
	
	public static final String KEY_REASONTEXT = "reasonText";

	// ////////////////////////////////
	// Database constants and private members
	// ////////////////////////////////

	/**
	 * Transaction table name
	 */
	public static final String TRANSACTION_TABLE_NAME = "mobileswipe_transaction";

	/**
	 * Database name
	 */
	public static final String DATABASE_NAME = "mobileswipe_transaction_data";

	/**
	 * Database version
	 */
	public static final int DATABASE_VERSION = 3;

	private Context _context;

	private TransactionDBHelper _dbHelper;

	private SQLiteDatabase _database;

	// //////////////////////////
	// Public methods
	// //////////////////////////

	public TransactionDBAdapter(Context ctx)
	{
		this._context = ctx;
		_dbHelper = new TransactionDBHelper(_context);
	}

	/**
	 * Close all open DB resources.
	 */
	public void close()
	{
		// Only valid after some open; before any CRUD call _database is null and this throws.
		_database.close();
		_dbHelper.close();
	}

	/**
	 * Sets up a writable DB and its connection.
	 */
	private void openEverything()
	{
		// The helper keeps one connection open until close(), so a returned cursor can still
		// read rows past its first window and other calls never close it under that cursor.
		this._database = _dbHelper.getWritableDatabase();
	}

	// ///////////////////////////////////////////////
	// Primary CRUD operations
	// ///////////////////////////////////////////////

	/**
	 * Insert a new Transaction into the database.
	 * 
	 * @return long row ID of the newly inserted record
	 */
	public synchronized long insertTransaction(ContentValues initialValues)
	{
		openEverything();
		long newID = _database.insert(TRANSACTION_TABLE_NAME, null, initialValues);
		return newID;
	}

	/**
	 * Updates the Transactions matching the where clause.
	 */
	public synchronized int updateTransactionStatus(ContentValues values,
			String whereClause, String[] whereArgs)
	{
		openEverything();
		int rowsAffected = _database.update(TRANSACTION_TABLE_NAME, values, whereClause,
				whereArgs);
		return rowsAffected;
	}

	/**
	 * Obtain all Transactions in the database
	 * 
	 * @return all Transactions matching the where clause
	 */
	public synchronized Cursor getAllTransactions(String[] columns,
			String where, String[] whereArgs, String sortOrder)
	{
		if (columns == null)
		{
			columns = new String[]
			{
					KEY_ID, KEY_INVOICENUMBER, KEY_DATE, KEY_AMOUNT,
					KEY_TRANSACTIONID, KEY_STATUS, KEY_AUTHCODE, KEY_REASONTEXT
			};
		}
		openEverything();
		Cursor c = _database.query(TRANSACTION_TABLE_NAME, columns, where,
				whereArgs, null, null, sortOrder);

		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Gets a Transaction based on its row ID.
	 * 
	 * @param id
	 *            Row ID of the Transaction to obtain
	 * @return Cursor for the selected Transaction
	 */
	public synchronized Cursor getTransaction(long id) throws SQLException
	{
		openEverything();
		Cursor c = _database.query(true, TRANSACTION_TABLE_NAME, new String[]
		{
				KEY_ID, KEY_INVOICENUMBER, KEY_DATE, KEY_AMOUNT,
				KEY_TRANSACTIONID, KEY_STATUS, KEY_AUTHCODE, KEY_REASONTEXT
		}, KEY_ID + "=" + id, null, null, null,
				null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Gets a transaction based on its POS provided Transaction ID.
	 */
	public synchronized Cursor getTransaction(String transactionID)
			throws SQLException
	{
		openEverything();

		Cursor c = _database.query(true, TRANSACTION_TABLE_NAME, new String[]
		{
				KEY_ID, KEY_INVOICENUMBER, KEY_DATE, KEY_AMOUNT,
				KEY_TRANSACTIONID, KEY_STATUS, KEY_AUTHCODE, KEY_REASONTEXT
		}, KEY_TRANSACTIONID + "=?", new String[]
		{
				String.valueOf(transactionID)
		},
				null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Create a new Transaction. Initial values are based on input parameters. 
	 */
	public static ContentValues createContentValues(String invoicenumber,
			String date, String amount, String transactionID, String status, String authCode, String reasonText)
	{
		ContentValues values = new ContentValues();

		values.put(KEY_INVOICENUMBER, invoicenumber);
		values.put(KEY_DATE, date);
		values.put(KEY_AMOUNT, amount);
		values.put(KEY_TRANSACTIONID, transactionID);
		values.put(KEY_STATUS, status);
		values.put(KEY_AUTHCODE, authCode);
		values.put(KEY_REASONTEXT, reasonText);

		return values;
	}

	/**
	 * Lookups the record row id based on the POS provided Transaction ID
	 * 
	 * @return the row id, or -1 if no record was found
	 */
	public synchronized long getTransactionRowID(String transactionID)
	{
		long ret = -1;
		openEverything();
		Cursor c = _database.query(true, TRANSACTION_TABLE_NAME, new String[]
		{
				KEY_ID, KEY_INVOICENUMBER, KEY_DATE, KEY_AMOUNT,
				KEY_TRANSACTIONID, KEY_STATUS, KEY_AUTHCODE, KEY_REASONTEXT
		}, KEY_TRANSACTIONID + "=?", new String[]
		{
				String.valueOf(transactionID)
		},
				null, null, null, null);

		// Returns the first match's _id; with duplicate transaction IDs the others are ignored,
		// and no match yields -1.
		if (c != null && c.moveToNext() == true)
		{
			ret = c.getLong(0);
		}
		if (c != null) c.close();
		return ret;
	}

	public synchronized int deleteMultipleTransactions(String where, String[]
	whereArgs)
	{
		openEverything();
		// A null where deletes every row in the table.
		int rowsAffected = _database.delete(TRANSACTION_TABLE_NAME, where, whereArgs);
		return rowsAffected;
	}

	public synchronized int deleteTransaction(long rowID, String where, String[]
	whereArgs)
	{
		// rowID is not used; the where clause alone decides which rows are deleted.
		openEverything();
		int rowsAffected =  _database.delete(TRANSACTION_TABLE_NAME, where, whereArgs);
		return rowsAffected;
	}
}
