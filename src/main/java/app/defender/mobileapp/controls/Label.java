/*
 * Read-only line of text taken from the label attribute and laid across the whole row. It has no
 * input view, so enabling and disabling it do nothing.
 */
package app.defender.mobileapp.controls;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "label")
public class Label extends CustomControl {
	
	@Transient
	private String _value = "";

	public Label() {
	}
	
	public String getValue() {
		return _value;
	}
	
	/**
	 * Null and empty text are ignored and the old value is kept; only the label is displayed,
	 * never this value.
	 */
	public void setValue(String value) {
		if (value != null && !value.equals("")) {
			_value = value;
		}
	}

	public void AddControlToForm(LinearLayout layout, Activity activity) {
		TableLayout tbl = BuildNewTable(activity);
	
		TableRow newRow = CreateNewRow(activity);	
	
		TextView tv = new TextView(activity);
		// Un-escapes "&amp;" left in the label text so it shows as "&"; throws if the label
		// attribute was absent.
		labelField = labelField.replace("&amp;","&");
		tv.setText(labelField);
				
		// Width 0 with weight 1 lets the text take the whole row and wrap.
		tv.setLayoutParams(new TableRow.LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
		
		newRow.addView(tv);	
	    tbl.addView(newRow, new TableLayout.LayoutParams(
	            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
		
		layout.addView(tbl, new TableLayout.LayoutParams(
			        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));		
	}
	
	public void DisableControl() {
	}
	
	public void EnableControl() {
	}
}
