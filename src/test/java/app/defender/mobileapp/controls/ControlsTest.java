/*
 * Builds the swipe form from a stored config under Robolectric and checks how each config element
 * becomes views, input types and values in NamedControls. startFromStoredConfig stores an owner
 * preference and the config, starts SwipeForm, and lets AppTasks.settle finish pending work before
 * reading the form layout. Tests then find views by type and position through AppTasks.views, so
 * the indices used below follow the order of elements in CONFIG.
 */
package app.defender.mobileapp.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.defender.mobileapp.controlhelpers.NamedControls;
import app.defender.mobileswipe.AppTasks;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.forms.SwipeForm;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The config-driven controls, on the swipe form that SwipeForm builds from a stored config.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	/**
	 * The label text is escaped twice: &amp;amp; parses to "&amp;", and the form must still show
	 * "Parts & Labor".
	 */
	private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
			+ "<MobileSwipeConfig version=\"3.0\" port=\"443\" configCheckFrequency=\"FirstStartupEachDay\">"
			+ "<confirmationForm /><manualEntryForm /><blueToothSwipeForm>"
			+ "<textbox id=\"workOrder\" label=\"Work Order:\" numeric=\"true\" requiredValue=\"true\" />"
			+ "<label label=\"Parts &amp;amp; Labor\" />"
			+ "<date id=\"visit\" label=\"Visit:\" />"
			+ "<time id=\"arrival\" label=\"Arrival:\" militaryTime=\"true\" />"
			+ "<textbox id=\"swipeAmount\" label=\"Amount:\" money=\"true\" />"
			+ "<comments id=\"notes\" label=\"Notes:\" />"
			+ "<ownerInfoTextbox id=\"owner\" label=\"Owner:\" regValue=\"owner\" />"
			+ "<textbox id=\"swipeEmail\" label=\"Email:\" />"
			+ "</blueToothSwipeForm><historyForm /></MobileSwipeConfig>";
	/**
	 * The id of every control with an input view; the label has none, so it is left out.
	 */
	private static final String[] IDS = { "workOrder", "visit", "arrival", "swipeAmount", "notes", "owner", "swipeEmail" };

	private View _form;
	private final SharedPreferences _settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void startFromStoredConfig() {
		// The preference that the ownerInfoTextbox names in regValue, so its box starts filled.
		_settings.edit().putString("owner", "Pat").commit();
		AppTasks.storeConfigCheckedToday(CONFIG);
		SwipeForm swipeForm = Robolectric.buildActivity(SwipeForm.class).setup().get();
		AppTasks.settle();
		_form = swipeForm.findViewById(R.id.SwipeFormLayout);
	}

	private EditText box(int index) {
		// EditTexts in layout order: 0 workOrder, 1 swipeAmount, 2 notes, 3 owner, 4 swipeEmail.
		// Date and time are buttons, not boxes.
		return AppTasks.views(_form, EditText.class).get(index);
	}

	private static String value(String id) {
		return NamedControls.getInstance().getValue(id);
	}

	/**
	 * Takes a button index, 0 for the date and 1 for the time. It sets the open picker, confirms
	 * with the positive button, then idles the main looper so the callback has run before values
	 * are read.
	 */
	private void pick(int button) {
		AppTasks.views(_form, Button.class).get(button).performClick();
		if (ShadowDialog.getLatestDialog() instanceof DatePickerDialog) {
			((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2025, 2, 7);
		} else {
			((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 30);
		}
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachControlShowsInDocumentOrderAndItsValueReachesNamedControls() {
		List<String> texts = AppTasks.texts(_form);
		// Positions 3 and 5 are not asserted, so the text that follows the Visit: and Arrival:
		// labels can change without failing this test.
		assertEquals(List.of("Work Order:", "Parts & Labor", "Visit:"), texts.subList(0, 3));
		assertEquals(List.of("Arrival:"), texts.subList(4, 5));
		// The owner label is followed by the stored preference value, and the list ends with the
		// form's own connect button text.
		assertEquals(List.of("Amount:", "Notes:", "Owner:", "Pat", "Email:", "Connect to Card Swiper"), texts.subList(6, 12));
		TextView required = AppTasks.views(_form, TextView.class).get(0);
		// requiredValue turns the first TextView, the Work Order label, red.
		assertEquals(_form.getResources().getColor(R.color.red), required.getCurrentTextColor());
		// The workOrder box carries the id CustomControl.WORKORDERFIELD, so other code can find it
		// by that id.
		assertEquals(CustomControl.WORKORDERFIELD, box(0).getId());
		assertEquals(InputType.TYPE_CLASS_NUMBER, box(0).getInputType());
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, box(1).getInputType());
		// Plain textboxes such as owner and email get text input with suggestions turned off.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, box(3).getInputType());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, box(4).getInputType());

		// The values NamedControls reports are trimmed, while inner newlines stay: "  1234 " reads
		// as "1234".
		box(0).setText("  1234 ");
		box(2).setText(" line one\nline two \n");
		box(3).setText("Sam");
		pick(0);
		pick(1);
		assertEquals(List.of("1234", "line one\nline two", "Sam", "03/07/2025", "14:30"),
				List.of(value("workOrder"), value("notes"), value("owner"), value("visit"), value("arrival")));
		// Typing in the owner box also writes the preference back.
		assertEquals("Sam", _settings.getString("owner", ""));
		List<Button> buttons = AppTasks.views(_form, Button.class);
		// After picking, each button shows its picked value.
		assertEquals(List.of("03/07/2025", "14:30"), List.of(buttons.get(0).getText().toString(), buttons.get(1).getText().toString()));

		// setValue on a control writes through to its view.
		NamedControls.getInstance().getCustomControl("swipeAmount").setValue("5.00");
		assertEquals("5.00", box(1).getText().toString());
		// the config gives no timeFormat, so the default one reads the text
		NamedControls.getInstance().getCustomControl("arrival").setValue("9:05 PM");
		// The value comes out in 24-hour form, as the picked 14:30 did above.
		assertEquals("21:05", value("arrival"));
	}

	@Test
	public void disableAndEnableReachEachView() {
		// Disables every control through its own DisableControl, then checks all five boxes and
		// both picker buttons.
		for (String id : IDS) {
			NamedControls.getInstance().getCustomControl(id).DisableControl();
		}
		List<View> inputs = List.of(box(0), box(1), box(2), box(3), box(4),
				AppTasks.views(_form, Button.class).get(0), AppTasks.views(_form, Button.class).get(1));
		for (View input : inputs) {
			assertFalse(input.isEnabled());
		}
		for (String id : IDS) {
			NamedControls.getInstance().getCustomControl(id).EnableControl();
		}
		for (View input : inputs) {
			assertTrue(input.isEnabled());
		}
	}

	@Test
	public void hoursBelowTenAreNotPadded() {
		android.text.format.Time nine = new android.text.format.Time();
		// Time.set takes second, minute, hour, day, month and year, so this is 9:05;
		// buildDisplayTime with true must not pad the hour to 09.
		nine.set(0, 5, 9, 1, 1, 2011);
		assertEquals("9:05", Time.buildDisplayTime(nine, true));
	}
}
