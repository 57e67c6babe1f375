/*
 * Holds one saved transaction as strings plus an integer row ID; after construction only the row
 * ID and reason text can change.
 */
package app.defender.mobileswipe.db;

/**
 * Represents a single transaction record that is saved on the mobile device.
 * 
 */
public class StoredTransaction
{
	/**
	 * Database table row ID.
	 */
	private int _id;

	private String _invNumber;

	private String _date;

	/**
	 * Kept as text, so no numeric parsing or rounding happens in this class.
	 */
	private String _amount;

	private String _transactionID;

	private String _status;

	private String _authCode;

	private String _reasonText;

	public StoredTransaction(int id, String invoiceNumber, String date,
			String amount, String transactionID, String status,
			String authCode, String reasonText)
	{
		// Each argument is stored as given, with no checks, so any string field may be null.
		this._id = id;
		this._invNumber = invoiceNumber;
		this._date = date;
		this._amount = amount;
		this._transactionID = transactionID;
		this._status = status;
		this._authCode = authCode;
		this._reasonText = reasonText;
	}

	public String getInvoiceNumber()
	{
		return _invNumber;
	}

	public String getDate()
	{
		return _date;
	}

	public String getAmount()
	{
		return _amount;
	}

	public String getTransactionID()
	{
		return _transactionID;
	}

	public String getStatus()
	{
		return _status;
	}

	public String getAuthCode()
	{
		return _authCode;
	}

	public int getRowId()
	{
		return _id;
	}
	
	/**
	 * Lets the row ID differ from the value passed to the constructor.
	 */
	public void setRowId(int value)
	{
		_id = value;
	}

	public String getReasonText()
	{
		return _reasonText;
	}
	
	public void setReasonText(String value)
	{
		_reasonText = value;
	}
}
