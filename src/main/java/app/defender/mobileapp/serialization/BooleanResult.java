/*
 * Reads an XML response with a pull parser into a new BooleanResult holding the text of the first
 * BooleanValue element, stopping early at that element or at the closing BooleanResult tag.
 */
package app.defender.mobileapp.serialization;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class BooleanResult extends WSReturnObject {
	private static final long serialVersionUID = -7752581902362874031L;
	private static final String _typeName = "BooleanResult";
	private static final String _value = "BooleanValue";
	public String value = "";
	
	@Override
	public Object parseInputStream(String data) {
		System.out.println("Data = " + data);
		BooleanResult intermediateResult = null;
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput( new StringReader(data));
			
			int eventType = parser.getEventType();
			boolean done = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// The first event is the document start, so the result exists before any
						// tag case assigns to it.
						intermediateResult = new BooleanResult();
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equalsIgnoreCase(_value)) {
							intermediateResult.value = parser.nextText();
							done = true;
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equalsIgnoreCase(_typeName)) {
							done = true;
						}
						break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			System.out.println("BooleanResult Error ParsInputStream()  " + e.toString());
			e.printStackTrace();
		}
		
		// Returns a new object, not this; after a parse error it returns whatever was built, and
		// value stays empty if no BooleanValue element appeared.
		return intermediateResult;
	}
}
