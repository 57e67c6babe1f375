/*
 * Collects a check payment, sends it to CheckFormService and reports the reply. On create, a
 * service order number saved under "serviceOrderNumberPassedIn" prefills its field and the result
 * receiver is registered. A click on the check button reads the six fields into a CheckFormPojo,
 * adds the test-mode flag and runs validateFrontEnd; errors are shown in a dialog, otherwise a
 * spinner is shown and the service is started. When the reply broadcast arrives, updateUI closes
 * the spinner and shows success or failure, and clearServiceOrder drops the prefilled number. The
 * spinner is held in a static field shared by every instance of the form.
 */
package app.defender.mobileswipe.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.defender.mobilapp.pojo.CheckFormPojo;
import app.defender.mobilapp.pojo.ExternalReturnResult;
import app.defender.mobileapp.MainActivity;
import app.defender.mobileswipe.Preferences;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.service.CheckFormService;

/**
 * This is the CheckForm activity.  It's used when a user wants to post 
 * a check payment.
 */
public class CheckForm extends MainActivity {
	
	/**
	 * Static so that updateUI and onDestroy can close the spinner that checkBtnAction opened; each
	 * submit replaces it, and it stays null until the first submit.
	 */
	public static ProgressDialog progressDialog;
	Intent intent;
	/**
	 * The last result taken from the broadcast; it is null when the broadcast carries no
	 * "ExternalReturnResult" extra.
	 */
	ExternalReturnResult err;
	/**
	 * The context of the clicked view, used by checkBtnAction as the owner of its validation
	 * dialog.
	 */
	private Activity activity;
	private static final String TAG = "CheckForm";

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() 
	{
	  @Override
	  public void onReceive(Context context, Intent intent) 
	  {
		// If the extra is missing, err is null and updateUI's err.getSuccess() throws; that
		// exception is caught and logged inside updateUI.
		err = (ExternalReturnResult) intent.getSerializableExtra("ExternalReturnResult");
		if( err == null )
			Log.d(TAG,"ERR = null");
		else
			Log.d(TAG,err.getSuccess().toString());
		updateUI(intent,err);
		// Runs after every result, success or failure, so a passed-in service order prefills the
		// form only until the first reply arrives.
		clearServiceOrder();
		System.out.println("received broadcast");
	  }
	};
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkform);
		
		// Read from the private "app.defender.mobileswipe" preferences file; the field is left
		// untouched when the key is absent.
		String serviceOrderTxt = getSharedPreferences("app.defender.mobileswipe", MODE_PRIVATE).getString("serviceOrderNumberPassedIn", null);
		if(serviceOrderTxt!=null)
		{
			EditText serviceOrderEditText = (EditText) findViewById(R.id.checkFormServiceOrderTxt);
			serviceOrderEditText.setText(serviceOrderTxt);
		}
		
	    /*Register BroadcastReceiver to receive event from our service; it stays registered until
	      onDestroy, so a result that arrives while the form is in the background still reaches it*/
	    IntentFilter intentFilter = new IntentFilter(CheckFormService.BROADCAST_ACTION);
	    // On Android 13 and later the RECEIVER_NOT_EXPORTED flag keeps broadcasts from other apps
	    // out of this receiver.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    	registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	    } else {
	    	// Before Android 13 only a sender that holds this signature permission, that is this
	    	// app, can reach the receiver.
	    	registerReceiver(broadcastReceiver, intentFilter, "app.defender.mobileswipe.permission.CHECK_RESULT", null);
	    }
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	    /*Unregister the BroadcastReceiver when the form goes; its spinner goes with it*/
	    unregisterReceiver(broadcastReceiver);
	    if (progressDialog != null) { progressDialog.dismiss(); }
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a test mode switched on in Preferences shows as soon as the
		// user returns to the form.
		changeBackground();
	}
	
	/**
	 * Closes the spinner and reports the result on this activity, which may be a new instance of the
	 * form that sent the check. Any exception is logged rather than passed up to the receiver.
	 */
	private void updateUI(Intent intent, ExternalReturnResult err)
	{
		try
		{
			progressDialog.dismiss();      
			// getSuccess() is unboxed here. On false the entered fields are kept so the user can
			// try again; on true they are cleared only after OK is pressed.
			if(!err.getSuccess())
			{
			    AlertDialog.Builder alertBuilder = new AlertDialog.Builder( CheckForm.this );
			    alertBuilder.setMessage( "An error occurred while trying to transmit the data."
			                   + "  Please make sure that an internet connection is available "
			                   + "and try again.");
			    alertBuilder.setCancelable( false );
			    alertBuilder.setPositiveButton( "OK", null );
				AlertDialog dlg = alertBuilder.create();
				dlg.setTitle("Connection Error");
				dlg.show();
			}
			else
			{
			    AlertDialog.Builder alertBuilder = new AlertDialog.Builder( CheckForm.this );
			    alertBuilder.setMessage( "Check successfully transmitted");
			    alertBuilder.setCancelable( false );
			    alertBuilder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	CheckForm.this.clearDisplay();
				    }	
				});						
				AlertDialog dlg = alertBuilder.create();
				dlg.setTitle("Check Post Successfull");
				dlg.show();
			}
		}
		catch(Exception e)
		{
			Log.d(TAG,e.toString());
		}
	}
	
	/**
	 * Empties the six entry fields by setting empty text; it is only called from the OK button of
	 * the success dialog.
	 */
	private void clearDisplay()
	{
		EditText serviceOrderTxt = (EditText) findViewById(R.id.checkFormServiceOrderTxt);
		EditText amountTxt = (EditText) findViewById(R.id.checkFormAmountTxt);
		final EditText routingTxt = (EditText) findViewById(R.id.checkFormRoutingTxt);
		EditText accountTxt = (EditText) findViewById(R.id.checkFormAccountNumberTxt);
		EditText checkNumberTxt = (EditText) findViewById(R.id.checkFormCheckNumberTxt);
		EditText emailTxt = (EditText) findViewById(R.id.checkFormEmailTxt);
		
		serviceOrderTxt.setText("");
		amountTxt.setText("");
		routingTxt.setText("");
		accountTxt.setText("");
		checkNumberTxt.setText("");
		emailTxt.setText("");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.checkformmenu, menu);
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		Intent intent;
		// The two form-switch items start the other entry form and then finish this one, so this
		// form does not stay beneath it.
		switch (item.getItemId()) {
		case R.id.appSettings:
			intent = new Intent(this, Preferences.class);
			startActivity(intent);
			break;
		case R.id.history:
			intent = new Intent(this, History.class);
			// SwipeFormNG.HISTORY is the request code passed with the History screen.
			startActivityForResult(intent, SwipeFormNG.HISTORY);
			break;
		case R.id.changeToSwipe:
			intent = new Intent(this, SwipeFormNG.class);
			startActivity(intent);
			finish();
			break;
		case R.id.changeToManual:
			intent = new Intent(this, ManualEntryNG.class);
			startActivity(intent);
			finish();
			break;
		case R.id.exitApp:
			finish();
			break;
		default:
			// Any item id not listed above goes to the superclass, and its result is returned.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@SuppressWarnings("deprecation")
	public void changeBackground()
	{
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.CheckEntryTopLayout);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to false when the setting has never been saved, which leaves the layout's
		// normal look.
		boolean testMode = prefs.getBoolean("testMode", false);
		
		if(testMode)
		{
			// Only the test-mode look is applied here: a test background, black labels and gray
			// field backgrounds.
			layout.setBackgroundResource(R.drawable.testmode);
			
			TextView soLbl = (TextView) findViewById(R.id.checkFormServiceOrderLbl);
			TextView amountLbl = (TextView) findViewById(R.id.checkFormAmountLbl);
			TextView routingLbl = (TextView) findViewById(R.id.checkFormRoutingLbl);
			TextView accountLbl = (TextView) findViewById(R.id.checkFormAccountLbl);
			TextView checklbl = (TextView) findViewById(R.id.checkFormCheckNumberLbl);
			TextView emailLbl = (TextView) findViewById(R.id.checkFormEmailLbl);

			soLbl.setTextColor(Color.BLACK);
			amountLbl.setTextColor(Color.BLACK);
			routingLbl.setTextColor(Color.BLACK);
			accountLbl.setTextColor(Color.BLACK);
			checklbl.setTextColor(Color.BLACK);
			emailLbl.setTextColor(Color.BLACK);
					
			EditText serviceOrderTxt = (EditText) findViewById(R.id.checkFormServiceOrderTxt);
			EditText amountTxt = (EditText) findViewById(R.id.checkFormAmountTxt);
			EditText routingTxt = (EditText) findViewById(R.id.checkFormRoutingTxt);
			EditText accountTxt = (EditText) findViewById(R.id.checkFormAccountNumberTxt);
			EditText checkNumberTxt = (EditText) findViewById(R.id.checkFormCheckNumberTxt);
			EditText emailTxt = (EditText) findViewById(R.id.checkFormEmailTxt);
						
			serviceOrderTxt.setBackgroundColor(Color.GRAY);
			amountTxt.setBackgroundColor(Color.GRAY);
			routingTxt.setBackgroundColor(Color.GRAY);
			accountTxt.setBackgroundColor(Color.GRAY);
			checkNumberTxt.setBackgroundColor(Color.GRAY);
			emailTxt.setBackgroundColor(Color.GRAY);

		}
	}
	
	/**
	 * Handle the click event for the Check Form Check button.
	 * 
	 * @param view the Current View
	 */
	public void checkBtnAction( View view ) {
		Log.d(TAG,"CheckButton Clicked");
		activity = (Activity) view.getContext();
		CheckFormPojo checkFormPojo = getDataFromScreen(view);
		
		//Get the Test Mode / Live Mode setting
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag reaches the pojo as the string "true" or "false", through String.valueOf.
		Boolean testMode = prefs.getBoolean("testMode", false);
		
		checkFormPojo.setTextMode(String.valueOf(testMode));
		
	    AlertDialog.Builder bldr = new AlertDialog.Builder( activity );
	    bldr.setCancelable(false);
	    bldr.setPositiveButton("OK", null);
		
		// validateFrontEnd returns "" when every check passes, and each of its messages is much
		// longer than one character, so any length above 1 means at least one check failed.
		String errors = validateFrontEnd(checkFormPojo);      
		if(errors.length()>1)
		{
			bldr.setTitle("Basic Validation Error");
			bldr.setMessage(errors);
			AlertDialog dlg = bldr.create();
			dlg.show();
		}
		else
		{
			// A new spinner is made on every submit and replaces the static reference, so updateUI
			// dismisses only the latest one.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			
			// The data goes to CheckFormService as a Serializable extra, and the reply comes back
			// as the "app.defender.mobileswipe.forms.checkform" broadcast that onCreate registers
			// for.
			intent = new Intent( this, CheckFormService.class );
			
			Log.d(TAG,"CheckForm service oder = "+checkFormPojo.getServiceOrder());
			
			intent.putExtra("checkFormPojo", checkFormPojo);
			startService( intent );      			
         } 
	}

	
	/**
	 * Takes a View so it can serve as a click handler; it empties each field's Editable in place
	 * rather than setting new text.
	 */
	public void clearScreen( View view )
	{
		EditText serviceOrderTxt = (EditText) findViewById(R.id.checkFormServiceOrderTxt);
		EditText amountTxt = (EditText) findViewById(R.id.checkFormAmountTxt);
		EditText routingTxt = (EditText) findViewById(R.id.checkFormRoutingTxt);
		EditText accountTxt = (EditText) findViewById(R.id.checkFormAccountNumberTxt);
		EditText checkNumberTxt = (EditText) findViewById(R.id.checkFormCheckNumberTxt);
		EditText emailTxt = (EditText) findViewById(R.id.checkFormEmailTxt);

		serviceOrderTxt.getText().clear();
		
		amountTxt.getText().clear();
		routingTxt.getText().clear();
		accountTxt.getText().clear();
		checkNumberTxt.getText().clear();
		emailTxt.getText().clear();
		
	}

	
	/**
	 * Copies the six fields into a new pojo. The amount goes through Double.valueOf: "12.50"
	 * becomes 12.5, while "" or "abc" throw NumberFormatException and become 0.0.
	 */
	private CheckFormPojo getDataFromScreen(View view)
	{
		CheckFormPojo checkFormPojo = new CheckFormPojo();
		
		EditText serviceOrderTxt = (EditText) findViewById(R.id.checkFormServiceOrderTxt);
		EditText amountTxt = (EditText) findViewById(R.id.checkFormAmountTxt);
		EditText routingTxt = (EditText) findViewById(R.id.checkFormRoutingTxt);
		EditText accountTxt = (EditText) findViewById(R.id.checkFormAccountNumberTxt);
		EditText checkNumberTxt = (EditText) findViewById(R.id.checkFormCheckNumberTxt);
		EditText emailTxt = (EditText) findViewById(R.id.checkFormEmailTxt);
				
		checkFormPojo.setServiceOrder(serviceOrderTxt.getText().toString());
		try
		{
			checkFormPojo.setAmount(Double.valueOf(amountTxt.getText().toString()));
		}
		catch(NumberFormatException e)
		{
			// an unparsable amount is reported by validateFrontEnd as invalid
			checkFormPojo.setAmount(0.0);
		}
		checkFormPojo.setRoutingNumber(routingTxt.getText().toString());
		checkFormPojo.setAccountNumber(accountTxt.getText().toString());
		checkFormPojo.setCheckNumber(checkNumberTxt.getText().toString());
		checkFormPojo.setEmail(emailTxt.getText().toString());

		return checkFormPojo;
	}
	
	/**
	 * Runs every check and joins the failed messages in order. For example, service order "A"
	 * (length 1), amount 0.0, routing "12345", account "12" and check "" gives four messages:
	 * service order, amount, account and check number. Email is not checked.
	 */
	public String validateFrontEnd(CheckFormPojo cf)
	{
		String errorString = "";
		
		// A service order needs at least 2 characters, a routing number at least 5, an account
		// number at least 3 and a check number at least 1.
		if(cf.getServiceOrder().length() < 2)
		{
			errorString = "You must provide a valid service order number \n ";
		}
		
		// A 0.0 amount from a failed parse lands here and is reported as invalid, the same as a
		// zero or negative entry.
		if(cf.getAmount() <= 0)
		{
			errorString = errorString + "You must provide a valid amount \n ";
		}

		if(cf.getRoutingNumber().length() < 5)
		{
			errorString = errorString + "You must provide a valid routing number \n ";
		}
		
		if(cf.getAccountNumber().length() < 3)
		{
			errorString = errorString + "You must provide an account number \n ";
		}

		if(cf.getCheckNumber().length() <1 )
		{
			errorString = errorString + "You must provide a check number \n ";
		}

		return errorString;
	}
	
	/**
	 * Clears both places a service order can come from: the "workOrder" extra on this activity's
	 * intent and the saved preference key. apply() writes the preference asynchronously.
	 */
	public void clearServiceOrder()
	{	
		this.getIntent().removeExtra("workOrder");
		SharedPreferences prefs = getSharedPreferences("app.defender.mobileswipe", MODE_PRIVATE);
		prefs.edit().remove("serviceOrderNumberPassedIn").apply();
		
	}
}
