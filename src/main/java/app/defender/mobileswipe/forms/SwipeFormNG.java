/*
 * Runs the card-swipe payment screen: the user enters a service order, amount and email, connects
 * to a Bluetooth card reader, confirms the swiped card, and the charge is posted to a payment
 * server while a local transaction record tracks it. onResume prefills the service order from an
 * intent extra or the first path segment of a launch URI. connectToSwiperBtnAction validates the
 * form and starts ConnectToSwiper, whose successful read hands the raw bytes to the
 * TransmitSwipeData method; that method shows a confirmation dialog and, on Confirm, launches the
 * TransmitSwipeData task. The task inserts a pending row, posts the card, then rewrites the row
 * through updateTransactionInDB. The progress dialog, socket, cancel flag, current activity and
 * card data are fields shared by both tasks and the activity.
 */
package app.defender.mobileswipe.forms;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.defender.mobileapp.Config;
import app.defender.mobileapp.MainActivity;
import app.defender.mobileapp.Phone;
import app.defender.mobileswipe.MobileSwipe;
import app.defender.mobileswipe.Preferences;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.db.TransactionContentObserver;
import app.defender.mobileswipe.db.TransactionContentProvider;
import app.defender.mobileswipe.db.TransactionDBAdapter;
import app.defender.mobileswipe.formdata.SwipeFormData;
import app.defender.mobileswipe.parsers.CardSwipeDataPullParser;
import app.defender.mobileswipe.serialization.data.CardSwipeData;
import app.defender.mobileswipe.serialization.data.TransactionResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class SwipeFormNG extends MainActivity {
	
	/**
	 * Request codes passed to startActivityForResult for the manual entry and history screens.
	 */
	public static final int MANUAL_ENTRY = 1000;
	public static final int HISTORY = 2000;
	private static final String TAG = "SwipeFormNG";
	/**
	 * Outcome flag set by the TransmitSwipeData task's background step and read by its
	 * onPostExecute; it stays true unless posting or the database update throws.
	 */
	private boolean ccResult;
	private SwipeFormData _swipeFormData = null;
	/**
	 * Progress dialog for the swiper connection. connectToSwiperBtnAction creates it before
	 * constructing ConnectToSwiper, because that task's constructor attaches a cancel listener to
	 * it and every progress step reuses it.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Set when the user cancels the connect dialog; it suppresses later progress messages and the
	 * post-read steps, and ConnectToSwiper.onPostExecute resets it so the next attempt starts
	 * clean.
	 */
	private boolean _cancelled = false;
	/**
	 * Kept in a field so the cancel listener and closeBTSocketandProgressDialogs can close it from
	 * the UI thread, which aborts a blocked connect or read on the background thread.
	 */
	private BluetoothSocket _socket = null;
	/**
	 * The Bluetooth adapter is disabled by turnOffBluetoothIfWeEnabledIt only when this is true.
	 */
	private boolean _manageRadio = false;
	/**
	 * Taken from the clicked view's context in validateInput and connectToSwiperBtnAction; the
	 * swipe confirmation dialog and the posting task rely on it.
	 */
	private Activity activity = null;
	/**
	 * Card built from the latest swipe; the confirmation dialog and the posting task both read it.
	 */
	CardSwipeData cardData = null;
	
	//event handler for observer 
	public Handler _handler = new Handler();

	/**
	 * A new observer is created on every registerContentObserver call, which onResume makes; onPause
	 * unregisters it.
	 */
	public TransactionContentObserver _observer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swipeformng);
	}
	/*
	 * Assign the service order passed in via intent or deep linking.
	 */
	@Override
	public void onResume() {
		super.onResume();
     	changeBackground();
        
		// Register for receiving notifications from the transaction database
        registerContentObserver();
		
		try
		{
			// An explicit workOrder extra wins; otherwise the first path segment of the launch URI
			// is used, so a URI path of /12345/abc yields 12345.
			String serviceOrderTxt = this.getIntent().getStringExtra("workOrder");
			if (serviceOrderTxt == null) {
				// Try Custom URI launch
				Uri data = this.getIntent().getData();
				if (data != null) {
					List<String> pathSegments = data.getPathSegments();
					// Guards against a launch URI with no path, which would otherwise make get(0)
					// throw.
					if (pathSegments.size() >= 1) {
						serviceOrderTxt = pathSegments.get(0);
					}
				}
			}
			if (serviceOrderTxt != null)
			{
				EditText serviceOrderEditText = (EditText) findViewById(R.id.serviceOrderTxt);
				serviceOrderEditText.setText(serviceOrderTxt);
				// Storing the number under serviceOrderNumberPassedIn keeps it beyond the intent;
				// clearServiceOrder removes both the stored value and the extra.
				SharedPreferences prefs = getSharedPreferences("app.defender.mobileswipe", Activity.MODE_PRIVATE);
				prefs.edit().putString("serviceOrderNumberPassedIn", serviceOrderTxt).commit();

			}
		}
		catch(Exception ex)
		{
			// Any failure while prefilling is printed and ignored, so the screen still opens with
			// an empty service order.
			System.out.println(ex.toString());
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(_observer);
		// Releases the swiper socket, progress dialogs and radio through the form data object, but
		// only when one is present.
		if(_swipeFormData != null)
		{
			_swipeFormData.closeBTSocketandProgressDialogs();
			_swipeFormData.turnOffBluetoothIfWeEnabledIt();
		}
	}
   	
	@Override
	protected void onDestroy() {
		// The connect task's socket and dialog belong to this screen, so they go with it; closing
		// the socket also ends a read that still waits for a swipe.
		closeBTSocketandProgressDialogs();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ManualEntryNG and History set RESULT_OK when the user chose Exit there.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	//for deep links
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume runs after this and reads the service order from getIntent(); without replacing
		// it, a second deep link would keep showing the first order.
		this.setIntent(intent);
	}   	  

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.swipeformmenu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.appSettings:
			Intent intent = new Intent(this, Preferences.class);
			startActivity(intent);
			break;

		case R.id.history:
			Intent historyIntent = new Intent(getApplicationContext(),
					History.class);
			startActivityForResult(historyIntent, HISTORY);
			break;

		case R.id.changeToManual:
			Intent intentManual = new Intent(getApplicationContext(), ManualEntryNG.class);
			// Manual entry receives whatever service order is currently typed, even if it is
			// empty.
			EditText soText = (EditText)findViewById(R.id.serviceOrderTxt); 
	        String serviceOrderNumberValue = soText.getText().toString();
	        intentManual.putExtra("com.defender.mobileswipe.serviceOrderNumber", serviceOrderNumberValue);
			startActivityForResult(intentManual, MANUAL_ENTRY);
			break;

		case R.id.exitApp:
			finish();

			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void connectToSwiperBtnAction(View view) {
		Log.d(TAG, "connectToSwiperBtnAction clicked");
		// Validation shows its own error dialog, so a failed check needs no further handling here.
		if (validateInput(view)) {
			activity = (Activity) view.getContext();

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(activity);
			String bluetoothAddress = sp.getString(
					"configBluetoothAddress", "");

			// With no configured address, an error dialog is shown and no connection task starts.
			if (bluetoothAddress.length() == 0) {
				AlertDialog.Builder bldr = new AlertDialog.Builder(activity);
				bldr.setCancelable(false);
				bldr.setPositiveButton("OK", null);
				bldr.setTitle("Error");
				bldr.setMessage("Bluetooth swiper is not configured.");
				AlertDialog dlg = bldr.create();
				dlg.show();
			} else {
				// The dialog must exist before ConnectToSwiper is constructed, because its
				// constructor registers a cancel listener on this field.
				dialog = new ProgressDialog(activity);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				new ConnectToSwiper(activity).execute();
				// Only the extra and the stored preference are cleared; the typed text stays in
				// the field for the TransmitSwipeData method to read after the swipe.
				clearServiceOrder();
			}
		}
	}

	
	/**
	 * Returns false and shows one error dialog listing every problem when the service order or the
	 * amount is unusable.
	 */
	public boolean validateInput(View view) {
		activity = (Activity) view.getContext();
		boolean result = true;
		String errorString = "";
	
		EditText serviceOrderText = (EditText) findViewById(R.id.serviceOrderTxt);
		EditText amountText = (EditText) findViewById(R.id.amountTxt);
		

		// validate the Sevice Order#
		if (serviceOrderText == null) {
			result = false;
			errorString = "You must provide a valid service order/Invoice";
		} else if (serviceOrderText.length() < 2) {
			result = false;
			errorString = "You must provide a valid service order/Invoice";
		}
				
		// validate the amount
		if (amountText == null) {
			result = false;
			errorString += "\n You must provide a valid amount";
		} else {
			try {
				// The amount is parsed as a double: "12.50" and "0" pass, "-1" fails, and "" or
				// "abc" throws NumberFormatException, which also fails.
				if (Double.valueOf(amountText.getText().toString()) < 0) {
					result = false;
					errorString += "\n You must provide a valid amount";
				}
			} catch (Exception ex) {
				result = false;
				errorString += "\n You must provide a valid amount";
			}
		}
					
		// Messages accumulate, so both problems appear together; when only the amount fails, the
		// message begins with a line break.
		if (!errorString.equals("")) {
			AlertDialog.Builder bldr = new AlertDialog.Builder(activity);
			bldr.setCancelable(false);
			bldr.setPositiveButton("OK", null);
			bldr.setTitle("Error");
			bldr.setMessage(errorString);
			AlertDialog dlg = bldr.create();
			dlg.show();
		}
		return result;
	}

	// register for notifications of transaction database changes
	private void registerContentObserver() {
		ContentResolver resolver = this.getContentResolver();
		// The handler was created on the main thread, so observer callbacks run there; passing
		// true also delivers changes reported on descendant URIs, such as a single row's URI.
		_observer = new TransactionContentObserver(_handler, this);
		resolver.registerContentObserver(TransactionContentProvider.CONTENT_URI,
                true,
                _observer);
	}

	protected void changeBackground() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean testMode = sp.getBoolean("testMode", false);

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		TextView serviceOrderLbl = (TextView) findViewById(R.id.serviceOrderLbl);
		TextView amountLbl = (TextView) findViewById(R.id.amountLbl);
		TextView emailLbl = (TextView) findViewById(R.id.emailLbl);
		EditText serviceOrderTxt = (EditText) findViewById(R.id.serviceOrderTxt);
		EditText amountTxt = (EditText) findViewById(R.id.amountTxt);
		EditText emailEditText = (EditText) findViewById(R.id.emailEditText);
		// Test mode uses the test background and grey fields; the normal branch sets only the
		// layout background and label colours.
		if (testMode) {
			topLayout.setBackgroundResource(R.drawable.testmode);
			serviceOrderLbl.setTextColor(Color.BLACK);
			amountLbl.setTextColor(Color.BLACK);
			emailLbl.setTextColor(Color.BLACK);
			serviceOrderTxt.setBackgroundColor(Color.GRAY);
			amountTxt.setBackgroundColor(Color.GRAY);
			emailEditText.setBackgroundColor(Color.GRAY);
		} else {
			topLayout.setBackgroundColor(Color.BLACK);
			serviceOrderLbl.setTextColor(Color.RED);
			amountLbl.setTextColor(Color.RED);
			emailLbl.setTextColor(Color.WHITE);
		}
	}
	
	
	public void turnOffBluetoothIfWeEnabledIt() {
		if(this._manageRadio)
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			adapter.disable();
		}
	}

	// build the card data from the swiped bytes and ask the user to confirm before posting
	private void TransmitSwipeData(byte[] buffer) {
		// Parsing the raw reader bytes can throw; in that case the user is told to reconnect and
		// swipe again, and nothing is posted.
		try {
			cardData = new CardSwipeData(buffer);
		} catch (Exception ex) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
			alertBuilder.setMessage("The data received from the card is invalid.  Please click the 'Connect to Card Swiper' button and swipe the card again.  Error: " + ex.getMessage());
			alertBuilder.setCancelable(false);
			alertBuilder.setPositiveButton("OK", null);
			AlertDialog dlg = alertBuilder.create();
			dlg.setTitle("Error");
			dlg.show();
			ex.printStackTrace();
			return;
		}

		// The form values are copied onto the card when the swipe arrives, so edits made after
		// this point are not posted.
		EditText amountEt = (EditText) findViewById(R.id.amountTxt);
		EditText emailAddrEt = (EditText) findViewById(R.id.emailEditText);
		EditText invEt = (EditText) findViewById(R.id.serviceOrderTxt);
		String amount = amountEt.getText().toString();
		String emailAddr = emailAddrEt.getText().toString();
		String inv = invEt.getText().toString();
		cardData.setAmount(amount);
		cardData.setEmailAddr(emailAddr);
		cardData.setInvoiceNumber(inv);

		// Nothing is posted until the user presses Confirm on this dialog showing the cardholder
		// name, invoice and amount.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = activity.getLayoutInflater();
		View confDialogView = inflater.inflate(R.layout.confirmationdialogng, null);
		TextView confName = (TextView) confDialogView.findViewById(R.id.confName);
		TextView confServiceOrder = (TextView) confDialogView.findViewById(R.id.confServiceOrder);
		TextView confAmount = (TextView) confDialogView.findViewById(R.id.confAmount);
		confName.setText(cardData.getNameOnCard());
		confServiceOrder.setText(cardData.getInvoiceNumber());
		confAmount.setText(cardData.getAmount());

		builder.setView(confDialogView)
			.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// new TransmitSwipeData() names the inner AsyncTask class, not this method of
					// the same name; the activity and card become params[0] and params[1].
					new TransmitSwipeData().execute(activity, cardData);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Cancel posts nothing; the confirmation is reached again only through another
					// swipe.
					dialog.dismiss();
				}
			});
		builder.create();
		builder.show();
	}
	
	/**
	 * Posts a confirmed card off the UI thread, keeps the local transaction row in step with the
	 * server answer, and then shows a success or failure dialog.
	 */
	private class TransmitSwipeData extends AsyncTask<Object, Integer, Boolean> {
		 
	     private Activity activity = null;
	     /**
	      * Its own progress dialog, separate from the outer dialog field used while connecting, so
	      * closing the swiper does not hide it.
	      */
	     private final ProgressDialog dialog = new ProgressDialog(SwipeFormNG.this);
	     TransactionResult transactionResult = null;
	     
	     @Override
	     protected void onPreExecute() 
	     {
	    	 dialog.setMessage("Validating Credit Card Information...");
			 dialog.show();
	     }
	     
	     @Override
	     protected Boolean doInBackground(Object... params) {
	    	// Resets the shared flag so a failure from an earlier post does not carry over.
	    	ccResult = true;
	         // Arguments are positional: the activity first, then the card data.
	         activity = (Activity)params[0];  
	        cardData = (CardSwipeData)params[1];
	         
	         Log.d(TAG, cardData.getAmount());
	         
	         // update service to reflect test mode or not
	         SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
	         
	       	String port = String.valueOf(Config.PORT);
			String password = Config.PASSWORD;

			boolean testMode = sp.getBoolean("testMode", false);
			// Yields "true" or "false", which becomes the last URL path segment.
			String strTestMode = Boolean.toString(testMode);

	        // save the card swipe data to the db before posting
			String dt = MobileSwipe.getCurrentDateTime();
			
	        ContentResolver cntRes = activity.getContentResolver();
			// The pending row is written before the network call, so a record exists even if
			// posting fails; "-999" and "Pending" fill the auth code and reason slots that
			// updateTransactionInDB later replaces.
			ContentValues values = TransactionDBAdapter.createContentValues(cardData.getInvoiceNumber(), dt, cardData.getAmount(), cardData.getTransactionID(), TransactionDBAdapter.STATUS.STATUS_PENDING.getText(), TransactionDBAdapter.STATUS_PENDING_FOR_DB, TransactionDBAdapter.REASON_TEXT_PENDING);
			
			cntRes.insert(TransactionContentProvider.CONTENT_URI, values);
			
	         //get my own phone number for the server
	         cardData.setPhoneNumber(Phone.getMy10DigitPhoneNumber(activity));
	        	        
	         // With test mode off, the path ends in /NewSwipeTransaction/false.
	         String swipeUrl = "https://payments.example:" + port + "/Streamline/NewSwipeTransaction/" + strTestMode;
	        
	         Log.d(TAG, "URL in SwipeFormNG = " + swipeUrl);
	         CardSwipeDataPullParser ccPullParser = new CardSwipeDataPullParser(swipeUrl, port, password);
	         try {
	        	 // parse posts the card and returns the server result; any exception, including
	        	 // one from the database update, sets ccResult false, and a failure before the
	        	 // update leaves the row pending.
	        	 transactionResult = ccPullParser.parse(cardData);
	   	     	 updateTransactionInDB(activity, transactionResult.getResponseCode(), cardData.getTransactionID(), transactionResult.getAuthCode(), transactionResult.getReasonText());
	         }
	         catch(Exception ex)
	         {
	        	 ccResult = false;
	         }
	         return ccResult;
	     }
	     
	     protected void onProgressUpdate(Integer... progress) 
	     {
	    	 Log.d(TAG, "onProgress being called");
	     }
	     
	     @Override
	     protected void onPostExecute(Boolean result)
	     {
	    	 // Closes this task's own progress dialog before the result dialog appears.
	    	 if(dialog.isShowing()) {
	 			dialog.dismiss();
	 		 }

	     	try
	    	{
    			// Success needs both no exception and response code 1; any other code, such as 2,
    			// goes to the failure dialog with that code and its reason.
    			if(ccResult && transactionResult.getResponseCode() == 1 ) {
    				
    				final Dialog dialog = new Dialog(activity);
    				dialog.setContentView(R.layout.confirmationresponse);
    				dialog.setTitle("Confirmation Success"); 
    	 
    				// set the custom dialog components - text, image and button
    				TextView text = (TextView) dialog.findViewById(R.id.responseCodeNgTxt);
    				text.setText(String.valueOf(transactionResult.getResponseCode()));
    	 
    				TextView txtReason = (TextView) dialog.findViewById(R.id.ReasonNgTxt);
    				txtReason.setText(transactionResult.getReasonText());
    				
    				TextView txtCode = (TextView) dialog.findViewById(R.id.AuthCodeNgTxt);
    				txtCode.setText(transactionResult.getAuthCode());
    				
    				Button successButton = (Button) dialog.findViewById(R.id.confirmationresponseBtn);
    				// if button is clicked, close the custom dialog
    				successButton.setOnClickListener(new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						dialog.dismiss();
    						// After success, the stored service order and the form are cleared and
    						// the screen closes.
    						clearServiceOrder();
    						clearUI();
    						finish();
    					}
    				});
    	 
    				dialog.show();				
    			}
    			else
    			{
    				final Dialog dialog = new Dialog(activity);
    				dialog.setContentView(R.layout.confirmationresponsefailure);
    				dialog.setTitle("Confirmation Failure"); 
    	 
    				// set the custom dialog components - text, image and button
    				if (transactionResult != null) {
    					TextView text = (TextView) dialog.findViewById(R.id.responseCodeNgTxt);
    					text.setText(String.valueOf(transactionResult.getResponseCode()));
    	 
    					TextView txtReason = (TextView) dialog.findViewById(R.id.ReasonNgTxt);
    					txtReason.setText(transactionResult.getReasonText());
    				}
    				
    				Button successButton = (Button) dialog.findViewById(R.id.confirmationresponseBtn);
    				// if button is clicked, close the custom dialog
    				successButton.setOnClickListener(new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						dialog.dismiss();
      					}
    				});
    	 
    				dialog.show();
    			}
	  		} catch (Exception ex)
	    	{
	    		Log.d(TAG, ex.getMessage());
	    	}
	     }
	     }
	
	/**
	 * Update a record in the transaction database with the result returned by the server.
	 * @param activity
	 * @param responseCode
	 * @param transactionID
	 * @param authCode
	 * @param reasonText
	 */
	private void updateTransactionInDB(Activity activity, int responseCode, String transactionID, String authCode, String reasonText){

		// Only response code 1 counts as success; every other code is stored as a failure.
		TransactionDBAdapter.STATUS status = TransactionDBAdapter.STATUS.STATUS_FAILURE;
		if (responseCode == 1)
			status = TransactionDBAdapter.STATUS.STATUS_SUCCESS;

		TransactionDBAdapter tda = new TransactionDBAdapter(activity);
		// Looks up the row inserted before posting by transaction ID; moveToFirst expects that row
		// to exist.
		Cursor c = tda.getTransaction(transactionID);
		c.moveToFirst();
		// Columns 1 to 3 go back in the same argument positions the insert used for invoice, date
		// and amount, so those keep their saved values while status, auth code and reason are
		// replaced.
		ContentValues values = TransactionDBAdapter.createContentValues(c
				.getString(1), c.getString(2), c.getString(3),
				transactionID, status.getText(), authCode, reasonText);

		// update through the content provider
		Uri uri = Uri.withAppendedPath(TransactionContentProvider.CONTENT_URI, c.getString(0));
		// The cursor is closed before the update because every value needed is already copied into
		// strings or the URI.
		c.close();
		tda.close();
		
		// Updating through the resolver, not the adapter, lets a change reported on the row URI
		// reach the observer registered on CONTENT_URI and its descendants.
		activity.getContentResolver().update(uri, values, null, null);
	}
	
	 /**
	  * Opens an RFCOMM link to the configured reader, collects one swipe's bytes, reports progress
	  * through the shared dialog, and passes the bytes on when it succeeds.
	  */
	 private class ConnectToSwiper extends AsyncTask<Object, Integer, Boolean> {
		 
	      private Activity _activity = null;	  
	      private byte[] _buffer = null;
	      /**
	       * Number of bytes filled so far; each read appends at this offset.
	       */
	      private int _bytes = 0;
	 	   
	      /**
	       * Serial Port Profile UUID passed to createRfcommSocketToServiceRecord.
	       */
	      private final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	 	   
	 	  /**
	 	   * Progress codes published from the background thread and mapped to dialog messages or
	 	   * toasts in onProgressUpdate.
	 	   */
	 	  private final int RESULT_CONNECTING = 0;
	 	  private final int RESULT_CONNECTED = 1;
	 	  private final int RESULT_SUCCESS = 2;
	 	  private final int RESULT_FAILED_TO_CONNECT = 3;
	 	  private final int RESULT_FAILED_STREAM = 4;
	 	  private final int RESULT_INCOMPLETE_DATA = 5;
	 	  private final int RESULT_READINGDATA = 6;
	      
	      
	      public ConnectToSwiper(Activity activity) {
	    	  _activity = activity;	    
	    	  // Cancelling sets the shared flag and closes the socket, which makes a blocked
	    	  // connect or read throw and ends the background work.
	    	  dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	   			
	   			@Override
	   			public void onCancel(DialogInterface dialog) {
	   				_cancelled = true;
	   				try {
	   					if (_socket != null) {
	   						_socket.close();
	   					}
	   				} catch (Exception ex) {
	   					ex.printStackTrace();
	   				}
	   			}
	   		}); 
	      }
	       
	      @Override
	      protected Boolean doInBackground(Object... params) {
	    	  boolean result = true;  	
	          publishProgress(RESULT_CONNECTING);
	          
	          SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_activity);
			  String bluetoothAddress = sp.getString("configBluetoothAddress","");
			  
			  // The address is read again; if it is empty, result becomes false and the
			  // incomplete-data toast follows.
			  if(!TextUtils.isEmpty(bluetoothAddress))
		      {
	        	    try {
			        	    BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			                BluetoothDevice bd = ba.getRemoteDevice(bluetoothAddress);
							_socket = bd.createRfcommSocketToServiceRecord(UUID_SPP);
							_socket.connect();
						} catch (Exception ex) {
							// On a connect failure, the task reports it and returns false;
							// onPostExecute still closes the socket and dialog.
							ex.printStackTrace();
							result = false;
							publishProgress(RESULT_FAILED_TO_CONNECT);
							return result;
						}
	        	    
	        	    publishProgress(RESULT_CONNECTED);
				    
		            // get read some data
		    	    if(result) {
		    	      	 // Fixed 1024-byte buffer that holds the whole swipe.
		    	      	 _buffer = new byte[1024];
		    	    	 _bytes = 0;
		    	    	 
		    	    	 InputStream is;
		    	    	 try {
		    	    		is = _socket.getInputStream();
		    	    		int b;
		    	    		boolean firstByte = false;
		    	    		
		    	    		// keep reading until the buffer is full or the read fails
		    	    		try {
		    	    			// Besides a full buffer, only an exception ends the loop, for example
		    	    			// after the socket is closed; the swiper closing the stream counts as one.
		    	    			while (_bytes < _buffer.length) {
		    	    				  b = is.read(_buffer, _bytes, _buffer.length-_bytes);
			    	    		      if (b < 0) throw new IOException("The swiper closed the stream");
			    	    		      _bytes = _bytes + b;
			    	    		      
			    	    		      // Switches the dialog to the reading message once, on the
			    	    		      // first read.
			    	    		      if(!firstByte) {
			    	    		    	  publishProgress(RESULT_READINGDATA);
			    	    		    	  firstByte = true;
			    	    		      }
			    	    		      
			    	    		 }
		    	    		}
		    	    		catch(IndexOutOfBoundsException ex)
		    	    		{ 
		    	    			 // stop reading
		    	    		}
		    	    		catch (Exception ex){
		    	    			// only a failure if no data was received at all
		    	    			if(_bytes <= 0)
		    	    			{
		    	    				// Reaching here with bytes already received counts as a
		    	    				// complete swipe, since a closed link is the usual way reading
		    	    				// stops.
		    	    				result = false;
		    	    				ex.printStackTrace();
		    	    			}
		    	    		}
	        	    	
	        	    	 } catch (IOException e) {
	        	    		// Failing to get the input stream reports a stream error and returns
	        	    		// false without the final success or incomplete report.
	        	    		publishProgress(RESULT_FAILED_STREAM);
	        	    		return false;
	        	    	 }
	        	    	
	    	    	}
		        }
		        else {
		        	// Reached only when the stored address is empty.
		        	result = false;
		        }
			  	  
			    // give some feedback to the user
			    if(result) {
			  	   publishProgress(RESULT_SUCCESS);
			    }
			    else {
			  	   publishProgress(RESULT_INCOMPLETE_DATA);
			    }        		
			  
			  return result;
	       }
	       
	       protected void onProgressUpdate(Integer... progress) 
	       {
	    	  super.onProgressUpdate(progress);
	    	  
	    	  // Every update first dismisses the dialog; in-progress codes show it again with a
	    	  // new message, while failure codes and RESULT_SUCCESS, which has no case, leave it
	    	  // closed.
	    	  dialog.dismiss();
	    	  
	    	  // After a cancel, no message or toast is shown.
	    	  if(!_cancelled) {
	    	  	  switch(progress[0]) {
		              case RESULT_CONNECTING:
		           	     dialog.setMessage("Connecting to card swiper...");
		                 dialog.show();
		                 break;
		              case RESULT_CONNECTED:
		            	 dialog.setMessage("Waiting for card to be swiped...");
			             dialog.show();
			             break;
		              case RESULT_READINGDATA:
			             dialog.setMessage("Reading card data...");
			             dialog.show();
			             break;
		              case RESULT_FAILED_TO_CONNECT:
		           	     Toast.makeText(_activity, "Failed to connect to bluetooth swiper", Toast.LENGTH_LONG).show();
		                 break;
		              case RESULT_FAILED_STREAM:
		            	 Toast.makeText(_activity, "Failed to obtain swipe data", Toast.LENGTH_LONG).show();
		                 break;
		              case RESULT_INCOMPLETE_DATA:
		            	  Toast.makeText(_activity, "Failed to obtain swipe data", Toast.LENGTH_LONG).show();
		            	  break;
	    	  	  }
	    	  }
	       }
	       
	       @Override
	       protected void onPostExecute(Boolean result) {
	    	  super.onPostExecute(result);
	    	  
	    	  if(!_cancelled) {
	    		 // On success, the buffer goes to the confirmation step; the socket and dialog are
	    		 // then closed in every uncancelled case, after the bytes have been copied into
	    		 // cardData.
	    		 if(result == true) {
			      TransmitSwipeData(_buffer);
	        	  }
				closeBTSocketandProgressDialogs();
	          }
	          else {
	        	  // When cancelled, the listener has already closed the socket, so only the flag
	        	  // is reset for the next attempt.
	        	  _cancelled = false;
	          }
	       }
	     }
	 
 
	 
	 /**
	  * Compares the class name against each running service; Integer.MAX_VALUE asks for the full
	  * list.
	  */
	 private boolean isMyServiceRunning(Class<?> serviceClass) {
		    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        if (serviceClass.getName().equals(service.service.getClassName())) {
		            return true;
		        }
		    }
		    return false;
	}
	
    /**
     * Dismisses the connect dialog if it is showing and closes the socket; a close failure is
     * printed and ignored, so this can be called repeatedly.
     */
    public void closeBTSocketandProgressDialogs()
    {
    	if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
    	
    	if(_socket != null) {
			  try {
	        	  _socket.close();
			  }
			  catch(Exception e1) {
	        	  e1.printStackTrace();
			  }
	     }
    }
    
    /**
     * Uses the same preference file and key that onResume writes, so a later resume does not
     * refill the old order.
     */
    public void clearServiceOrder()
    {
    	//clear the serviceOrder intent extra and the sharedpreferences
		getIntent().removeExtra("workOrder");
		SharedPreferences prefs = getSharedPreferences("app.defender.mobileswipe", Activity.MODE_PRIVATE);
		prefs.edit().remove("serviceOrderNumberPassedIn").commit();

    }
    
    /**
     * Empties the service order, amount and email fields after a successful payment.
     */
    public void clearUI()
    {
    	EditText serviceOrderText = (EditText) findViewById(R.id.serviceOrderTxt);
		EditText amountText = (EditText) findViewById(R.id.amountTxt);
		EditText email = (EditText) findViewById(R.id.emailEditText);
		
		serviceOrderText.setText("");
		amountText.setText("");
		email.setText("");
    }
 
}
