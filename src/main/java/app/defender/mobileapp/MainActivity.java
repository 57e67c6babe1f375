/*
 * Holds background work and UI helpers for an activity. CheckForConfigUpdate asks the server for a
 * newer config on a worker thread, writes it encrypted under the given base directory and sets
 * configUpdated in default shared preferences. Each Runnable class captures one view or adapter
 * and one value when built, and applies that single change in run(). Background code can therefore
 * post the change to the UI thread, where Android requires views to be touched.
 */
package app.defender.mobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.defender.mobileapp.serialization.BaseConfig;

public class MainActivity extends Activity {
	public class LicenseCheck extends AsyncTask<Object, Void, Void>{
		@Override
		protected Void doInBackground(Object... params){
			Activity c = (Activity)params[0];
			byte[] encryptedRegistrationData = (byte[])params[1];
			String baseDir = (String)params[2];
			return null;
		}
	}

	/**
	 * Expects seven params in this order: context, port as a decimal string, key, app ID, app
	 * version, base directory and encryption seed. A param of the wrong type fails its cast with
	 * ClassCastException.
	 */
	public class CheckForConfigUpdate extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			Context context = (Context) params[0];
			String pport = (String) params[1];
			String pkey = (String) params[2];
			String appID = (String) params[3];
			String appVersion = (String) params[4];
			String baseDir = (String) params[5];
			String ENCSEED = (String) params[6];
			// A port string that is not a whole number throws NumberFormatException here, before
			// any request is made.
			int port = Integer.parseInt(pport);

			String newConfig = Config.getUpdate(context, appID, appVersion, port, pkey);

			// Both checks must pass before anything is written, so an empty or unparsable reply
			// leaves the stored config and the flag untouched.
			if (!TextUtils.isEmpty(newConfig) && isValidConfig(newConfig)) {
				Config.updateLocalConfigFile(newConfig, baseDir, ENCSEED);

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("configUpdated", true);
				// This task only ever sets the flag to true and never clears it. commit() blocks
				// until written, but that happens on the worker thread.
				editor.commit();
			}
			return null;
		}

		/**
		 * A config counts as valid when BaseConfig.fixDeserializedConfig returns a non-empty
		 * string for it.
		 */
		private boolean isValidConfig(String config) {
			return !TextUtils.isEmpty(BaseConfig.fixDeserializedConfig(config));
		}
	}

	
	

	/**
	 * Posted to the UI thread from background work; the dialog cannot be dismissed except with its
	 * OK button, which also ends the activity when finishOnOk is set.
	 */
	public class AlertOKDialogRunnable implements Runnable {
		private final Activity _activity;
		private final String _message;
		private final String _title;
		private final boolean _finishOnOk;

		public AlertOKDialogRunnable(Activity a, String message, String title) {
			this(a, message, title, false);
		}

		public AlertOKDialogRunnable(Activity a, String message, String title, boolean finishOnOk) {
			_activity = a;
			_message = message;
			_title = title;
			_finishOnOk = finishOnOk;
		}

		@Override
		public void run() {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
					_activity);
			alertBuilder.setMessage(_message);
			alertBuilder.setCancelable(false);
			// With finishOnOk false the button has no listener, so OK only closes the dialog and
			// the activity stays open.
			alertBuilder.setPositiveButton("OK", !_finishOnOk ? null : new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					_activity.finish();
				}
			});
			AlertDialog dlg = alertBuilder.create();
			dlg.setTitle(_title);

			dlg.show();
		}
	};
	
	
	/**
	 * Fixes the view and flag at construction, so it can be built on a worker thread and run later
	 * on the UI thread, for example through runOnUiThread.
	 */
	public class SetEnabledRunnable implements Runnable {
		private final View _v;
		private final boolean _enabled;

		public SetEnabledRunnable(View v, boolean enabled) {
			_v = v;
			_enabled = enabled;
		}

		@Override
		public void run() {
			_v.setEnabled(_enabled);
		}
	};

	
	/**
	 * visibleStatus goes straight to setVisibility, so it should be View.VISIBLE, INVISIBLE or
	 * GONE.
	 */
	public class SetVisibilityRunnable implements Runnable {
		private final View _v;
		private final int _visibleStatus;

		public SetVisibilityRunnable(View v, int visibleStatus) {
			_v = v;
			_visibleStatus = visibleStatus;
		}

		@Override
		public void run() {
			_v.setVisibility(_visibleStatus);
		}
	};
	
	public class SetImageRunnable implements Runnable {
		private final ImageView _view;
		private int _resourceId;

		public SetImageRunnable(ImageView view, int resourceId) {
			_view = view;
			_resourceId = resourceId;
		}

		@Override
		public void run() {
			_view.setImageResource(_resourceId);
		}
	};
	
	public class TextViewRunnable implements Runnable {
		private final TextView _tv;
		private final String _value;

		public TextViewRunnable(TextView tv, String value) {
			_tv = tv;
			_value = value;
		}

		@Override
		public void run() {
			_tv.setText(_value);
		}
	};
	
	/**
	 * pos is a zero-based index into the spinner's adapter items.
	 */
	public class SetSelectionOnSpinnerRunnable implements Runnable {
		private final Spinner _spinner;
		private final int _pos;

		public SetSelectionOnSpinnerRunnable(Spinner spinner, int pos) {
			_spinner = spinner;
			_pos = pos;
		}

		@Override
		public void run() {
			_spinner.setSelection(_pos);
		}
	};
	
	/**
	 * ArrayAdapter.add appends at the end and by default notifies attached views, so a spinner
	 * backed by this adapter refreshes when this runs.
	 */
	public class AddStringToAdapterRunnable implements Runnable {
		private final ArrayAdapter<String> _adapter;
		private final String _value;

		public AddStringToAdapterRunnable(ArrayAdapter<String> adapter, String value) {
			_adapter = adapter;
			_value = value;
		}

		@Override
		public void run() {
			_adapter.add(_value);
		}
	};
	
	
	
	
}
