/*
 * Posts the card details held in a CreditCardAuth. Its writeXml output goes through the inherited
 * httpPostSerializableEntity, and TransactionPullParser.parseInputStream turns the reply text into
 * a TransactionResult.
 */
package app.defender.mobileswipe.parsers;

import app.defender.mobileapp.BaseParser;
import app.defender.mobileswipe.serialization.data.CreditCardAuth;
import app.defender.mobileswipe.serialization.data.TransactionResult;

public class ManualDataPullParser extends BaseParser {
	
	public ManualDataPullParser(String uri, String port, String password) {
		super(uri, port, password);
	}
	
	public TransactionResult parse(CreditCardAuth creditCardAuth) {
		
		String xml = creditCardAuth.writeXml();
		
		return TransactionPullParser.parseInputStream(httpPostSerializableEntity(xml));
	}
	
}
