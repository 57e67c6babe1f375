package app.defender.mobileswipe.formdata;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.defender.mobileapp.controlhelpers.NamedControls;
import app.defender.mobileapp.controls.Comments;
import app.defender.mobileapp.controls.CustomControl;
import app.defender.mobileapp.controls.Date;
import app.defender.mobileapp.controls.Label;
import app.defender.mobileapp.controls.OwnerInfoTextbox;
import app.defender.mobileapp.controls.Textbox;
import app.defender.mobileapp.controls.Time;
import app.defender.mobileswipe.controls.ConfirmationItem;
import app.defender.mobileswipe.serialization.DeserializationVisitor;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.core.Commit;
import org.simpleframework.xml.strategy.Type;

public abstract class FormData
{
	@Transient protected List<CustomControl> _controls = new ArrayList<CustomControl>();

	@Attribute(name = "defaultFieldFocus", required = false)
	protected String defaultFieldFocus;

	@ElementList(name = "comments", inline = true, required = false, empty = false)
	protected List<Comments> commentFields;
	@ElementList(name = "date", inline = true, required = false, empty = false)
	protected List<Date> dateFields;
	@ElementList(name = "label", inline = true, required = false, empty = false)
	protected List<Label> labelFields;
	@ElementList(name = "ownerInfoTextbox", inline = true, required = false, empty = false)
	protected List<OwnerInfoTextbox> ownerInfoFields;
	@ElementList(name = "textbox", inline = true, required = false, empty = false)
	protected List<Textbox> textBoxes;
	@ElementList(name = "time", inline = true, required = false, empty = false)
	protected List<Time> timeFields;
	@ElementList(name = "item", inline = true, required = false, empty = false)
	protected List<ConfirmationItem> confirmationFields;
	@Transient protected Activity _activity = null;

	public abstract void buildLayout(LayoutInflater layoutInflater, Activity activity, int id, HtmlFormData data);

	/**
	 * Default constructor
	 */
	public FormData()
	{
		// Visitor arrays are static and shared, so each new form resets them before its own
		// elements are read; parsing two forms at once would mix their arrays.
		DeserializationVisitor.clearControlArrays();
	}

	/**
	 * Add a control to a form.
	 * @param control The control be added to the form.
	 */
	public void AddControl(CustomControl control)
	{
		_controls.add(control);
	}

	/**
	 * Called after deserialization ({@link Commit}).  Walks the control type array recorded by the
	 * {@link DeserializationVisitor} and takes the next element of the matching typed list for each entry,
	 * building the single list {@link #_controls} in that order.  Confirmation items also get their condition
	 * from the visitor's condition array.  The typed lists are cleared afterwards.
	 */
	@Commit
	private void buildControlList() 
	{
		List<Type> controlArray = DeserializationVisitor.getControlArray();
		List<String> controlConditionArray = DeserializationVisitor.getControlConditionArray();
		// One cursor per typed list, each counting how many elements of that type have been taken
		// so far, so that for example the third Label entry in the type array takes
		// labelFields.get(2).
		int cmnts = 0, dates = 0, lbls = 0, ownr = 0, txt = 0, tmes = 0, cnfm = 0;

		// Type entries with none of these classes are skipped and add nothing to the control list.
		for(Type t : controlArray) 
		{
			if(t.getType() == Comments.class) 
			{
				// A type entry is recorded only for an element that was read, so its typed list
				// holds that element here.
				_controls.add(commentFields.get(cmnts++));
			}
			else if(t.getType() == Date.class) 
			{
				_controls.add(dateFields.get(dates++));
			}
			else if(t.getType() == Label.class) 
			{
				_controls.add(labelFields.get(lbls++));
			}
			else if(t.getType() == OwnerInfoTextbox.class) 
			{
				_controls.add(ownerInfoFields.get(ownr++));
			}
			else if(t.getType() == Textbox.class) 
			{
				_controls.add(textBoxes.get(txt++));
			}
			else if(t.getType() == Time.class) 
			{
				_controls.add(timeFields.get(tmes++));
			}
			else if(t.getType() == ConfirmationItem.class) 
			{
				ConfirmationItem ci = confirmationFields.get(cnfm++);
				// The condition array is indexed by confirmation item position, so it must hold
				// one entry per item in document order; cnfm was already incremented, hence the
				// minus one.
				ci.setCondition(controlConditionArray.get(cnfm - 1));
				_controls.add(ci);
			}
		}
		
		// Runs after all entries are consumed, so _controls keeps the only references. A type the
		// form lacks still has a list: with empty = false, Simple XML fills an absent inline list
		// with an empty one.
		commentFields.clear();
		dateFields.clear();
		labelFields.clear();
		ownerInfoFields.clear();
		textBoxes.clear();
		timeFields.clear();
		confirmationFields.clear();
		
	}

	/**
	 * Create a {@link Runnable} that addControls can execute on the UI thread.  Once the {@link Runnable} is created
	 * run the {@link Runnable} on the UI thread.
	 * @param layoutInflater
	 * @param activity - The current {@link Activity} of the app.
	 * @param linearLayoutID - The id of the {@link LinearLayout} the controls will be added to.
	 */
	protected void addControlsToLayout(LayoutInflater layoutInflater, Activity activity, int linearLayoutID)
	{
		// The lookup happens on the calling thread, and only the adding of views is posted to the
		// UI thread.
		LinearLayout tl = (LinearLayout)activity.findViewById(linearLayoutID);
		activity.runOnUiThread(
				new addControlToLayoutRunnable(tl, activity)
				);
	}

	/**
	 * This method is used with the {@link Runnable} created in {@link #addControlsToLayout(LayoutInflater, Activity, int)}
	 * @param tl - The {@link LinearLayout} that all the controls will be added to.
	 * @param activity - The current {@link Activity} of the app.
	 */
	private void addControls(LinearLayout tl, Activity activity)
	{
		NamedControls nc = NamedControls.getInstance();
		for (CustomControl cc : _controls)
		{
			cc.AddControlToForm(tl, activity);
			// Controls with a null or empty ID stay on the form but cannot be looked up by name
			// later.
			if (cc.getID() != null && !cc.getID().equals(""))
				nc.addControl(cc.getID(), cc);
		}
	}

	/**
	 * Checks all the controls on the form and verifies each "required" control has been populated.  If not
	 * it shows a message for the first empty one and returns false.  If all the "required" controls are populated then it returns true.
	 * @param activity - The current {@link Activity} of the app.
	 * @return true if all required controls have a value.
	 */
	public boolean areRequiredFieldsPopulated(Activity activity) 
	{
		boolean rtn = true;
		for(CustomControl cc : _controls)
		{
			// Stops at the first empty required control, so the user sees at most one toast per
			// check; colons are replaced, so a label "Amount:" gives "Amount is a required field".
			if(cc.getRequiredValue() && (cc.getValue() == null || cc.getValue().length() == 0))
			{
				String temp = ((cc.getLabel().replace(':', ' ').trim()) + " is a required field");
				rtn = false;
				Toast.makeText(activity, temp, Toast.LENGTH_SHORT).show();
				break;

			}
		}
		return rtn;
	}

	/**
	 * Implementation of the runnable so that the addControls method can be executed on the UI thread
	 */
	public class addControlToLayoutRunnable implements Runnable
	{
		private final LinearLayout _layout;
		private final Activity _activity;

		public addControlToLayoutRunnable(LinearLayout layout, Activity activity)
		{
			_layout = layout;
			_activity = activity;
		}
		/**
		 * Runs on the UI thread because it creates and attaches views.
		 */
		public void run()
		{
			addControls(_layout, _activity);

		}
	}

}
