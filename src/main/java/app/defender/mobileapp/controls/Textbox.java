/*
 * Single-line labelled text box whose input type comes from the numeric and money attributes. A
 * watcher trims typed text into _value, and setValue writes text back into the box once it exists.
 * A field with the id workOrder gets the fixed view id WORKORDERFIELD.
 */
package app.defender.mobileapp.controls;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.defender.mobileapp.R;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "textbox")
public class Textbox extends CustomControl {
	@Attribute(name = "money", required=false)
	private boolean _money;
	
	@Attribute(name = "numeric", required=false)
	private boolean _numeric;
	
	@Transient
	private String _value = "";
	
	@Transient
	private EditText _et = null;
	
	@Transient
	private Activity _activity;
	
	public Textbox() {
		super();	
	}
	
	public String getValue() {
		return _value;
	}
	
	/**
	 * Null is ignored; before the form is built only _value changes and the next build shows it.
	 * Once the box exists, setText also fires the watcher, so the stored value ends up trimmed.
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
		
	public void AddControlToForm(LinearLayout layout, Activity activity) {
		_activity = activity;
		
		TableLayout tbl = BuildNewTable(activity);
	
		TableRow newRow = CreateNewRow(activity);	
		newRow = AddFieldLabel(activity, newRow);
		
		this._et = new EditText(activity);
		// The label from AddFieldLabel has the shared fixed width, and weight 1 gives this box the
		// rest of the row.
		_et.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		_et.setTransformationMethod(new SingleLineTransformationMethod());
		// A value set before the form was built, or typed into an earlier build, shows again
		_et.setText(_value);
		
		//Fixed id for the work order field
		if (idField != null && idField.equalsIgnoreCase("workOrder")) 
			_et.setId(WORKORDERFIELD);
		
		// If both flags are set, numeric wins and allows digits only; money adds a decimal point;
		// otherwise the box takes plain text without suggestions.
		if (_numeric) {
			_et.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else if (_money) {
			_et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		else {
			_et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		
		_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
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
	
		// A required field shows its text in red, as well as the red label from AddFieldLabel.
		if (requiredValueField) {
			_et.setTextColor(activity.getResources().getColor(R.color.red));
		}
		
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
