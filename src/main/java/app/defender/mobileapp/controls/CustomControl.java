/*
 * Common base for the form controls that the Simple framework reads from XML. The annotated
 * attributes carry the id, the label, report inclusion and the required flag, while @Transient
 * fields stay out of the mapping. Subclasses build their views in AddControlToForm, most of them
 * by calling BuildNewTable, CreateNewRow and AddFieldLabel in that order. Each subclass also
 * exposes its value as text through getValue and setValue.
 */
package app.defender.mobileapp.controls;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.defender.mobileapp.R;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root
public abstract class CustomControl {
	@Attribute(name = "id", required=false)
	protected String idField;

	@Attribute(name = "label", required=false)
	protected String labelField;
	
	/**
	 * A control goes into the final report unless the XML says otherwise.
	 */
	@Attribute(name = "includeInFinalReport", required=false)
	private boolean includeInFinalReportField = true;
	
	/**
	 * When true, the label that AddFieldLabel builds is drawn in red.
	 */
	@Attribute(name = "requiredValue", required=false)
	protected boolean requiredValueField = false;
	
	@Transient
	private static final int _fieldLabelWidth = 150; //scaled by the display density

	/**
	 * One value shared by every control, where 0 means not yet read. AddFieldLabel fills it from
	 * the first context's display density, and Comments uses it for the height of its box.
	 */
	@Transient
	protected static float _scale = 0; //used for scaling on high resolution devices
	
	@Transient
	public static final int WORKORDERFIELD = 948576;
	
	public CustomControl() {
		
	}
	
	public String getLabel() {
		return labelField;
	}
	
	public void setLabel(String value) {
		labelField = value;
	}
	
	public String getID() {
		return idField;
	}
	
	public void setID(String value) {
		idField = value;
	}
	
	public boolean getIncludeInFinalReport() {
		return includeInFinalReportField;
	}
	
	public void setIncludeInFinalReport(boolean value) {
		includeInFinalReportField = value;
	}
	
	public boolean getRequiredValue() {
		return requiredValueField;
	}
	
	public void setRequiredValue(boolean value) {
		requiredValueField = value;
	}
	
	/**
	 * Gives the table fill-width and fill-height params and stacks its rows vertically.
	 */
	public TableLayout BuildNewTable(Context context) {
		TableLayout tbl = new TableLayout(context);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);  
		tbl.setLayoutParams(lp);  
		tbl.setOrientation(LinearLayout.VERTICAL);
		
		return tbl;
	}
	
	public TableRow CreateNewRow(Context context) {
		TableRow newRow = new TableRow(context);	
		
		return newRow;
	}
	
	public TableRow AddFieldLabel(Context context, TableRow newRow) {
		TextView tv = new TextView(context);
		tv.setText(labelField);
			
		//To account for difference in resolutions on different devices, 
    	//we need to scale the width field for displaying the table layout correctly
    	if (CustomControl._scale == 0) {
    		CustomControl._scale = context.getResources().getDisplayMetrics().density;
    	}

        // At density 1.5 this gives a label 225 px wide; every label built here has the same
        // width, so the inputs beside them start at the same position.
        int width =(int)(_fieldLabelWidth*_scale);
    	//Now that the conversion is done, we can send the width to setLayoutParams
			
		tv.setLayoutParams(new TableRow.LayoutParams(width,LayoutParams.WRAP_CONTENT));
		
		if (requiredValueField) {
			tv.setTextColor(context.getResources().getColor(R.color.red));
		}
		
		newRow.addView(tv);	
		
		return newRow;
	}
	
	/**
	 * Each control reports and accepts its value as text; for Date the text is in MM/dd/yyyy form.
	 */
	public abstract String getValue();
	
	public abstract void setValue(String value);
	
	public abstract void DisableControl();
	
	public abstract void EnableControl();
	
	public abstract void AddControlToForm(LinearLayout layout, Activity activity);
}
