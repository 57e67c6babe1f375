/*
 * Turns a server reply into a TransactionResult by walking it with an Android XmlPullParser,
 * copying the text of known elements into the matching setters, and stopping at the closing
 * TransactionResult tag. The static parseInputStream is shared by the swipe and card posting
 * parsers, while the instance parse first fetches the reply with the inherited httpGet. Any
 * failure, including a non-numeric code, yields a fresh result with response code 3.
 */
package app.defender.mobileswipe.parsers;

import android.util.Xml;

import app.defender.mobileapp.BaseParser;
import app.defender.mobileswipe.serialization.data.TransactionResult;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class TransactionPullParser extends BaseParser {
    
	/**
	 * Names are matched with equalsIgnoreCase, so a reply tag written as responsecode or
	 * RESPONSECODE fills the same field.
	 */
	private static final String _transaction = "TransactionResult";
	private static final String _responseCode = "ResponseCode";
	private static final String _reasonCode = "ReasonCode";
	private static final String _reasonText = "ReasonText";
	private static final String _avsCode = "AVSCode";
	private static final String _date = "Date";
	private static final String _time = "Time";
	private static final String _authCode = "AuthCode";
	private static final String _approvedAmount = "ApprovedAmount";
	private static final String _remainingBalanceOnCard = "RemainingBalanceOnCard";
	
	public TransactionPullParser(String url, String port, String password) {
		super(url, port, password);
	}
	
	public TransactionResult parse() {
		
		return parseInputStream(httpGet());
    }
	
	/**
	 * Each matched leaf tag is read with nextText, which leaves the parser on that tag's END_TAG,
	 * so the following next() steps past it and only unmatched end tags reach the END_TAG case.
	 * Tags with other names, and their nesting, are skipped without error.
	 */
	public static TransactionResult parseInputStream(String document) {
		TransactionResult transactionResult = null;
		boolean done = false;
		XmlPullParser parser = Xml.newPullParser();
		
		try {
			parser.setInput(new StringReader(document));
			int eventType = parser.getEventType();
			String name = "";
			
			while (eventType != XmlPullParser.END_DOCUMENT && !done)
			{
				name = "";
				
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						transactionResult = new TransactionResult();
						break;
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(_responseCode))
							transactionResult.setResponseCode(parser.nextText());
						else if (name.equalsIgnoreCase(_reasonCode))
							transactionResult.setReasonCode(parser.nextText());
						else if (name.equalsIgnoreCase(_avsCode))
							transactionResult.setAVSCode(parser.nextText());
						else if (name.equalsIgnoreCase(_date))
							transactionResult.setDate(parser.nextText());
						else if (name.equalsIgnoreCase(_time))
							transactionResult.setTime(parser.nextText());
						else if (name.equalsIgnoreCase(_authCode))
							transactionResult.setAuthCode(parser.nextText());
						else if (name.equalsIgnoreCase(_reasonText))
							transactionResult.setReasonText(parser.nextText());
						else if (name.equalsIgnoreCase(_approvedAmount))
							transactionResult.setApprovedAmount(parser.nextText());
						else if (name.equalsIgnoreCase(_remainingBalanceOnCard))
							transactionResult.setRemainingBalanceOnCard(parser.nextText());
						break;
					// Because parsing ends at the closing TransactionResult tag, anything after it
					// in the reply is never read.
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(_transaction))
							done = true;
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Fields already set are dropped, and code 3 is the value ResponseCode.Error carries.
			transactionResult = new TransactionResult();
			transactionResult.setResponseCode("3");
		}
		return transactionResult;
	}
}
