/*
 * Posts a card swipe to the server set at construction. The swipe's XML goes through the inherited
 * httpPostSerializableEntity, and TransactionPullParser.parseInputStream turns the reply text into
 * a TransactionResult.
 */
package app.defender.mobileswipe.parsers;

import app.defender.mobileapp.BaseParser;
import app.defender.mobileswipe.serialization.data.CardSwipeData;
import app.defender.mobileswipe.serialization.data.TransactionResult;

public class CardSwipeDataPullParser extends BaseParser {
	
	public CardSwipeDataPullParser(String uri, String port, String password) {
		super(uri, port, password);
	}
	
	public TransactionResult parse(CardSwipeData cardSwipeData) {
		
		String xml = cardSwipeData.writeXml();
		
		return TransactionPullParser.parseInputStream(httpPostSerializableEntity(xml));
	}
}
