/*
 * Posts a check payment to the server and reads its ExternalReturnResult reply. A failed request
 * or an unreadable reply comes back as success false with the error as its message.
 */
package app.defender.mobileapp.ng;

import android.util.Log;
import android.util.Xml;

import app.defender.mobilapp.pojo.CheckFormPojo;
import app.defender.mobilapp.pojo.ExternalReturnMessage;
import app.defender.mobilapp.pojo.ExternalReturnResult;
import app.defender.mobileapp.BaseParser;
import app.defender.mobileapp.Config;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class HttpConnectivity extends BaseParser {
	private static final String TAG = "HttpConnectivity";
	/**
	 * Built once at class load with Config.PORT in it; processCheck appends the check's test mode
	 * flag as the last path segment.
	 */
	private static final String CHECK_URL = "https://payments.example:" + Config.PORT + "/Streamline/NewCheckTransaction/";

	/**
	 * Private: only processCheck creates an instance, one per call, handing BaseParser the full
	 * URL with Config's port and password.
	 */
	private HttpConnectivity(String uri) {
		super(uri, String.valueOf(Config.PORT), Config.PASSWORD);
	}

	public static ExternalReturnResult processCheck(CheckFormPojo checkFormPojo) {
		// Any Exception from writing the XML, posting or parsing lands in the catch, so the caller
		// gets a result object instead of an exception.
		try {
			HttpConnectivity connection = new HttpConnectivity(CHECK_URL + checkFormPojo.getTextMode());
			return parseResult(connection.httpPostSerializableEntity(writeXml(checkFormPojo)));
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			return buildResult(false, e.toString());
		}
	}

	/**
	 * Writes the check's fields as attributes of one CheckFormPojo element.
	 */
	private static String writeXml(CheckFormPojo cf) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "CheckFormPojo");
			serializer.attribute("", "ServiceOrder", cf.getServiceOrder());
			// String.valueOf on the double: an amount of 100 is sent as "100.0".
			serializer.attribute("", "Amount", String.valueOf(cf.getAmount()));
			serializer.attribute("", "RoutingNumber", cf.getRoutingNumber());
			serializer.attribute("", "AccountNumber", cf.getAccountNumber());
			serializer.attribute("", "CheckNumber", cf.getCheckNumber());
			serializer.attribute("", "Email", cf.getEmail());
			serializer.attribute("", "TestMode", cf.getTextMode());
		serializer.endTag("", "CheckFormPojo");
		serializer.endDocument();
		return writer.toString();
	}

	/**
	 * Reads Success and every Message of the reply; a reply without Success counts as a failure.
	 */
	private static ExternalReturnResult parseResult(String document) throws Exception {
		// buildResult with a null message gives success false and an empty, mutable list that the
		// loop below appends to.
		ExternalReturnResult result = buildResult(false, null);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(document));
		// Only start tags are examined, and names are compared ignoring case, so a Success or
		// Message element counts wherever it is nested in the reply.
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			if (eventType != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equalsIgnoreCase("Success")) {
				// Boolean.valueOf gives true only for "true" in any case after trimming; "yes",
				// "1" or empty text give false. A later Success element overrides an earlier one.
				result.setSucess(Boolean.valueOf(parser.nextText().trim()));
			} else if (parser.getName().equalsIgnoreCase("Message")) {
				// nextText leaves the parser on the element's end tag, so the loop's next()
				// continues after it; message text is kept untrimmed.
				result.getExternalReturnMessages().add(buildMessage(parser.nextText()));
			}
		}
		return result;
	}

	/**
	 * Serves both as the parse's starting point and as the error result; a null message leaves the
	 * list empty.
	 */
	private static ExternalReturnResult buildResult(boolean success, String message) {
		ExternalReturnResult result = new ExternalReturnResult();
		result.setSucess(success);
		result.setExternalReturnMessage(new ArrayList<ExternalReturnMessage>());
		if (message != null) {
			result.getExternalReturnMessages().add(buildMessage(message));
		}
		return result;
	}

	private static ExternalReturnMessage buildMessage(String text) {
		ExternalReturnMessage message = new ExternalReturnMessage();
		message.setMessage(text);
		return message;
	}
}
