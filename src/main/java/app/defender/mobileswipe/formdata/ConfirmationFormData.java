/*
 * Supplies a form whose layout is just its deserialized controls, placed into the layout with the
 * given id.
 */
package app.defender.mobileswipe.formdata;

import android.app.Activity;
import android.view.LayoutInflater;

import app.defender.mobileapp.controls.CustomControl;

import java.util.List;

public class ConfirmationFormData extends FormData
{
	public void buildLayout(LayoutInflater layoutInflater, Activity activity, int id, HtmlFormData data)
	{
		addControlsToLayout(layoutInflater, activity, id);
	}
	
	/**
	 * Returns the form's own list rather than a copy, so caller changes affect the form.
	 */
	public List<CustomControl> getControls()
	{
		return _controls;
	}
}
