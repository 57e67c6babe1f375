/*
 * Shows a read-only summary of a card transaction and, on OK, sends it in the background. A caller
 * constructs the dialog and then calls buildLayout with either manual-entry data (CreditCardAuth)
 * or swipe data (CardSwipeData). Whichever is set decides the path, since a null _csd means manual
 * entry. OK shows a progress dialog, clears the entry form's text fields and starts an AsyncTask.
 * That task starts LocalService, waits for its instance, inserts a pending row through the content
 * provider and then calls submitTransaction.
 */
package app.defender.mobileswipe;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.defender.mobileapp.Config;
import app.defender.mobileapp.ConfigSyntax;
import app.defender.mobileapp.controls.CustomControl;
import app.defender.mobileswipe.controls.ConfirmationItem;
import app.defender.mobileswipe.db.TransactionContentProvider;
import app.defender.mobileswipe.db.TransactionDBAdapter;
import app.defender.mobileswipe.formdata.HtmlFormData;
import app.defender.mobileswipe.forms.SwipeForm;
import app.defender.mobileswipe.serialization.data.CardSwipeData;
import app.defender.mobileswipe.serialization.data.CreditCardAuth;
import app.defender.mobileswipe.service.LocalService;

public class ConfirmationDialog extends Dialog {
	private Activity _activity;
	private CreditCardAuth _cca = null;
	/**
	 * buildLayout sets one of _cca and _csd; the OK handler treats a null _csd as manual entry.
	 */
	private CardSwipeData _csd = null;
	private HtmlFormData htmlFormData;
	
	public ConfirmationDialog(Context context) {
		super(context);
		setContentView(R.layout.confirmationdialog);
		setTitle("Confirmation");
	}
	
	public ConfirmationDialog(Context context,HtmlFormData htmlFormData) {
		super(context);
		setContentView(R.layout.confirmationdialog);
		setTitle("Confirmation");
		this.setHtmlFormData(htmlFormData);
	}

	public HtmlFormData getHtmlFormData() {
		return htmlFormData;
	}

	public void setHtmlFormData(HtmlFormData htmlFormData) {
		this.htmlFormData = htmlFormData;
	}

	/**
	 * Every call appends rows to the dialog's tables again.
	 */
	public void buildLayout(Activity a, CreditCardAuth cca) {
		_cca = cca;
		_activity = a;
		buildDialogLayout();
	}

	public void buildLayout(Activity a, CardSwipeData csd) {
		_csd = csd;
		_activity = a;
		buildDialogLayout();
	}
	
	public void buildDialogLayout() {
		TableLayout tl = (TableLayout) findViewById(R.id.confirmationTable);

		// Rows come from the confirmation controls in the form config, each cast to
		// ConfirmationItem, and only those whose condition evaluates true are shown.
		for (CustomControl control : SwipeForm.getConfig(_activity).getConfirmationFormData().getControls()) {
			if (ConfigSyntax.ConditionIsTrue(((ConfirmationItem) control).getCondition())) {
				TableRow tr = new TableRow(getContext());

				TextView tv = new TextView(getContext());
				tv.setText(control.getLabel());
				tr.addView(tv);

				EditText et = new EditText(getContext());

				String ctrlValue = control.getValue();
				String value = null;
				// NameOnCard is read from swipe data only, so on the manual path value stays null;
				// any other control value is used as the key for getRefValue.
				if (!ctrlValue.equals("NameOnCard")) {
					value = ((ConfirmationItem) control).getRefValue(ctrlValue);
				} else {
					if (_csd != null) {
						value = _csd.getNameOnCard();
					}
				}

				et.setText(value);
				et.setEnabled(false);
				tr.addView(et);
				tl.addView(tr);
			}
		}
		
		// An Amount row appears only when HTML form data supplied an amount string.
		if(htmlFormData != null && htmlFormData.getHtmlAmountString() != null){
			TableRow tr = new TableRow(getContext());

			TextView tv = new TextView(getContext());
			tv.setText("Amount");
			tr.addView(tv);
			
			EditText et = new EditText(getContext());
			et.setText(htmlFormData.getHtmlAmountString());
			et.setEnabled(false);
			tr.addView(et);
			 tl.addView(tr); 	
		}

		TableRow row = new TableRow(getContext());
		TextView tv = new TextView(getContext());
		tv.setText("Are you sure?");
		row.addView(tv);
		tl.addView(row);

		row = new TableRow(getContext());
		Button btnOK = new Button(getContext());
		btnOK.setText("  OK  ");
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The progress dialog is cancelable and kept in SwipeForm's static ProgressDlg
				// field.
				SwipeForm.ProgressDlg = ProgressDialog.show(_activity, "", "Transmitting data...", true, true);

				LinearLayout layout;
				
				// The task and the form to clear both follow the data type: a null _csd selects
				// manual entry.
				if (_csd == null) {
					new TransmitManualData().execute(_activity, _cca);
					layout = (LinearLayout)_activity.findViewById(R.id.ManualEntryLayout);
				} else {
					new TransmitSwipeData().execute(_activity, _csd);
					layout = (LinearLayout)_activity.findViewById(R.id.SwipeFormLayout);
				}
				
				// Each child is expected to be a TableLayout whose first row holds an EditText in
				// its second cell; any other shape throws and the empty catch skips it. The tasks
				// hold their own data objects, so clearing the fields here doesn't change what is
				// sent.
				int childCount = layout.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View control;
					try {
					control = ((TableRow) ((TableLayout) layout.getChildAt(i)).getChildAt(0)).getChildAt(1);
						if (control.getClass().equals(EditText.class)) {
							((EditText)control).setText("");
						}
					} catch (Exception e) {}
				}
			}
		});
		row.addView(btnOK);

		Button btnCancel = new Button(getContext());
		btnCancel.setText("Cancel");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		row.addView(btnCancel);

		TableLayout buttonTable = (TableLayout) findViewById(R.id.confirmationButtonTable);
		buttonTable.addView(row);
	}

	/**
	 * Expects params of activity then CardSwipeData, in that order, as passed from the OK handler.
	 */
	private class TransmitSwipeData extends AsyncTask<Object, Void, Void> {
		private Activity _activity = null;
		private CardSwipeData _csd;

		@Override
		protected Void doInBackground(Object... params) {
			_activity = (Activity) params[0];
			_csd = (CardSwipeData) params[1];

			// Start background service if it's not already running
			ComponentName name = _activity.startService(new Intent(_activity, LocalService.class));
			// startService returns null when the service can't be found; otherwise the task
			// continues.
			if (name == null) {
				// A toast needs the UI thread, not this background one
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(_activity, "Failed to initialize service", Toast.LENGTH_LONG).show();
					}
				});
			} else {
				// Spins without sleeping until the service has published its instance.
				while (LocalService.getInstance() == null) {
					// Wait until the service instance is available
				}

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
				// Port and password come from preferences, falling back to 443 and a built-in
				// default; testMode becomes the string true or false.
				String port = prefs.getString("configPort", String.valueOf(Config.PORT));
				String password = prefs.getString("configPassword", "CONFIG_PASSWORD_PLACEHOLDER");
				boolean testMode = prefs.getBoolean("testMode", false);
				String testmode = Boolean.toString(testMode);

				String now = MobileSwipe.getCurrentDateTime();
				ContentResolver cr = _activity.getContentResolver();
				// The pending row is inserted before submitTransaction is called.
				ContentValues values = TransactionDBAdapter.createContentValues(
						_csd.getInvoiceNumber(),
						now,
						_csd.getAmount(),
						_csd.getTransactionID(),
						TransactionDBAdapter.STATUS.STATUS_PENDING.getText(),
						TransactionDBAdapter.STATUS_PENDING_FOR_DB,
						TransactionDBAdapter.REASON_TEXT_PENDING);
				cr.insert(TransactionContentProvider.CONTENT_URI, values);
				LocalService.getInstance().submitTransaction(_activity, port, password, testmode, _csd);
			}

			return null;
		}
	}

	/**
	 * Same sequence as TransmitSwipeData for manual-entry data, except that port and password are
	 * fixed rather than read from preferences.
	 */
	private class TransmitManualData extends AsyncTask<Object, Void, Void> {
		private Activity _activity = null;
		private CreditCardAuth _cca;

		@Override
		protected Void doInBackground(Object... params) {
			_activity = (Activity) params[0];
			_cca = (CreditCardAuth) params[1];

			// Start background service if it's not already running
			ComponentName name = _activity.startService(new Intent(_activity, LocalService.class));
			if (name == null) {
				// A toast needs the UI thread, not this background one
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(_activity, "Failed to initialize service", Toast.LENGTH_LONG).show();
					}
				});
			} else {
				while (LocalService.getInstance() == null) {
					// Wait until the service instance is available
				}

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
				String port = String.valueOf(Config.PORT);
				String password = "CONFIG_PASSWORD_PLACEHOLDER";
				boolean testMode = prefs.getBoolean("testMode", false);
				String testmode = Boolean.toString(testMode);

				String now = MobileSwipe.getCurrentDateTime();
				ContentResolver cr = _activity.getContentResolver();
				ContentValues values = TransactionDBAdapter.createContentValues(
						_cca.getInvoiceNumber(),
						now,
						_cca.getAmount(),
						_cca.getTransactionID(),
						TransactionDBAdapter.STATUS.STATUS_PENDING.getText(),
						TransactionDBAdapter.STATUS_PENDING_FOR_DB,
						TransactionDBAdapter.REASON_TEXT_PENDING);
				cr.insert(TransactionContentProvider.CONTENT_URI, values);
				LocalService.getInstance().submitTransaction(_activity, port, password, testmode, _cca);
			}

			return null;
		}
	}
}
