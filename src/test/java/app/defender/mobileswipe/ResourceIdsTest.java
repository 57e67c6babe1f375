package app.defender.mobileswipe;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The checked-in R.java is the compiled R: every resource that aapt links must keep its id there.
 */
public class ResourceIdsTest {
	@Test
	public void aaptSymbolsMatchCheckedInR() throws Exception {
		for (String line : Files.readAllLines(Paths.get("target/aapt/R.txt"))) {
			String[] symbol = line.split(" ");
			if (!symbol[0].equals("int")) {
				continue;
			}
			int checkedIn = Class.forName("app.defender.mobileswipe.R$" + symbol[1]).getField(symbol[2]).getInt(null);
			assertEquals(symbol[1] + "/" + symbol[2], Integer.decode(symbol[3]).intValue(), checkedIn);
		}
	}
}
