/*
 * Checks ConfigSyntax's substitution of %name% values and its conditions against textboxes
 * registered in the NamedControls singleton. It also checks the singleton's lookup rules.
 * registerControls sets up four known values before each test.
 */
package app.defender.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.defender.mobileapp.controlhelpers.NamedControls;
import app.defender.mobileapp.controls.Textbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigSyntaxTest {
	private static Textbox textbox(String value) {
		Textbox textbox = new Textbox();
		textbox.setValue(value);
		return textbox;
	}

	@Before
	public void registerControls() {
		NamedControls controls = NamedControls.getInstance();
		// The singleton outlives each test, so clearing first keeps registrations from other tests
		// out of these assertions.
		controls.clearControlMap();
		controls.addControl("City", textbox("Paris"));
		controls.addControl("swipe-Amount", textbox("12.50"));
		controls.addControl("Empty", textbox(""));
		controls.addControl("Business", textbox("Parts AND Labor"));
	}

	@Test
	public void namesBetweenPercentsAreReplacedByTheirValues() {
		assertEquals("Paris x Paris, 12.50", ConfigSyntax.BuildString("%City% x %City%, %swipe-Amount%"));
		// An unregistered name is replaced by the empty string, leaving both spaces around it.
		assertEquals("to  now", ConfigSyntax.BuildString("to %Unknown% now"));
	}

	@Test
	public void conditionsCompareWithoutCaseOrQuotesAndAllPartsMustHold() {
		assertTrue(ConfigSyntax.ConditionIsTrue("%City% == \"PARIS\""));
		assertFalse(ConfigSyntax.ConditionIsTrue("%City% != \"paris\""));
		assertTrue(ConfigSyntax.ConditionIsTrue("%swipe-Amount% != \"\" AND %Empty% == \"\""));
		assertFalse(ConfigSyntax.ConditionIsTrue("%swipe-Amount% != \"\" AND %Empty% != \"\""));
		// AND inside a quoted value is part of it, and a part with no operator asks for a value
		assertTrue(ConfigSyntax.ConditionIsTrue("%Business% == \"PARTS AND LABOR\" AND %City%"));
		// A bare name holds only when its value is non-empty; Empty holds "", so this is false.
		assertFalse(ConfigSyntax.ConditionIsTrue("%Empty%"));
	}

	@Test
	public void firstRegistrationWinsUntilUpdated() {
		NamedControls controls = NamedControls.getInstance();
		// addControl on a name already present keeps the first control, so City still reads Paris;
		// only updateControl replaces it.
		controls.addControl("City", textbox("Rome"));
		assertEquals("Paris", controls.getValue("City"));
		controls.updateControl("City", textbox("Rome"));
		assertEquals("Rome", controls.getValue("City"));

		// An unknown name reads as "", counts as included in the final report and has no control.
		assertEquals("", controls.getValue("Unknown"));
		assertTrue(controls.includeInFinalReport("Unknown"));
		assertNull(controls.getCustomControl("Unknown"));
	}
}
