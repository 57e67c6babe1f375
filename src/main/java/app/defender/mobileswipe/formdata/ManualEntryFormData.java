/*
 * Builds the manual card-entry form. The deserialized controls go into the given layout, then a
 * Transmit button is placed in a container appended to ManualEntryLayout, both through UI-thread
 * runnables. On click, required fields are checked first, then the amount, card, expiry, CVV and
 * zip are checked by control ID, and the first failure is shown in an alert. When all pass, the
 * values are read back by ID from NamedControls into a CreditCardAuth that a ConfirmationDialog
 * displays.
 */
package app.defender.mobileswipe.formdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.defender.mobileapp.Phone;
import app.defender.mobileapp.controlhelpers.NamedControls;
import app.defender.mobileapp.controls.CustomControl;
import app.defender.mobileswipe.ConfirmationDialog;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.serialization.data.CreditCardAuth;

import java.text.NumberFormat;
import java.util.Locale;

public class ManualEntryFormData extends FormData
{
	public void buildLayout(LayoutInflater layoutInflater, Activity activity, int id, HtmlFormData data)
	{
		// Kept for the confirmation dialog and the validation alert, which run later inside the
		// click listener.
		_activity = activity;
		// runOnUiThread runs at once on the UI thread and queues otherwise, so in both cases the
		// controls go in before the button container.
		addControlsToLayout(layoutInflater, activity, id);
				
		RelativeLayout rlay = new RelativeLayout(activity);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlay.setLayoutParams(rParams);

        Button btn = new Button(activity);

        ViewGroup.LayoutParams bParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        btn.setLayoutParams(bParams);
        btn.setText("Transmit");
        btn.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {	
            	// Short-circuit order means a missing required field shows only its toast and
            	// skips the format checks.
            	if(areRequiredFieldsPopulated(activity) && doFieldsHaveCorrectData())
            	{
	            	NamedControls nc = NamedControls.getInstance();
	            	// These IDs resolve only because addControls registered each control with a
	            	// non-empty ID in NamedControls.
	            	CreditCardAuth cca = new CreditCardAuth(nc.getValue("manualAmount"), nc.getValue("manualInvoice"), nc.getValue("manualEmail"), 
	            			nc.getValue("manualCard"), nc.getValue("manualExp"), nc.getValue("manualCvv"), nc.getValue("manualZip"), 
	            			nc.getValue("manualAddress"),Phone.getMy10DigitPhoneNumber(activity));

	            	ConfirmationDialog dlg = new ConfirmationDialog(_activity);
	            	dlg.buildLayout(_activity, cca);
	            	dlg.show();
            	}
            }
            
            /**
             * Make sure that each field has valid input.  If not let the user know which field is incorrect and what they need to do to correctly fill
             * out the form.
             * @return boolean indicating if the fields have the correct data.
             */
            private boolean doFieldsHaveCorrectData()
            {
            	String temp = "";
				boolean rtn = true;
				// Controls with other IDs are not checked, and the loop stops at the first bad
				// field, so temp holds one message.
				for(CustomControl cc : _controls)
				{
					String ccid = cc.getID();
					if(ccid == null)
						continue;
					
					if(ccid.equals("manualAmount"))
					{
						try
						{
					        // "12.50" parses; "$12" or "1,200" throws, and the catch turns any
					        // exception into the currency message.
					        Double amount = new Double(cc.getValue());
					        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
					        currencyFormatter.format(amount);
						}
						catch (Exception e)
						{
							temp = ((cc.getLabel().replace(':', ' ').trim()) + 
								" is not a valid currency. Please make sure that the '$' and ',' do not exist in the value.");
							rtn = false;
							break;
						}
					}
					else if(ccid.equals("manualCard"))
					{
						// 15 or 16 numbers
						if (!cc.getValue().matches("\\d{15,16}"))
						{
							temp = ((cc.getLabel().replace(':', ' ').trim()) + 
									" is not a valid card number.  It should be all digits (0-9) and 15 or 16 digits long.");
							rtn = false;
							break;
						}
					}
					else if(ccid.equals("manualExp"))
					{
						// 4 numbers or slash seperated
						String exp = cc.getValue();
						// Points at the two year digits in either format: "0425" gives index 2 and
						// "04/25" gives index 3, both yielding "25".
						int index = exp.length() - 2;
						// The pattern checks run first so the parseInt calls only see digits; the
						// second part is a two-digit year, so any of 00 to 99 passes.
						if (
								(exp.matches("\\d{4}") || exp.matches("\\d{2}/\\d{2}")) &&
								(1 <= Integer.parseInt(exp.substring(0, 2)) && Integer.parseInt(exp.substring(0, 2)) <= 12) &&
								(0 <= Integer.parseInt(exp.substring(index)) && Integer.parseInt(exp.substring(index)) <= 99)
							)
						{
							// valid
						}
						else
						{
							temp = (cc.getLabel().replace(':', ' ').trim()) + 
									" is not a valid expiration date.  It should either be 4 numbers respresenting MMYY or MM/YY.";
							rtn = false;
							break;
						}
					}
					else if(ccid.equals("manualCvv"))
					{
						// 3 or 4 numbers
						if (!cc.getValue().matches("\\d{3}") && !cc.getValue().matches("\\d{4}"))
						{
							temp = (cc.getLabel().replace(':', ' ').trim()) + 
									" is not a valid CVV.  It should be a 3 or 4 digit number.";
							rtn = false;
							break;
						}
					}
					else if(ccid.equals("manualZip"))
					{
						// 5 numbers
						if (!cc.getValue().matches("\\d{5}"))
						{
							temp = (cc.getLabel().replace(':', ' ').trim()) + 
									" is not a valid Zip.  It should be a 5 digit number (no Zip-plus).";
							rtn = false;
							break;
						}
					}
				}
				
				if(!rtn)
				{	
					AlertDialog.Builder ad = new AlertDialog.Builder(_activity);
					ad.setMessage(temp);
					// With no cancel, the alert closes only through OK, whose null listener just
					// dismisses it.
					ad.setCancelable(false);
					ad.setPositiveButton("OK", null);
					AlertDialog aDlg = ad.create();
					aDlg.setTitle("Invalid Data");
					aDlg.show();
				}
				
				return rtn;
            }
        });
        rlay.addView(btn);

        // Uses a fixed layout resource, not the id argument, so the button can sit outside the
        // controls' layout.
        LinearLayout parent = (LinearLayout) activity.findViewById(R.id.ManualEntryLayout);
        // Views may be changed only on the UI thread, so the add is posted there.
        activity.runOnUiThread(new AddViewToParentRunnable(parent, rlay));
	}
	
	/**
	 * Implementation of the runnable so that the addView can be executed on the UI thread
	 */
	public class AddViewToParentRunnable implements Runnable
	{
		private final LinearLayout _layout;
		private final View _v;

		public AddViewToParentRunnable(LinearLayout layout, View v)
		{
			_layout = layout;
			_v = v;
		}
		
		/**
		 * Appends the button container as the last child of the parent layout.
		 */
		public void run()
		{
			_layout.addView(_v);	
		}
	}
}
