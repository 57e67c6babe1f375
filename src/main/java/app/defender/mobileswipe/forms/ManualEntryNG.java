/*
 * Runs a screen for keying in a card payment by hand, checks the entries, asks the user to
 * confirm, then sends the payment on a background task and records it in the transaction table.
 * manualTransmitBtnAction copies the form into a ManualCreditCard, and validate returns the
 * collected error text while also setting the expiration date on that card. With no errors, a
 * CreditCardAuth is built and a confirmation dialog is shown; Confirm opens a progress dialog and
 * starts TransmitManualData. That task starts LocalService, inserts a pending row, sends the
 * payment through ManualDataPullParser, updates the row by transaction ID, and then shows a
 * success or failure dialog. The fields progress, cca, transactionResult and ccResult are shared
 * between the UI thread and that task, and changeBackground recolours the form on every resume
 * according to the testMode preference.
 */
package app.defender.mobileswipe.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.defender.mobileapp.Config;
import app.defender.mobileapp.MainActivity;
import app.defender.mobileapp.Phone;
import app.defender.mobileswipe.MobileSwipe;
import app.defender.mobileswipe.Preferences;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.db.TransactionContentProvider;
import app.defender.mobileswipe.db.TransactionDBAdapter;
import app.defender.mobileswipe.parsers.ManualDataPullParser;
import app.defender.mobileswipe.pojo.ManualCreditCard;
import app.defender.mobileswipe.serialization.data.CreditCardAuth;
import app.defender.mobileswipe.serialization.data.TransactionResult;
import app.defender.mobileswipe.service.LocalService;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class ManualEntryNG extends MainActivity {
	private static final String TAG = "ManualEntryNG";

	private DatePicker dpResult;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Created in the Confirm handler before the task starts; doInBackground cancels it and
	 * onPostExecute dismisses it if it is still showing.
	 */
	ProgressDialog progress;
	/**
	 * Written by the background task and read in onPostExecute; it stays null when the
	 * transmission throws before parse returns.
	 */
	TransactionResult transactionResult;
	/**
	 * Taken from the clicked view's context; it inflates the confirmation dialog and is handed to
	 * the task as its first parameter.
	 */
	Activity _activity;
	static final int DATE_DIALOG_ID = 999;
	/**
	 * Reset to true at the start of each transmission and set to false if the parse or the
	 * database update throws.
	 */
	private boolean ccResult;
	/**
	 * Built only after validation passes; the task receives it as a parameter and also reads this
	 * field directly for the parse and the update.
	 */
	CreditCardAuth cca;

	Spinner monthSpinner;
	Spinner yearSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manualentryng);

		Log.d(TAG, "On Create called");
		// The service order handed on by SwipeFormNG prefills the form; without one, a number
		// saved under this key is used, which clearServiceOrder removes once a transaction is
		// started.
		SharedPreferences prefs = getSharedPreferences(
				"app.defender.mobileswipe", MODE_PRIVATE);
		String serviceOrderTxt = getIntent().getStringExtra("com.defender.mobileswipe.serviceOrderNumber");
		if (serviceOrderTxt == null) {
			serviceOrderTxt = prefs.getString("serviceOrderNumberPassedIn", null);
		}
		// With neither an extra nor a saved number, the field keeps whatever the layout gives it.
		if (serviceOrderTxt != null) {
			EditText soText = (EditText) findViewById(R.id.manualServiceOrderTxt);
			soText.setText(serviceOrderTxt);
		}

		monthSpinner = (Spinner) this.findViewById(R.id.manualExpMonth);
		ArrayAdapter<CharSequence> monthArray = ArrayAdapter
				.createFromResource(this, R.array.month_array,
						R.layout.spinner_layout);
		monthArray.setDropDownViewResource(R.layout.spinner_layout);
		monthSpinner.setAdapter(monthArray);

		yearSpinner = (Spinner) this.findViewById(R.id.manualEntryYear);
		// Index 0 holds the "Year" label, which validate treats as no year chosen.
		String[] years = getNextTenYears();
		ArrayAdapter<String> yearsArray = new ArrayAdapter<String>(this,
				R.layout.spinner_layout, years);
		yearSpinner.setAdapter(yearsArray);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		changeBackground();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Has the public void (View) signature that a layout onClick attribute needs. Errors are shown
	 * in a dialog that cannot be cancelled; otherwise the saved service order is cleared before
	 * the confirmation is shown, so a later Cancel still loses the saved number.
	 */
	public void manualTransmitBtnAction(View v) {
		_activity = (Activity) v.getContext();
		System.out.println("manualTransmit Button clicked");

		
		EditText amountTxt = (EditText) findViewById(R.id.manualAmountTxt);
		EditText cardNumberTxt = (EditText) findViewById(R.id.manualCardNumberTxt);
		EditText serviceOrderTxt = (EditText) findViewById(R.id.manualServiceOrderTxt);
		EditText cvv = (EditText) findViewById(R.id.manualCvvTxt);
		EditText zip = (EditText) findViewById(R.id.manualZipText);
		EditText address = (EditText) findViewById(R.id.ManualAddressTxt);
		EditText email = (EditText) findViewById(R.id.ManualEmalAddressTxt);
		ManualCreditCard mcc = new ManualCreditCard();

		mcc.setAmount(amountTxt.getText().toString());
		mcc.setCardNumber(cardNumberTxt.getText().toString());
		mcc.setServiceOrderNumberString(serviceOrderTxt.getText().toString());
		mcc.setCvv(cvv.getText().toString());
		mcc.setZip(zip.getText().toString());
		mcc.setAddress(address.getText().toString());
		mcc.setEmail(email.getText().toString());
		Log.d(TAG, mcc.getAmount() + " " + mcc.getServiceOrderNumber());
		Log.d(TAG, mcc.getZip() + " " + mcc.getAddress()
				+ " " + mcc.getEmail());

		// The first entry of each spinner is its label, "Month" or "Year", which validate rejects
		// as an empty expiration date.
		mcc.setExpMonth(monthSpinner.getSelectedItem().toString());
		mcc.setExpYear(yearSpinner.getSelectedItem().toString());
		Log.d(TAG, mcc.getExpMonth());
		Log.d(TAG, mcc.getExpYear());
		// validate must run before the CreditCardAuth is built, because it is what sets the
		// expiration date that getExpirationDate returns.
		String errorMsg = validate(mcc);

		// validate returns "" when everything passes, and every error message is longer than one
		// character, so any length above 1 means at least one error.
		if (errorMsg.length() > 1) {
			AlertDialog.Builder bldr = new AlertDialog.Builder(this);
			bldr.setCancelable(false);
			bldr.setPositiveButton("OK", null);
			bldr.setTitle("Validation Errors Found");
			bldr.setMessage(errorMsg);
			AlertDialog dlg = bldr.create();
			dlg.show();
		} else {
			clearServiceOrder();
			cca = new CreditCardAuth(mcc.getAmount(),
					mcc.getServiceOrderNumber(), mcc.getEmail(),
					mcc.getCardNumber(), mcc.getExpirationDate(),
					mcc.getCvv(), mcc.getZip(), mcc.getAddress(), 
					Phone.getMy10DigitPhoneNumber(this));
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = _activity.getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.manualconfirmationdialog,
					null);
			TextView soNumber = (TextView) dialogView.findViewById(R.id.manualSoNumber);
			TextView confAmt = (TextView) dialogView.findViewById(R.id.manualConfAmount);
			soNumber.setText(mcc.getServiceOrderNumber());
			builder.setTitle("Confirmation");
			confAmt.setText(mcc.getAmount());
			builder.setView(dialogView)
					.setPositiveButton("Confirm",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Indeterminate and not cancelable, so the user cannot dismiss
									// it while the task runs.
									progress = ProgressDialog.show(
											_activity,
											"Processing Credit Card",
											"Please wait...", true);
									// The parameter order matters: doInBackground casts params[0]
									// to Activity and params[1] to CreditCardAuth.
									new TransmitManualData().execute(_activity,
											cca);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.manualformmenu, menu);
		return true;
	}

	/**
	 * Returns true for handled items except changeToSwipe, which returns false. History is started
	 * for a result with SwipeFormNG.HISTORY as the request code, and the superclass result is
	 * returned for it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent i;
		switch (item.getItemId()) {
		case R.id.appSettings:
			i = new Intent(this, Preferences.class);
			startActivity(i);
			result = true;
			break;
		case R.id.history:
			i = new Intent(this, History.class);
			startActivityForResult(i, SwipeFormNG.HISTORY);
			result = super.onOptionsItemSelected(item);
			break;
		case R.id.changeToCheck:
			i = new Intent(this, CheckForm.class);
			startActivity(i);
			result = true;
			break;
		case R.id.changeToSwipe:
			// Result code -2 differs from RESULT_OK (-1) used by exitApp, so the activity that
			// launched this one can tell switching to swipe apart from exiting.
			setResult(-2);
			finish();
			result = false;
			break;
		case R.id.exitApp:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;

	}

	/**
	 * Works in two passes. The first collects a message for each empty field or unchosen spinner.
	 * The second runs only when the first found nothing, and checks formats and builds the
	 * expiration date. For example, an empty amount reports only "An amount must be entered", even
	 * if the card number is too short.
	 */
	public String validate(ManualCreditCard mcc) {
		String msg = "";

		// verifying that none of the fields are empty
		if (mcc.getServiceOrderNumber().equals("")) {
			// The first message is assigned and the rest are appended, so each check can add its
			// own line.
			msg = "A service order must be entered \n";
		}
		if (mcc.getAmount().equals("")) {
			msg += "An amount must be entered \n";
		}
		if (mcc.getCardNumber().equals("")) {
			msg += "A card number must be entered \n";
		}
		if (mcc.getCvv().equals("")) {
			msg += "A CVV must be entered \n";
		}
		if (mcc.getZip().equals("")) {
			msg += "A zipcode must be entered \n";
		}
		if (mcc.getAddress().equals("")) {
			msg += "An address must be entered \n";
		}
		if (mcc.getExpMonth().equals("Month") || mcc.getExpYear().equals("Year")) {
			msg += "An expiration date must be entered";
		}
		
		// none of the fields are empty
		if (msg.length() <= 1) {
			// verify that amount is a valid currency amount
			try {
				// Only parsing matters here: "12.50" passes, while "$12.50" or "1,250" throws and
				// adds the currency message; the formatted result is discarded.
				Double amt = new Double(mcc.getAmount());
				NumberFormat formatter = NumberFormat
						.getCurrencyInstance(Locale.getDefault());
				formatter.format(amt);
			} catch (Exception e) {
				msg += mcc.getAmount().replace(':', ' ').trim() + " is not a valid currency. Please make sure that the '$' and ',' do not exist in the value. \n"; 
			}
			System.out.println(mcc.getCardNumber().length());
			// Only the character count is tested, so 15 or 16 characters pass this check.
			if (mcc.getCardNumber().length() < 15
					|| mcc.getCardNumber().length() > 16) {
				msg += mcc.getCardNumber() + " is not a valid card number.  It should be all digits (0-9) and 15 or 16 digits long. \n";
			}
			// For example, a month label with the digits 03 and the year "2031" give expMonth "03"
			// and expYear 31, so the expiration date becomes "0331".
			String expMonth = getMonthForSpinner(mcc.getExpMonth());
			int expYear = getYearForSpinner(mcc.getExpYear());
			
			// getYearForSpinner returns 0 after a parse failure; the "Year" label itself cannot
			// reach this point, because the first pass already reported it.
			if (expMonth.equals("0") || expYear == 0) {
				msg += "There was an error setting the expiration date.  This should not happen, please contact support. \n";
			} else {
				mcc.setExpirationDate(expMonth + expYear);
			}
			
			// Checks lengths only: any three characters satisfy the CVV rule and any five satisfy
			// the zipcode rule.
			if (mcc.getCvv().length() < 3) {
				msg += "The CVV needs to be at least 3 characters \n";
			}
			if (mcc.getZip().length() < 5) {
				msg += "The zipcode must be at least 5 digits \n";
			}
		}
		return msg;
	}

	/**
	 * Runs from onResume, so a testMode change made in the Preferences screen takes effect when
	 * the user comes back. The preference defaults to false, which gives the black background with
	 * red labels (white for email) and white field text.
	 */
	protected void changeBackground() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean testMode = prefs.getBoolean("testMode", false);
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.ManualEntryTopLayout);
		TextView serviceLbl = (TextView) findViewById(R.id.manualServiceOrderLbl);
		TextView amountLbl = (TextView) findViewById(R.id.manualAmountLbl);
		TextView cardNumberLbl = (TextView) findViewById(R.id.manualCardNumberLbl);
		TextView expDate = (TextView) findViewById(R.id.manualExpDateLbl);
		TextView cvvLbl = (TextView) findViewById(R.id.manualCvvLbl);
		TextView zipLbl = (TextView) findViewById(R.id.manualZipLbl);
		TextView addressLbl = (TextView) findViewById(R.id.ManualAddressLbl);
		TextView emailLbl = (TextView) findViewById(R.id.ManualEmailAddressLbl);

		EditText serviceTxt = (EditText) findViewById(R.id.manualServiceOrderTxt);
		EditText amountTxt = (EditText) findViewById(R.id.manualAmountTxt);
		EditText cardNumberTxt = (EditText) findViewById(R.id.manualCardNumberTxt);
		EditText cvvTxt = (EditText) findViewById(R.id.manualCvvTxt);
		EditText zipTxt = (EditText) findViewById(R.id.manualZipText);
		EditText addressTxt = (EditText) findViewById(R.id.ManualAddressTxt);
		EditText emailTxt = (EditText) findViewById(R.id.ManualEmalAddressTxt);
		if (testMode) {
			topLayout.setBackgroundResource(R.drawable.testmode);
			serviceLbl.setTextColor(Color.BLACK);
			amountLbl.setTextColor(Color.BLACK);
			cardNumberLbl.setTextColor(Color.BLACK);
			expDate.setTextColor(Color.BLACK);
			cvvLbl.setTextColor(Color.BLACK);
			zipLbl.setTextColor(Color.BLACK);
			addressLbl.setTextColor(Color.BLACK);
			emailLbl.setTextColor(Color.BLACK);
			serviceTxt.setBackgroundColor(Color.GRAY);
			amountTxt.setBackgroundColor(Color.GRAY);
			cardNumberTxt.setBackgroundColor(Color.GRAY);
			zipTxt.setBackgroundColor(Color.GRAY);
			cvvTxt.setBackgroundColor(Color.GRAY);
			addressTxt.setBackgroundColor(Color.GRAY);
			emailTxt.setBackgroundColor(Color.GRAY);
			monthSpinner.setBackgroundColor(Color.GRAY);
			yearSpinner.setBackgroundColor(Color.GRAY);
		} else {
			topLayout.setBackgroundColor(Color.BLACK);
			serviceLbl.setTextColor(Color.RED);
			amountLbl.setTextColor(Color.RED);
			cardNumberLbl.setTextColor(Color.RED);
			expDate.setTextColor(Color.RED);
			cvvLbl.setTextColor(Color.RED);
			zipLbl.setTextColor(Color.RED);
			addressLbl.setTextColor(Color.RED);
			emailLbl.setTextColor(Color.WHITE);
			serviceTxt.setTextColor(Color.WHITE);
			amountTxt.setTextColor(Color.WHITE);
			cardNumberTxt.setTextColor(Color.WHITE);
			cvvTxt.setTextColor(Color.WHITE);
			zipTxt.setTextColor(Color.WHITE);
			addressTxt.setTextColor(Color.WHITE);
			emailTxt.setTextColor(Color.WHITE);
			monthSpinner.setBackgroundColor(Color.TRANSPARENT);
			yearSpinner.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Takes the activity and CreditCardAuth as Object parameters and returns ccResult, or null
	 * when the service fails to start. Its own _activity and _cca fields hide the outer class's
	 * fields of the same names.
	 */
	private class TransmitManualData extends
			AsyncTask<Object, Void, Boolean> {
		private Activity _activity = null;
		private CreditCardAuth _cca = null;

		protected Boolean doInBackground(Object... params) {
			_activity = (Activity) params[0];
			_cca = (CreditCardAuth) params[1];
			ccResult = true;
			// A result of an earlier transmission must not show as this one's
			transactionResult = null;
			ComponentName cn = _activity.startService(new Intent(_activity,
					LocalService.class));
			// startService returns null when the service cannot be found, so the toast is posted
			// to the UI thread and the pending insert and transmission are skipped.
			if (cn == null) {
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(_activity, "Failed to initialize service",
								Toast.LENGTH_LONG).show();
					}
				});
				return null;
			} else {
				// startService only schedules the start, so this polls the service's static
				// instance until the service has been created.
				while (LocalService.getInstance() == null)
					; // Wait until it's started
			}

			// Port number and certificate password
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(_activity);
			// The same port goes into the URL and to the parser.
			String port = String.valueOf(Config.PORT);
			String certPassword = "CERT_PASSWORD_PLACEHOLDER";
			// get the testMode flag
			Boolean testModeBool = settings.getBoolean("testMode", false);
			// Becomes "true" or "false" and is appended as the last path segment of the request
			// URL.
			String testMode = Boolean.toString(testModeBool);

			// need to update the DB with Pending Transaction

			String dateTime = MobileSwipe.getCurrentDateTime();

			// insert the record as pending
			ContentResolver cr = _activity.getContentResolver();
			// The pending row is written before anything is sent and is keyed by the transaction
			// ID, which updateTransactionInDB later uses to find it; if the transmission throws,
			// the row stays pending.
			ContentValues values = TransactionDBAdapter.createContentValues(
					_cca.getInvoiceNumber(), dateTime, _cca.getAmount(),
					_cca.getTransactionID(),
					TransactionDBAdapter.STATUS.STATUS_PENDING.getText(),
					TransactionDBAdapter.STATUS_PENDING_FOR_DB, TransactionDBAdapter.REASON_TEXT_PENDING);
			cr.insert(TransactionContentProvider.CONTENT_URI, values);

			// set up the URL
			String downloadURL = "https://streamline.api.example:" + port
					+ "/Streamline/NewManualTransaction/" + testMode;

			ManualDataPullParser manualPullParser = new ManualDataPullParser(
					downloadURL, port, certPassword);
			try {
				// A response code of 1 marks the row as a success, and any other code marks it as
				// a failure.
				transactionResult = manualPullParser.parse(cca);
				updateTransactionInDB(_activity,
						transactionResult.getResponseCode(),
						cca.getTransactionID(), transactionResult.getAuthCode(),
						transactionResult.getReasonText());
			} catch (Exception e) {
				Log.d(TAG, "Transmission failed: " + e);
				ccResult = false;
			}
			progress.cancel();
			return ccResult;
		}

		@Override
		protected
		void onPostExecute(Boolean response) {
			super.onPostExecute(response);
			
			// doInBackground normally has already cancelled the dialog, so it is dismissed only if
			// it is still showing.
			if (progress.isShowing()) {
				progress.dismiss();
			}
			try {

				// Uses the same rule as updateTransactionInDB: success needs the call to have
				// completed and the response code to be 1.
				if (ccResult == true
						&& transactionResult.getResponseCode() == 1) {
					final Dialog dialog = new Dialog(_activity);
					dialog.setContentView(R.layout.confirmationresponse);
					dialog.setTitle("Confirmation Success");
					TextView responseCode = (TextView) dialog
							.findViewById(R.id.responseCodeNgTxt);
					responseCode.setText(String.valueOf(transactionResult
							.getResponseCode()));
					TextView reasonText = (TextView) dialog
							.findViewById(R.id.ReasonNgTxt);
					reasonText.setText(transactionResult.getReasonText());
					TextView authCodeText = (TextView) dialog
							.findViewById(R.id.AuthCodeNgTxt);
					authCodeText.setText(transactionResult.getAuthCode());
					Button closeButton = (Button) dialog
							.findViewById(R.id.confirmationresponseBtn);
					closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// clear the ServiceOrder Number
							clearServiceOrder();
							clearUIFields();
							finish();
						}

					});
					dialog.show();
				} else {
					final Dialog dialog = new Dialog(_activity);
					dialog.setContentView(R.layout.confirmationresponsefailure);
					dialog.setTitle("Confirmation Failure");
					// A transmission that failed before the reply has no code or reason to show
					if (transactionResult != null) {
						TextView responseCode = (TextView) dialog
								.findViewById(R.id.responseCodeNgTxt);
						responseCode.setText(String.valueOf(transactionResult
								.getResponseCode()));
						TextView reasonText = (TextView) dialog
								.findViewById(R.id.ReasonNgTxt);
						reasonText.setText(transactionResult.getReasonText());
					}
					Button closeButton = (Button) dialog
							.findViewById(R.id.confirmationresponseBtn);
					closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}

					});
					dialog.show();

				}
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Returns ten entries: the label "Year" and then nine consecutive years starting at the
	 * current one, so for a current year Y the entries run from Y to Y+8. mYear is left holding
	 * the last year listed.
	 */
	private String[] getNextTenYears() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		String[] results = new String[10];
		results[0] = "Year";
		results[1] = String.valueOf(mYear);

		for (int i = 2; i < 10; i++) {
			mYear++;
			results[i] = String.valueOf(mYear);
		}
		return results;
	}

	/**
	 * Removes the saved number that onCreate falls back to; commit writes it synchronously, before
	 * the transaction is started.
	 */
	public void clearServiceOrder() {
		// clear the ServiceOrder Number
		getIntent().removeExtra("workOrder");
		SharedPreferences sharedPrefs = getSharedPreferences(
				"app.defender.mobileswipe", MODE_PRIVATE);
		sharedPrefs.edit().remove("serviceOrderNumberPassedIn").commit();
	}

	/**
	 * Strips every non-digit character; a label with no digits gives "".
	 */
	private String getMonthForSpinner(String month) {
		// keep only the digits of the selected month label
		return month.replaceAll("[^\\d]", "");
	}

	/**
	 * Keeps the last two digits of a four-digit year, so a year ending in 31 gives 31. "Year" or
	 * any other text that does not parse shows a toast and returns 0.
	 */
	private int getYearForSpinner(String yearStr) {
		int year = 0;

		try {
			year = Integer.parseInt(yearStr);
			// Round-tripping through an int drops a leading zero, so a year ending in 07 becomes
			// 7.
			year = Integer.parseInt(String.valueOf(year).substring(2));
		} catch (NumberFormatException ex) {
			Toast toastError = Toast.makeText(getApplicationContext(),
					"Error converting date to integer in Year",
					Toast.LENGTH_LONG);
			toastError.show();
		}
		return year;
	}

	private void clearUIFields() {
		// Clear the UI Fields
		EditText amountTxt = (EditText) findViewById(R.id.manualAmountTxt);
		EditText cardNumberTxt = (EditText) findViewById(R.id.manualCardNumberTxt);
		EditText serviceOrderTxt = (EditText) findViewById(R.id.manualServiceOrderTxt);
		EditText cvv = (EditText) findViewById(R.id.manualCvvTxt);
		EditText zip = (EditText) findViewById(R.id.manualZipText);
		EditText address = (EditText) findViewById(R.id.ManualAddressTxt);
		EditText email = (EditText) findViewById(R.id.ManualEmalAddressTxt);
		amountTxt.setText("");
		cardNumberTxt.setText("");
		serviceOrderTxt.setText("");
		cvv.setText("");
		zip.setText("");
		address.setText("");
		email.setText("");
		// Resetting both spinners to their labels means the next entry fails validation until a
		// month and a year are chosen.
		monthSpinner.setSelection(0);
		yearSpinner.setSelection(0);
	}

	/**
	 * The row's status becomes failure unless responseCode is 1. The row is looked up by
	 * referenceID, and columns 1 to 3 are passed in the positions that the pending insert used for
	 * invoice number, date-time and amount. Column 0 is appended to the content URI to address the
	 * row. If no row is found, moveToFirst fails, getString throws, and the caller's catch sets
	 * ccResult to false.
	 */
	private void updateTransactionInDB(Activity activity, int responseCode,
			String referenceID, String authCodeString, String reasonText) {
		TransactionDBAdapter.STATUS status = TransactionDBAdapter.STATUS.STATUS_FAILURE;
		if (responseCode == 1) {
			status = TransactionDBAdapter.STATUS.STATUS_SUCCESS;
		}

		// update the status to in the db
		TransactionDBAdapter txnDB = new TransactionDBAdapter(activity);
		Cursor c = txnDB.getTransaction(referenceID);
		c.moveToFirst();
		ContentValues cv = TransactionDBAdapter.createContentValues(c
				.getString(1), c.getString(2), c.getString(3), referenceID,
				status.getText(), authCodeString, reasonText);
		Uri recordUri = Uri.withAppendedPath(
				TransactionContentProvider.CONTENT_URI, c.getString(0));
		// The cursor and adapter are closed before the update is sent through the content
		// resolver.
		c.close();
		txnDB.close();
		getContentResolver().update(recordUri, cv, null, null);
	}
}
