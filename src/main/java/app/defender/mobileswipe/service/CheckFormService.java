package app.defender.mobileswipe.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import app.defender.mobilapp.pojo.CheckFormPojo;
import app.defender.mobilapp.pojo.ExternalReturnResult;
import app.defender.mobileapp.ng.HttpConnectivity;

/**
 * Runs one check submission per start command and broadcasts the resulting ExternalReturnResult
 * under BROADCAST_ACTION; it has no binding interface.
 */
public class CheckFormService extends Service {

	private static final String TAG = "CheckFormService";
	public static final String BROADCAST_ACTION = "app.defender.mobileswipe.forms.checkform";

	private final Handler handler = new Handler();
	Intent intent;

	CheckFormPojo checkFormPojo;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "OnCreate in CheckForm Service");
		// One broadcast Intent is reused for every submission, so each broadcast replaces the
		// earlier "ExternalReturnResult" extra.
		intent = new Intent(BROADCAST_ACTION);
	}

	@Override
	public int onStartCommand(final Intent i, int flags, int startId) {

		Log.d(TAG, "OnStartCommand Called");

		// Retrieve CheckFormPojo from Serializable
		checkFormPojo = (CheckFormPojo) i.getSerializableExtra("checkFormPojo");
		if (checkFormPojo == null) {
			Log.d(TAG, "CheckFormPojo passed in is null");
		}

		// A null pojo still goes to the task, which hands it to HttpConnectivity.processCheck as
		// is.
		new SubmitCheckCharge().execute(checkFormPojo);

		// Not restarted after the system kills it, which would hand this method a null intent
		return START_NOT_STICKY;

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class SubmitCheckCharge extends AsyncTask<Object, Void, Void> {
		/**
		 * Written on the background thread and read in onPostExecute; AsyncTask runs onPostExecute
		 * only after doInBackground has returned, so the value is set by then. Each submission has
		 * its own, so a second one cannot replace it before it is sent.
		 */
		ExternalReturnResult err;

		@Override
		protected Void doInBackground(Object... params) {

			CheckFormPojo checkFormPojo = (CheckFormPojo) params[0];

			err = HttpConnectivity.processCheck(checkFormPojo);

			if (err == null) {
				Log.d(TAG, "ERR = null");
			} else {
				Log.d(TAG, err.getSuccess().toString());
			}

			Log.d(TAG, "Returned from http post");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (err == null) {
				Log.d(TAG, "ERR = null");
			} else {
				Log.d(TAG, err.getSuccess().toString());
			}
			// send update to activity...

			intent.putExtra("ExternalReturnResult", err);
			sendBroadcast(intent);
			stopSelf();

		}
	}
}
