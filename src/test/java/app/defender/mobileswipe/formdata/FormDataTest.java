/*
 * Checks that form XML read through a Persister wired with the DeserializationVisitor gives the
 * expected controls. The read helper builds a new Persister for each call, and each test passes it
 * inline XML and then inspects getControls().
 */
package app.defender.mobileswipe.formdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.defender.mobileapp.controls.CustomControl;
import app.defender.mobileswipe.serialization.DeserializationVisitor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.VisitorStrategy;

/**
 * Forms are read as MobileSwipeConfig reads them: through the DeserializationVisitor.
 */
@RunWith(RobolectricTestRunner.class)
public class FormDataTest {
	private static <T> T read(Class<T> type, String xml) throws Exception {
		return new Persister(new VisitorStrategy(new DeserializationVisitor())).read(type, xml);
	}

	@Test
	public void formLackingControlTypesLoads() throws Exception {
		// A root named historyForm still reads into ConfirmationFormData and gives an empty
		// control list rather than null, since isEmpty() is called on it directly.
		assertTrue(read(ConfirmationFormData.class, "<historyForm />").getControls().isEmpty());
		// One item element with a ref and a text body becomes exactly one control.
		assertEquals(1, read(ConfirmationFormData.class, "<confirmationForm><item ref=\"a\">x == x</item></confirmationForm>").getControls().size());
	}

	@Test
	public void controlsKeepDocumentOrder() throws Exception {
		ConfirmationFormData form = read(ConfirmationFormData.class, "<confirmationForm>"
				+ "<textbox id=\"t1\" /><label id=\"l1\" label=\"Note\" /><date id=\"d1\" /><textbox id=\"t2\" /><label id=\"l2\" label=\"End\" />"
				+ "</confirmationForm>");
		List<String> ids = new ArrayList<String>();
		for (CustomControl control : form.getControls()) {
			ids.add(control.getID());
		}
		// Five mixed textbox, label and date elements must come back in document order, not
		// grouped by element type.
		assertEquals(List.of("t1", "l1", "d1", "t2", "l2"), ids);
	}
}
