/*
 * Provides a form control that shows a time of day on a button and lets the user change it through
 * a TimePickerDialog, with its settings read from XML attributes by the Simple framework.
 * AddControlToForm builds the row and stores the activity and button. On its first run it also
 * fills _value with the current time. Clicking the button opens the picker, and TimeDlgListener
 * writes the chosen time back into _value and the button text. setValue(String) parses text with
 * the timeFormat pattern and acts only once the activity is stored, while getValue renders _value
 * through buildDisplayTime.
 */
package app.defender.mobileapp.controls;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "time")
public class Time extends CustomControl implements View.OnClickListener {
	public boolean getMilitaryTime() {
		return militaryTimeField;
	}

	public void setMilitaryTime(boolean value) {
		militaryTimeField = value;
	}

	/**
	 * Reads _value when it runs, not when it is built, and uses the flag captured at construction;
	 * setValue posts it to the UI thread.
	 */
	private class ParameterizedRunnable implements Runnable {
		private final boolean _militaryTime;

		public ParameterizedRunnable(boolean militaryTime) {
			_militaryTime = militaryTime;
		}

		public void run() {
			_timeButton.setText(Time.buildDisplayTime(_value, _militaryTime));
		}
	}

	public boolean getShowUpDownField() {
		return showUpDownField;
	}

	public void setShowUpDownField(boolean value) {
		showUpDownField = value;
	}

	public String getTimeFormatField() {
		return timeFormatField;
	}

	public void setTimeFormatField(String value) {
		timeFormatField = value;
	}

	public int getTimeInterval() {
		return timeIntervalField;
	}

	public void setTimeInterval(int value) {
		timeIntervalField = value;
	}

	public int getTimeIntervalUp() {
		return timeIntervalUpKeyField;
	}

	public void setTimeIntervalUp(int value) {
		timeIntervalUpKeyField = value;
	}

	public int getTimeIntervalDown() {
		return timeIntervalDownKeyField;
	}

	public void setTimeIntervalDown(int value) {
		timeIntervalDownKeyField = value;
	}

	@Override
	public String getValue() {
		// Returns the buildDisplayTime text, such as 9:05, rather than text in the timeFormat
		// pattern.
		return buildDisplayTime(_value, militaryTimeField);
	}

	@Override
	public void setValue(String value) {
		// A value that doesn't match this pattern makes parse throw; the outer catch prints it and
		// _value keeps its old time.
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormatField);

		try {
			// Before AddControlToForm has stored the activity, the call changes nothing.
			if (_activity != null) {
				if (value == null || value.equals("")) {
					android.text.format.Time t = new android.text.format.Time();
					t.setToNow();
					value = buildDisplayTime(t, militaryTimeField);
				}

				java.util.Date d = sdf.parse(value);

				// Only second, minute and hour come from the parsed text; the date fields are
				// fixed.
				_value.set(d.getSeconds(), d.getMinutes(), d.getHours(), 1, 1,
						2011);
				try {
					_timeButton.setText(buildDisplayTime(_value,
							militaryTimeField));
				} catch (Exception e) {
					// Not on the UI thread: update the button there instead
					_activity.runOnUiThread(new ParameterizedRunnable(
							militaryTimeField));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the stored object without touching the button, so callers set the text themselves,
	 * as TimeDlgListener does.
	 */
	public void setValue(android.text.format.Time value) {
		_value = value;
	}

	public void setTimeButtonText(String value) {
		_timeButton.setText(value);
	}

	@Transient
	private Activity _activity;

	@Transient
	private Button _timeButton;

	@Transient
	private android.text.format.Time _value = new android.text.format.Time();

	/**
	 * Keeps AddControlToForm from resetting _value to now when the form is rebuilt.
	 */
	@Transient
	private boolean _timeSet = false;

	TimeDlgListener _timeDlgListener = new TimeDlgListener(this);

	@Override
	public void AddControlToForm(LinearLayout layout, Activity activity) {
		_activity = activity;
		TableLayout tbl = BuildNewTable(activity);

		TableRow newRow = CreateNewRow(activity);
		newRow = AddFieldLabel(activity, newRow);

		_timeButton = new Button(activity);
		// Width 0 with weight 1 lets the button take the row space left after the label.
		_timeButton
				.setLayoutParams(new TableRow.LayoutParams(0,
						TableRow.LayoutParams.WRAP_CONTENT, 1));
		_timeButton.setOnClickListener(this);

		if (!_timeSet) {
			_value.setToNow();
			_timeSet = true;
		}

		_timeButton.setText(buildDisplayTime(_value, militaryTimeField));
		newRow.addView(_timeButton);

		tbl.addView(newRow, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));

		layout.addView(tbl, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onClick(View v) {
		// The picker starts at the stored hour and minute and always uses 24-hour mode, whatever
		// militaryTime says.
		TimePickerDialog dlg = new TimePickerDialog(_activity, _timeDlgListener, _value.hour, _value.minute, true);
		dlg.setOwnerActivity(_activity);
		dlg.show();

	}

	protected class TimeDlgListener implements TimePickerDialog.OnTimeSetListener {
		private Time _parent = null;

		public TimeDlgListener(Time parent) {
			_parent = parent;
		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			android.text.format.Time newTime = new android.text.format.Time();
			// A fresh object with seconds and date fields zero; only hour and minute reach the
			// display.
			newTime.set(0, minute, hourOfDay, 0, 0, 0);
			_parent.setValue(newTime);
			_parent.setTimeButtonText(buildDisplayTime(newTime, _parent.militaryTimeField));
		}
	}

	/**
	 * The hour is always printed as 0 to 23 with no leading zero, so hour 9 minute 5 gives 9:05
	 * and hour 14 minute 30 gives 14:30 in either mode.
	 */
	public static String buildDisplayTime(android.text.format.Time time, boolean militaryTime) {
		String textTime;
		if ((!militaryTime) || (time.hour < 10)) {
			textTime = String.valueOf(time.hour);
		} else {
			textTime = pad(time.hour);
		}
		textTime += ":" + pad(time.minute);
		return textTime;
	}

	/**
	 * Adds a leading zero below 10, so 5 becomes 05 and 42 stays 42.
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	/**
	 * Optional attributes; the initializers below are the defaults when the XML omits them.
	 */
	@Attribute(name = "militaryTime", required = false)
	private boolean militaryTimeField = false;
	@Attribute(name = "showUpDown", required = false)
	private boolean showUpDownField = false;
	@Attribute(name = "timeFormat", required = false)
	private String timeFormatField = "h:mm a";
	@Attribute(name = "timeInterval", required = false)
	private int timeIntervalField = 1;
	@Attribute(name = "timeIntervalUpKey", required = false)
	private int timeIntervalUpKeyField;
	@Attribute(name = "timeIntervalDownKey", required = false)
	private int timeIntervalDownKeyField;

	@Override
	public void DisableControl() {

		// The button is null until AddControlToForm runs, so earlier calls do nothing.
		if (_timeButton != null) {
			_timeButton.setEnabled(false);
		}
	}

	@Override
	public void EnableControl() {

		if (_timeButton != null) {
			_timeButton.setEnabled(true);
		}
	}
}
