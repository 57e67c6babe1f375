/*
 * Holds one server reply to a transaction. TransactionPullParser fills it through the string
 * setters, which convert the codes to int and the AVS code to a char, and the getters return the
 * typed values. writeXml renders most fields as attributes of a single TransactionResult element.
 */
package app.defender.mobileswipe.serialization.data;

import android.util.Xml;

import java.io.Serializable;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class TransactionResult implements Serializable {
	/**
	 * The enum itself is not stored; _responseCode keeps the bare int that getCode() returns, e.g.
	 * 3 for Error, which TransactionPullParser sets when parsing fails.
	 */
	public enum ResponseCode {
		Authorized(1),
		Declined(2),
		Error(3);
		
		private int _code;
		
		ResponseCode(int v) {
			_code = v;
		}
		
		public int getCode() {
			return _code;
		}
	}
	
	private static final long serialVersionUID = 1208821905750746820L;
	/**
	 * Both codes stay 0 until set, a value that none of the ResponseCode constants uses.
	 */
	private int _responseCode;
	private int _reasonCode;
	private String _reasonText;
	private char _avsCode;
	private String _date;
	private String _time;
	private String _authCode;
	private String _approvedAmount;
	private String _remainingBalanceOnCard;
	
	public int getResponseCode() {
		return _responseCode;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for text such as "A" or an empty string;
	 * inside TransactionPullParser this turns the whole result into code 3.
	 */
	public void setResponseCode(String value) {
		_responseCode = Integer.parseInt(value);
	}
	
	public int getReasonCode() {
		return _reasonCode;
	}
	
	public void setReasonCode(String value) {
		_reasonCode = Integer.parseInt(value);
	}
	
	public String getReasonText() {
		return _reasonText;
	}
	
	public void setReasonText(String value) {
		_reasonText = value;
	}
	
	public char getAVSCode() {
		return _avsCode;
	}
	
	/**
	 * Only the first character is kept, so "YZ" gives 'Y'; an empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	public void setAVSCode(String value) {
		_avsCode = value.subSequence(0, 1).charAt(0);
	}
	
	public String getDate() {
		return _date;
	}
	
	public void setDate(String value) {
		_date = value;
	}
	
	public String getTime() {
		return _time;
	}
	
	public void setTime(String value) {
		_time = value;
	}
	
	public String getAuthCode() {
		return _authCode;
	}
	
	public void setAuthCode(String value) {
		_authCode = value;
	}
	
	public String getApprovedAmount() {
		return _approvedAmount;
	}
	
	public void setApprovedAmount(String value) {
		_approvedAmount = value;
	}
	
	public String getRemainingBalanceOnCard() {
		return _remainingBalanceOnCard;
	}
	
	public void setRemainingBalanceOnCard(String value) {
		_remainingBalanceOnCard = value;
	}
	
	/**
	 * Attribute names are the field names with their underscore, unlike the element names
	 * TransactionPullParser matches; String.valueOf turns the int codes and the AVS char into
	 * text.
	 */
	public String writeXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "TransactionResult");
				serializer.attribute("", "_responseCode", String.valueOf(_responseCode));
				serializer.attribute("", "_reasonCode", String.valueOf(_reasonCode));
				serializer.attribute("", "_reasonText", _reasonText);
				serializer.attribute("", "_avsCode", String.valueOf(_avsCode));
				serializer.attribute("", "_date", _date);
				serializer.attribute("", "_time", _time);
				serializer.attribute("", "_approvedAmount", _approvedAmount);
				serializer.attribute("", "_remainingBalanceOnCard", _remainingBalanceOnCard);
			serializer.endTag("", "TransactionResult");
			serializer.endDocument();
			
			return writer.toString();
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
