/*
 * Owns the schema of the transaction database: SQLiteOpenHelper calls onCreate when the database
 * is first created and onUpgrade when TransactionDBAdapter.DATABASE_VERSION is above the stored
 * version. Table and column names come from TransactionDBAdapter, so renaming a constant there
 * renames it in the table.
 */
package app.defender.mobileswipe.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the Transaction table, its columns in the order of TransactionDBAdapter's default
 * projection, and recreates it when the database version changes.
 */
public class TransactionDBHelper extends SQLiteOpenHelper
{
	/**
	 * Every column but the id is TEXT, amount and date included, so those values come back as
	 * strings and compare as text.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE "
			+ TransactionDBAdapter.TRANSACTION_TABLE_NAME + " ("
			+ TransactionDBAdapter.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ TransactionDBAdapter.KEY_INVOICENUMBER + " TEXT, "
			+ TransactionDBAdapter.KEY_DATE + " TEXT, "
			+ TransactionDBAdapter.KEY_AMOUNT + " TEXT, "
			+ TransactionDBAdapter.KEY_TRANSACTIONID + " TEXT, "
			+ TransactionDBAdapter.KEY_STATUS + " TEXT, "
			+ TransactionDBAdapter.KEY_AUTHCODE + " TEXT, "
			+ TransactionDBAdapter.KEY_REASONTEXT + " TEXT)";

	public TransactionDBHelper(Context context)
	{
		super(context, TransactionDBAdapter.DATABASE_NAME, null, TransactionDBAdapter.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change drops the table with every stored transaction and rebuilds it empty;
		// nothing is migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TransactionDBAdapter.TRANSACTION_TABLE_NAME);
		onCreate(db);
	}
}
