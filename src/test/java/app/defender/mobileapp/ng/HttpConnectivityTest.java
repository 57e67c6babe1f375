package app.defender.mobileapp.ng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.defender.mobilapp.pojo.CheckFormPojo;
import app.defender.mobilapp.pojo.ExternalReturnMessage;
import app.defender.mobilapp.pojo.ExternalReturnResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectivityTest {
	private static CheckFormPojo check(String routingNumber, String accountNumber, double amount, String testMode) {
		CheckFormPojo check = new CheckFormPojo();
		check.setServiceOrder("SO-7001");
		check.setAmount(amount);
		check.setRoutingNumber(routingNumber);
		check.setAccountNumber(accountNumber);
		check.setCheckNumber("1001");
		check.setEmail("");
		check.setTextMode(testMode);
		return check;
	}

	private static List<String> messages(ExternalReturnResult result) {
		List<String> messages = new ArrayList<String>();
		for (ExternalReturnMessage message : result.getExternalReturnMessages()) {
			messages.add(message.getMessage());
		}
		return messages;
	}

	@Test
	public void acceptedCheck() {
		ExternalReturnResult result = HttpConnectivity.processCheck(check("011000015", "123456789", 100.0, "true"));
		assertTrue(result.getSuccess());
		assertEquals(List.of("Check accepted"), messages(result));
	}

	@Test
	public void refusedCheckGivesAMessageForEachProblem() {
		ExternalReturnResult result = HttpConnectivity.processCheck(check("011000016", "12-34", 0, "false"));
		assertFalse(result.getSuccess());
		assertEquals(List.of("Amount must be a number above 0", "Routing number must be nine digits with a valid checksum",
				"Account number must be digits only"), messages(result));
	}

	@Test
	public void requestThatCannotBeSentIsAFailureWithItsError() {
		ExternalReturnResult result = HttpConnectivity.processCheck(check("011000015", "123456789", 100.0, "not a mode"));
		assertFalse(result.getSuccess());
		assertTrue(messages(result).get(0).contains("Illegal character"));

		assertFalse(HttpConnectivity.processCheck(null).getSuccess());
	}
}
