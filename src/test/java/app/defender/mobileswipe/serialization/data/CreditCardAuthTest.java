/*
 * Writes a CreditCardAuth to XML, parses it back with the JDK's DOM parser, and checks that the
 * root element is CreditCardAuth. The transaction id and each constructor value must appear as
 * attributes.
 */
package app.defender.mobileswipe.serialization.data;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class CreditCardAuthTest {
	@Test
	public void writeXmlGivesEveryFieldAsAnAttribute() throws Exception {
		// The address holds an ampersand. If writeXml did not escape it, the parse below would
		// throw.
		CreditCardAuth cca = new CreditCardAuth("19.99", "SO-5001", "a@b.example", "4111111111111111", "12/30", "123", "30301",
				"1 Main & Elm", "5550100000");

		// read as the stand-in server reads it
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(cca.writeXml()))).getDocumentElement();

		assertEquals("CreditCardAuth", root.getTagName());
		// The object makes its own transaction id, so the attribute is compared with its getter.
		assertEquals(cca.getTransactionID(), root.getAttribute("TransactionID"));
		String[][] attributes = { { "Amount", "19.99" }, { "InvoiceNumber", "SO-5001" }, { "CustomerEmailAddress", "a@b.example" },
				{ "CardNumber", "4111111111111111" }, { "Expiration", "12/30" }, { "CVV", "123" }, { "Zip", "30301" },
				{ "Address", "1 Main & Elm" }, { "PhoneNumber", "5550100000" } };
		for (String[] attribute : attributes) {
			assertEquals(attribute[1], root.getAttribute(attribute[0]));
		}
	}
}
