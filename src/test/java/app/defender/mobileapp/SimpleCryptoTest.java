/*
 * Round-trips a config document through SimpleCrypto under Robolectric, which provides
 * android.util.Base64 on the JVM.
 */
package app.defender.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleCryptoTest {
	/**
	 * Multi-line text, so the one-line check shows the encoding adds no line breaks of its own.
	 */
	private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<MobileSwipeConfig>\n</MobileSwipeConfig>";

	@Test
	public void roundTripGivesOneLine() throws Exception {
		String encrypted = SimpleCrypto.encrypt("seed", CONFIG);
		assertFalse(encrypted.contains("\n"));
		assertEquals(CONFIG, SimpleCrypto.decrypt("seed", encrypted));
	}

	@Test
	public void wrongSeedDoesNotDecrypt() throws Exception {
		String encrypted = SimpleCrypto.encrypt("seed", CONFIG);
		// The GCM tag check fails under a key from another seed, so decrypt must throw; reaching
		// fail means it returned text.
		try {
			SimpleCrypto.decrypt("other seed", encrypted);
			fail("decrypted with the wrong seed");
		} catch (Exception expected) {
		}
	}
}
