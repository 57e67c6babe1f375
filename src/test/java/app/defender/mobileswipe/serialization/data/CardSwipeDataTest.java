/*
 * Builds CardSwipeData from swipe strings copied into a zero-filled 1024-byte buffer and checks
 * what it extracts and refuses. The name is taken from between the carets, and each swipe gets a
 * new transaction id. Track data is written to XML as received, and fixed-length fields of the
 * wrong size or any field over 200 bytes are rejected with specific messages.
 */
package app.defender.mobileswipe.serialization.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.defender.mobileswipe.Swiper;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardSwipeDataTest {
	private static CardSwipeData parse(String swipe) throws Exception {
		// the swiper's bytes arrive in a larger buffer, zero-filled after the CR
		byte[] buffer = new byte[1024];
		byte[] data = swipe.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(data, 0, buffer, 0, data.length);
		return new CardSwipeData(buffer);
	}

	private static String withField(int field, String value) {
		// split with limit -1 keeps empty trailing fields, so the join rebuilds the swipe with the
		// same field count and only one field changed.
		String[] fields = Swiper.cardOf("DOE/JOHN").split("\\|", -1);
		fields[field] = value;
		return String.join("|", fields);
	}

	@Test
	public void swipeGivesTheNameBetweenTheCaretsAndANewTransactionId() throws Exception {
		// Spaces around the name are trimmed. A field 0 with no carets gives the name Unknown.
		CardSwipeData first = parse(Swiper.cardOf(" DOE/JOHN "));
		assertEquals("DOE/JOHN", first.getNameOnCard());
		// Parsing the same card twice must still give two different transaction ids.
		assertNotEquals(first.getTransactionID(), parse(Swiper.cardOf("DOE/JOHN")).getTransactionID());
		assertEquals("Unknown", parse(withField(0, "%B4111********1111 DOE/JOHN 2812?")).getNameOnCard());
	}

	@Test
	public void eachFieldIsSentAsTheBytesTheSwiperGaveIt() throws Exception {
		String xml = parse(Swiper.cardOf("DOE/JOHN")).writeXml();
		assertTrue(xml, xml.contains(" Track2Data=\";4111111111111111=2812?\" "));
		assertTrue(xml, xml.contains(" EncryptionStatus=\"0000\" "));
	}

	@Test
	public void fixedLengthFieldsAndFieldSizeAreChecked() {
		// Each row holds a field index, a bad value and the message expected from the constructor.
		// Field 2 at 201 characters checks the 200-byte limit, which applies to any field.
		String[][] cases = {
				{ "1", "00", "Encryption Status must be 4 bytes (2 ASCII)" },
				{ "5", "0000", "MagnePrint Status must be 8 bytes (4 ASCII)" },
				{ "6", "A", "MagnePrint Data must be 112 bytes (56 ASCII)" },
				{ "8", "B", "Session Id must be 16 bytes (8 ASCII)" },
				{ "9", "C", "DUKPT Serial Number must be 20 bytes (10 ASCII)" },
				{ "10", "12", "Clear CRC must be 4 bytes (2 ASCII)" },
				{ "12", "0000", "Format Code must be 8 bytes (4 ASCII)" },
				{ "2", "T".repeat(201), "Field must not exceed 200 bytes" },
		};
		for (String[] c : cases) {
			try {
				parse(withField(Integer.parseInt(c[0]), c[1]));
				// fail throws an AssertionError, which catch (Exception) does not take, so a value
				// that is accepted still fails the test.
				fail("accepted a bad field " + c[0]);
			} catch (Exception e) {
				assertEquals(c[2], e.getMessage());
			}
		}
	}
}
