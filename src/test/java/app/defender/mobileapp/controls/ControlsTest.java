package app.defender.mobileapp.controls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.format.Time;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.defender.mobileswipe.AppTasks;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

/**
 * The config-driven controls, read from their XML and put on a form as FormData does.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private Activity _activity;
	private LinearLayout _form;

	@Before
	public void openForm() {
		_activity = Robolectric.buildActivity(Activity.class).setup().get();
		_form = new LinearLayout(_activity);
	}

	private <T extends CustomControl> T add(Class<T> type, String xml) throws Exception {
		T control = new Persister().read(type, xml);
		control.AddControlToForm(_form, _activity);
		return control;
	}

	private EditText box(int index) {
		return AppTasks.views(_form, EditText.class).get(index);
	}

	@Test
	public void textboxTakesTheTypedTextTrimmedAndShowsWhatIsSet() throws Exception {
		Textbox workOrder = add(Textbox.class, "<textbox id=\"workOrder\" label=\"Work Order:\" numeric=\"true\" requiredValue=\"true\" />");
		Textbox amount = add(Textbox.class, "<textbox id=\"amount\" label=\"Amount:\" money=\"true\" />");

		box(0).setText("  1234 ");
		assertEquals("1234", workOrder.getValue());
		amount.setValue("5.00");
		assertEquals("5.00", box(1).getText().toString());
		assertEquals(CustomControl.WORKORDERFIELD, box(0).getId());
		assertEquals(InputType.TYPE_CLASS_NUMBER, box(0).getInputType());
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, box(1).getInputType());
	}

	@Test
	public void dateAndTimeShowTheirValuesOnTheirButtons() throws Exception {
		Date date = add(Date.class, "<date id=\"visit\" label=\"Visit:\" />");
		date.setValue("03/07/2024");
		assertEquals("03/07/2024", date.getValue());

		app.defender.mobileapp.controls.Time time = add(app.defender.mobileapp.controls.Time.class,
				"<time id=\"arrival\" label=\"Arrival:\" timeFormat=\"H:mm\" militaryTime=\"true\" />");
		time.setValue("14:30");
		assertEquals("14:30", time.getValue());
		List<Button> buttons = AppTasks.views(_form, Button.class);
		assertEquals(List.of("03/07/2024", "14:30"), List.of(buttons.get(0).getText().toString(), buttons.get(1).getText().toString()));

		Time nine = new Time();
		nine.set(0, 5, 9, 1, 1, 2011);
		assertEquals("9:05", app.defender.mobileapp.controls.Time.buildDisplayTime(nine, true));
	}

	@Test
	public void labelCommentsAndOwnerInfo() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(_activity).edit().putString("owner", "Pat").commit();
		add(Label.class, "<label label=\"Parts &amp;amp; Labor\" />");
		Comments comments = add(Comments.class, "<comments id=\"notes\" label=\"Notes:\" />");
		OwnerInfoTextbox owner = add(OwnerInfoTextbox.class, "<ownerInfoTextbox id=\"owner\" label=\"Owner:\" regValue=\"owner\" />");

		assertEquals("Parts & Labor", AppTasks.views(_form, TextView.class).get(0).getText().toString());
		box(0).setText(" line one\nline two \n");
		assertEquals("line one\nline two", comments.getValue());
		assertEquals("Pat", owner.getValue());
		box(1).setText("Sam");
		assertEquals("Sam", PreferenceManager.getDefaultSharedPreferences(_activity).getString("owner", ""));
	}
}
