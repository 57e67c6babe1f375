package app.defender.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.defender.mobileapp.serialization.BooleanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The web service calls that read a BooleanResult, against the stand-in's ping.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceDataParserTest {
	private static final String PING = "https://mobile-api.example:443/Streamline/ping/test";

	@Test
	public void readsTheBooleanResultOfAGet() {
		WebServiceDataParser parser = new WebServiceDataParser(PING, "443", "seed");
		assertTrue(parser.getStatusOfPostedData());
		assertEquals("true", ((BooleanResult) parser.getFromWebServiceEndpoint(new BooleanResult())).value);
		assertEquals("true", parser.httpGetReturnBooleanResult().value);
	}

	@Test
	public void failedGetReadsAsFalse() {
		WebServiceDataParser parser = new WebServiceDataParser("https://mobile-api.example:1/Streamline/ping/test", "1", "seed");
		assertEquals("false", parser.httpGetReturnBooleanResult().value);
		parser.httpGetReturnVoid();
	}
}
