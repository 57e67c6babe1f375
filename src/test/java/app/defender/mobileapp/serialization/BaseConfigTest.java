package app.defender.mobileapp.serialization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BaseConfigTest {
	private static final String PROLOG = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";

	@Test
	public void anyDeclarationBecomesTheExactPrologTheLoaderChecks() {
		assertEquals(PROLOG + "<MobileSwipeConfig version=\"2\"></MobileSwipeConfig>",
				BaseConfig.fixDeserializedConfig("\uFEFF <?xml version='1.0' encoding='UTF-8'?>\n<MobileSwipeConfig version=\"2\"></MobileSwipeConfig>\n"));
	}

	@Test
	public void textThatIsNoConfigGivesEmpty() {
		assertEquals("", BaseConfig.fixDeserializedConfig(null));
		assertEquals("", BaseConfig.fixDeserializedConfig(""));
		assertEquals("", BaseConfig.fixDeserializedConfig("Service unavailable"));
		assertEquals("", BaseConfig.fixDeserializedConfig(PROLOG + "<MobileSwipeConfig version=\"2\">"));
		assertEquals("", BaseConfig.fixDeserializedConfig("<?xml version=\"1.0\""));
	}
}
