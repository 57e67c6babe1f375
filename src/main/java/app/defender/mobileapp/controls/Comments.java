/*
 * Multi-line free-text field: a label, red when a value is required, above a five-line edit box on
 * its own row. A text watcher trims typed text into _value, and setValue pushes text back into the
 * box once the form has been built.
 */
package app.defender.mobileapp.controls;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.defender.mobileapp.R;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name="comments")
public class Comments extends CustomControl {

	@Transient
	private Activity _activity;
	
	@Transient
	private String _value = "";
	
	@Transient
	private EditText _et = null;
	
	public Comments() {
		super();	
	}
	
	public String getValue() {
		return _value;
	}
	
	/**
	 * Null is ignored. Before AddControlToForm has run, only _value changes and the box picks it
	 * up when it is built. If setText throws, such as when called off the UI thread, the same
	 * update is posted to the UI thread.
	 */
	public void setValue(String value) {
		if (value != null) {
			_value = value;
			if (_activity != null) {
				try {
					_et.setText(_value);
				} catch (Exception e) {
					_activity.runOnUiThread(new Runnable(){
				    	public void run() {
				    		_et.setText(_value);
				    	}});					
				}
			}
		}
	}
		
	/**
	 * Builds its own label row instead of calling AddFieldLabel, so this label has no fixed width.
	 */
	public void AddControlToForm(LinearLayout layout, Activity activity) {
		_activity = activity;
		
		TableLayout tbl = new TableLayout(activity);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);  
		tbl.setLayoutParams(lp);  
		tbl.setOrientation(LinearLayout.VERTICAL);
		
		TableRow newRow = CreateNewRow(activity);
		
		TextView tv = new TextView(activity);
		tv.setText(labelField);
		
		if (requiredValueField) {
			tv.setTextColor(activity.getResources().getColor(R.color.red));
		}
		
		newRow.addView(tv);
	    tbl.addView(newRow, new TableLayout.LayoutParams(
	            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
	    
	    //Add the editText box on a second row so that it spans two or more columns.
	    newRow = CreateNewRow(activity);
	    
		this._et = new EditText(activity);
		this._et.setSingleLine(false);
		// A value set before the form was built, or typed into an earlier build, shows again
		_et.setText(_value);
		
		// Width 0 with weight 1 gives the box the row's free width; the height is 100 times the
		// shared density factor, so density 2.0 gives 200 px.
		_et.setLayoutParams(new TableRow.LayoutParams(0, (int)(100*CustomControl._scale), 1));
		
		_et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE|
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// At most five lines show at once and longer text scrolls inside the box.
		_et.setMaxLines(5);
		_et.setScrollBarStyle(EditText.SCROLLBARS_INSIDE_OVERLAY);
		_et.setFocusableInTouchMode(true);
		_et.setGravity(Gravity.TOP|Gravity.LEFT);

		_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including setText from this class, so text with surrounding
				// spaces is stored without them.
				_value = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}});
	
		newRow.addView(_et);	
		tbl.addView(newRow, new TableLayout.LayoutParams(
	            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
		
		layout.addView(tbl, new TableLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
	}
	
	/**
	 * Has no effect before the form is built, because _et is still null until then.
	 */
	public void DisableControl() {
		if (_et != null) {
			_et.setEnabled(false);
		}
	}
	
	public void EnableControl() {
		if (_et != null) {
			_et.setEnabled(true);
		}
	}
}
