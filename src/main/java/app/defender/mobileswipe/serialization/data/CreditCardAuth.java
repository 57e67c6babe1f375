/*
 * Holds card details and order data for one authorisation and writes them as the XML that
 * ManualDataPullParser posts. Because there are no setters, the values are fixed at construction,
 * and each instance gets its own random transaction ID.
 */
package app.defender.mobileswipe.serialization.data;

import android.util.Xml;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

public class CreditCardAuth implements Serializable {
	
	private static final long serialVersionUID = 7786045713932626659L;
	private String _transactionID;
	private String _amount;
	private String _invoiceNumber;
	private String _customerEmailAddr;
	private String _cardNumber;
	private String _expiration;
	private String _cvv;
	private String _zip;
	private String _address;
	private String _phoneNumber;
	
	public String getAmount() {
		return this._amount;
	}
	
	public String getInvoiceNumber() {
		return this._invoiceNumber;
	}
	
	public String getCustomerEmailAddress() {
		return this._customerEmailAddr;
	}
	
	public String getCardNumber() {
		return this._cardNumber;
	}
	
	public String getExpiration() {
		return this._expiration;
	}
	
	public String getCVV() {
		return this._cvv;
	}
	
	public String getZip() {
		return this._zip;
	}
	
	public String getAddress() {
		return this._address;
	}
	
	public String getPhoneNumber() {
		return this._phoneNumber;
	}
	
	public String getTransactionID() {
		return _transactionID;
	}
	
	/**
	 * Arguments are stored as given with no checks, so empty or malformed values pass through to
	 * the XML. The transaction ID comes from UUID.randomUUID, so two objects with identical
	 * details still differ.
	 */
	public CreditCardAuth(String amount, String invoiceNumber, String customerEmailAddr, String cardNumber,
			String expiration, String cvv, String zip, String address, String phoneNumber) {
		_amount = amount;
		_invoiceNumber = invoiceNumber;
		_customerEmailAddr = customerEmailAddr;
		_cardNumber = cardNumber;
		_expiration = expiration;
		_cvv = cvv;
		_zip = zip;
		_address = address;
		_phoneNumber = phoneNumber;
		_transactionID = UUID.randomUUID().toString();
	}
	
	/**
	 * Produces one CreditCardAuth element that carries every field as an attribute, such as
	 * TransactionID, Amount and CardNumber, with no child elements. Values are written unchanged,
	 * without the null and NUL-character replacement that CardSwipeData applies. A serializer
	 * failure prints its stack trace and is rethrown as a RuntimeException.
	 */
	public String writeXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "CreditCardAuth");
				serializer.attribute("", "TransactionID", _transactionID);
				serializer.attribute("", "Amount", _amount);
				serializer.attribute("", "InvoiceNumber", _invoiceNumber);
				serializer.attribute("", "CustomerEmailAddress", _customerEmailAddr);
				serializer.attribute("", "CardNumber", _cardNumber);
				serializer.attribute("", "Expiration", _expiration);
				serializer.attribute("", "CVV", _cvv);
				serializer.attribute("", "Zip", _zip);
				serializer.attribute("", "Address", _address);
				serializer.attribute("", "PhoneNumber", _phoneNumber);
			serializer.endTag("", "CreditCardAuth");
			serializer.endDocument();
			
			return writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
