/*
 * Models one item of a confirmation box, read from an XML "item" element; its form hooks do
 * nothing, and values referenced by the item are looked up in the shared NamedControls instance.
 */
package app.defender.mobileswipe.controls;

import android.app.Activity;
import android.widget.LinearLayout;

import app.defender.mobileapp.controlhelpers.NamedControls;
import app.defender.mobileapp.controls.CustomControl;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * This class handles an item in a confirmation message box.
 */
@Root(name="item")
public class ConfirmationItem extends CustomControl {
	
	/**
	 * Required, so deserializing an item without a ref attribute fails.
	 */
	@Attribute(name="ref", required=true)
	private String refField;
	
	/**
	 * Ignored by XML mapping; set only through setCondition.
	 */
	@Transient
	private String _condition;
		
	public void AddControlToForm(LinearLayout layout, Activity currentActivity)
	{
		
	}
	
	public void DisableControl()
	{
		
	}

	public void EnableControl()
	{
		
	}
	
	public String getValue()
	{
		// Returns the ref name itself, not the referenced value; getRefValue resolves that.
		return refField;
	}
	
	public void setValue(String Data)
	{
		
	}
	
	public String getRefValue(String refFieldId)
	{
		NamedControls  nc = NamedControls.getInstance();		
		return nc.getValue(refFieldId);
	}
	
	public void setCondition(String condition){
		_condition = condition;
	}
	
	public String getCondition(){
		return _condition;
	}
}
