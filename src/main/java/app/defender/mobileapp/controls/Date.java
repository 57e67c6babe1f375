/*
 * Date field shown as a labelled button whose text is the chosen date in MM/dd/yyyy form. Tapping
 * the button opens a DatePickerDialog seeded from _value, and the dialog's listener stores the
 * picked day back and refreshes the button. _value holds a java.util.Date, and getValue and
 * setValue convert it to and from MM/dd/yyyy text.
 */
package app.defender.mobileapp.controls;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "date")
public class Date extends CustomControl implements View.OnClickListener{

	@Transient
	public static final String MOBILECLOSEOUT_DATE_FORMAT = "MM/dd/yyyy";

	@Transient
	public static final String WM_MOBILECLOSEOUT_DATE_FORMAT = "yyyy-MM-dd";
	
	@Transient
	private Button _dateButton;
	
	/**
	 * Each control gets its own listener when it is created, and that listener routes the dialog's
	 * result back to this control.
	 */
	DateDlgListener _dateDlgListener = new DateDlgListener(this);
	
	@Transient
	private Activity _activity;
	
	@Transient
	private java.util.Date _value;
	
	/**
	 * Records that the first form build has seeded _value with the current time, so a later
	 * rebuild keeps the picked date.
	 */
	@Transient
	private boolean _dateSet = false;
	
	public Date() {
		super();
	}
	
	protected class DateDlgListener implements DatePickerDialog.OnDateSetListener {

		private Date _parent = null;
		
		public DateDlgListener(Date parent) {
			_parent = parent;
		}
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Hour and minute are set to zero, while seconds and milliseconds keep those of the
			// current time from Calendar.getInstance.
			Calendar cal = Calendar.getInstance();
			cal.set(year, monthOfYear, dayOfMonth, 0, 0);
			java.util.Date dt = cal.getTime();
			_parent.setValue(dt);
			_parent.setDateButtonText(getStringDate(dt));			
		}}
	
	/**
	 * Never returns empty text: with no date set yet, _value becomes the current time first, so an
	 * untouched field reports today.
	 */
	public String getValue() {
		String ret = "";
		
		SimpleDateFormat df = new SimpleDateFormat(MOBILECLOSEOUT_DATE_FORMAT);
		if (_value == null) {
			java.util.Date d = null;
			setValue(d);
		}
		ret = df.format(_value);
		
		return ret;
	}
	
	/**
	 * Null and empty text change nothing. Parsable text replaces _value and the button text. If
	 * updating the button throws anything other than a parse error, the button update is posted to
	 * the UI thread.
	 */
	public void setValue(String value) {
		if (value != null && !value.equals("")) {
			DateFormat df = new SimpleDateFormat(MOBILECLOSEOUT_DATE_FORMAT);
			try {
				_value = df.parse(value);
				_dateButton.setText(getStringDate(_value));
			} catch (ParseException e) {
				// text that isn't MM/dd/yyyy keeps the old date; the trace tells of it
				e.printStackTrace();
			} catch (Exception e) {			
				_activity.runOnUiThread(new Runnable(){
			    	public void run() {
			    		_dateButton.setText(getStringDate(_value));
			    	}});
			}
		}		
	}
	
	/**
	 * Null stands for the current time, so this method never leaves _value null.
	 */
	public void setValue(java.util.Date value) {
		if (value != null) {
			_value = value;
		}
		else {
			Calendar cal = Calendar.getInstance();
			_value = cal.getTime();
		}
	}
	
	public void setDateButtonText(String value) {
		_dateButton.setText(value);
	}
		
	public void AddControlToForm(LinearLayout layout, Activity activity) {
		_activity = activity;
		
		TableLayout tbl = BuildNewTable(activity);
	
		TableRow newRow = CreateNewRow(activity);	
		newRow = AddFieldLabel(activity, newRow);

		_dateButton = new Button(activity);
		_dateButton.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		_dateButton.setOnClickListener(this);

		// Only the first build seeds the current time, and that replaces any value set before it;
		// later builds keep whatever date is stored.
		if (_dateSet == false) {
			Calendar cal = Calendar.getInstance();
			_value = cal.getTime();
			_dateSet = true;
		}
		
		_dateButton.setText(getStringDate(_value));

		newRow.addView(_dateButton);
	    tbl.addView(newRow, new TableLayout.LayoutParams(
	            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
		
		layout.addView(tbl, new TableLayout.LayoutParams(
			        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
	}
	
	@Override
	public void onClick(View v) {
		SimpleDateFormat dfYear = new SimpleDateFormat("yyyy");
		SimpleDateFormat dfMonth = new SimpleDateFormat("M");
		SimpleDateFormat dfDay = new SimpleDateFormat("d");
		
		int year = Integer.parseInt(dfYear.format(_value));
		// DatePickerDialog counts months from 0 while the M pattern gives 1 to 12, so March
		// formats as 3 and is passed as 2.
		int month = Integer.parseInt(dfMonth.format(_value)) - 1;
		int day = Integer.parseInt(dfDay.format(_value));
		
		DatePickerDialog dlg = new DatePickerDialog(_activity, 
				_dateDlgListener, 
				year, month, day);
		
		dlg.setOwnerActivity(_activity);
		dlg.show();
	}
	
	public static String getStringDate(java.util.Date date) {
		DateFormat df = new SimpleDateFormat(MOBILECLOSEOUT_DATE_FORMAT);
		
		return df.format(date);
	}
	
	/**
	 * Has no effect until AddControlToForm has created the button.
	 */
	public void DisableControl() {
		if (_dateButton != null) {
			_dateButton.setEnabled(false);
		}
	}
	
	public void EnableControl() {
		if (_dateButton != null) {
			_dateButton.setEnabled(true);
		}
	}
}
