/*
 * Single-line text box for owner details whose content carries over between forms. Every edit is
 * saved under the key owner in the app's default SharedPreferences, and each build fills the box
 * back from there. The regValue attribute is only carried through its getter and setter.
 */
package app.defender.mobileapp.controls;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "ownerInfoTextbox")
public class OwnerInfoTextbox extends CustomControl {
	/**
	 * Declared without required=false, so Simple treats regValue as required when it reads the
	 * XML.
	 */
	@Attribute(name = "regValue")
	private String regValueField;
	
	@Transient
	private String _value = "";
	
	@Transient
	private EditText _et = null;
	
	@Transient
	private Activity _activity;
	
	public OwnerInfoTextbox() {
		super();
	}
	
	public String getRegValue() {
		return regValueField;
	}
	
	public void setRegValue(String value) {
		regValueField = value;
	}
	
	public String getValue() {
		return _value;
	}

	/**
	 * Null and empty text are ignored. Once the box exists, setText also fires the watcher, which
	 * trims the text and saves it to preferences. A setText call that throws is retried on the UI
	 * thread.
	 */
	public void setValue(String value) {
		if (value != null && !value.equals("")) {
			_value = value;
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

	public void AddControlToForm(LinearLayout layout, Activity activity) {
		_activity = activity;
		
		TableLayout tbl = BuildNewTable(activity);
	
		TableRow newRow = CreateNewRow(activity);	
		newRow = AddFieldLabel(activity, newRow);
		
		_et = new EditText(activity);
		_et.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		_et.setTransformationMethod(new SingleLineTransformationMethod());
		_et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on each edit, including the setText calls made by this class.
				_value = s.toString().trim();
				
				//now save this value to shared preferences
				//so it is loaded up the next time this control is shown
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_activity);
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putString("owner", _value);
			    editor.commit();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}});

		// The saved owner, or empty text if none is saved, replaces any value set before the
		// build. Because the watcher is already attached, this setText writes the same value
		// straight back to preferences.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		_value = settings.getString("owner", "");
		_et.setText(_value);
		newRow.addView(_et);	
	    tbl.addView(newRow, new TableLayout.LayoutParams(
	            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
		
		layout.addView(tbl, new TableLayout.LayoutParams(
			        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));		
	}
	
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
