package app.defender.mobileswipe.formdata;

import android.app.Activity;
import android.view.LayoutInflater;

public class HistoryFormData extends FormData
{

	/**
	 * Leaves the form without controls; areRequiredFieldsPopulated returns true unless controls
	 * are added with AddControl.
	 */
	public void buildLayout(LayoutInflater layoutInflater, Activity activity, int id, HtmlFormData data)
	{
		// no controls are added for this form
		return;
	}
}
