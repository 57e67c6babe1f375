/*
 * Parses TransactionResult replies built by a helper in which only the response code, reason text,
 * AVS code and authorization code vary. Approved and declined replies give back their fields. A
 * non-numeric response code or an empty AVS code both give response code 3.
 */
package app.defender.mobileswipe.parsers;

import static org.junit.Assert.assertEquals;

import app.defender.mobileswipe.serialization.data.TransactionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionPullParserTest {
	/**
	 * ReasonCode, date, time and both amounts are fixed, so ApprovedAmount is 25.00 in every
	 * reply.
	 */
	private static String reply(String code, String reason, String avs, String auth) {
		return "<TransactionResult><ResponseCode>" + code + "</ResponseCode><ReasonCode>0</ReasonCode><ReasonText>" + reason
				+ "</ReasonText><AVSCode>" + avs + "</AVSCode><Date>12/18/2026</Date><Time>10:00:00</Time><AuthCode>" + auth
				+ "</AuthCode><ApprovedAmount>25.00</ApprovedAmount><RemainingBalanceOnCard>0.00</RemainingBalanceOnCard></TransactionResult>";
	}

	@Test
	public void approvedAndDeclinedReplies() {
		TransactionResult approved = TransactionPullParser.parseInputStream(reply("1", "Approved", "YZ", "A1B2C3"));
		assertEquals(1, approved.getResponseCode());
		assertEquals("A1B2C3", approved.getAuthCode());
		// The AVS code comes back as one char: for YZ it is 'Y'.
		assertEquals('Y', approved.getAVSCode());
		assertEquals("25.00", approved.getApprovedAmount());

		TransactionResult declined = TransactionPullParser.parseInputStream(reply("2", "Card has expired", "N", ""));
		assertEquals(2, declined.getResponseCode());
		assertEquals("Card has expired", declined.getReasonText());
	}

	@Test
	public void malformedRepliesGiveError() {
		// Response code "one" cannot be read as a number, and the next reply differs only in an
		// empty AVS code; both give 3.
		assertEquals(3, TransactionPullParser.parseInputStream(reply("one", "Approved", "Y", "A1")).getResponseCode());
		assertEquals(3, TransactionPullParser.parseInputStream(reply("1", "Approved", "", "A1")).getResponseCode());
	}
}
