package app.defender.mobileswipe.formdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.defender.mobileapp.controlhelpers.NamedControls;
import app.defender.mobileswipe.ConfirmationDialog;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.forms.SwipeForm;
import app.defender.mobileswipe.serialization.MobileSwipeConfig;
import app.defender.mobileswipe.serialization.data.CardSwipeData;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class SwipeFormData extends FormData {

	private boolean _manageRadio = false;
	private ProgressDialog _dialog = null;
	private BluetoothSocket _socket = null;
	private Activity _activity;
	private boolean _cancelled = false;

	private HtmlFormData htmlFormData;

	public HtmlFormData getHtmlFormData() {
		return htmlFormData;
	}

	public void setHtmlFormData(HtmlFormData htmlFormData) {
		this.htmlFormData = htmlFormData;
	}

	@Override
	public void buildLayout( LayoutInflater inflater,
			Activity activity, int linearLayoutID, HtmlFormData htmlFormData) {

		if(htmlFormData != null){
			setHtmlFormData(htmlFormData);
		}

		/*The NamedControls form is only built here when no HtmlFormData
		object is passed in; otherwise it would build an additional,
		undesired form of NamedControls.*/
		if(htmlFormData == null) {
			addControlsToLayout(inflater, activity, linearLayoutID);
		}

		RelativeLayout rlay = new RelativeLayout(activity);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rlay.setLayoutParams(rParams);

		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				300, RelativeLayout.LayoutParams.FILL_PARENT);
		buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		Button btn = new Button(activity);
		btn.setText("Connect to Card Swiper");
		btn.setLayoutParams(buttonParams);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				_activity = activity;

				// Check that the required fields have been entered and fail if they haven't.
				// When HtmlFormData is set, the required fields are not checked.
				if ((getHtmlFormData() != null) || areRequiredFieldsPopulated(activity)) {

					// Check to see if the user has picked a bluetooth swiper in the app's config.
					String bluetoothAddress = PreferenceManager.getDefaultSharedPreferences(activity).getString("configBluetoothAddress", "");

					// If we can't find the bluetooth address, tell the user
					if (bluetoothAddress.length() == 0) {

						AlertDialog.Builder bldr = new AlertDialog.Builder(
								activity);
						bldr.setCancelable(false);
						bldr.setPositiveButton("OK", null);
						bldr.setTitle("Error");
						bldr.setMessage("Bluetooth swiper is not configured.");
						AlertDialog dlg = bldr.create();
						dlg.show();
						return;
					}

					// _dialog must be created before EnableBluetooth and ConnectToSwiper, since
					// both use it straight away. A new dialog is made on every click.
					_dialog = new ProgressDialog(_activity);
					_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

					// EnableBluetooth returns true only when the radio was already on. When it has
					// to switch the radio on, it returns false and the broadcast receiver starts
					// ConnectToSwiper once STATE_ON arrives, so the connection is started exactly
					// once on either path.
					if (EnableBluetooth()) {
						new ConnectToSwiper(_activity).execute();
					}
				}
			}
		});

		rlay.addView(btn);

		TextView versionText = new TextView(activity);
		MobileSwipeConfig _config = SwipeForm.getConfig(activity);
		if (_config != null)
		{
			versionText.setText("Version = " + _config.getVersion());
		}
		else
		{
			versionText.setText("Version not set yet");
		}
		LinearLayout parent = (LinearLayout) activity.findViewById(R.id.SwipeFormLayout);

		// Layout holding the version number, weighted and aligned to the bottom
		LinearLayout versionLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		versionParams.weight = 1.0f;
		versionParams.gravity = Gravity.BOTTOM;
		versionText.setLayoutParams(versionParams);
		versionLayout.addView(versionText);

		// Both views are added in this order on the UI thread: the button layout first, then the
		// version line under it.
		activity.runOnUiThread(new AddViewToParentRunnable(parent, rlay));
		activity.runOnUiThread(new AddViewToParentRunnable(parent, versionLayout));
	}

	private boolean EnableBluetooth() {

		boolean enabled = false;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on devices without Bluetooth, and in that case the method
		// returns false.
		if (adapter == null) {

			AlertDialog.Builder bldr = new AlertDialog.Builder(_activity);
			bldr.setCancelable(false);
			bldr.setPositiveButton("OK", null);
			bldr.setTitle("Error");
			bldr.setMessage("Bluetooth is not supported by this device.");
			AlertDialog dlg = bldr.create();
			dlg.show();

		} else {

			if (!adapter.isEnabled()) {

				// Records that this class turned the radio on, so turnOffBluetoothIfWeEnabledIt
				// switches it off only in that case.
				this._manageRadio = true;
				this._dialog.setMessage("Enabling Bluetooth...");
				this._dialog.show();
				this._activity.registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {

						// STATE_OFF is the fallback when the intent carries no state, so a missing extra
						// is never read as STATE_ON. The receiver unregisters itself on STATE_ON,
						// so later state changes do not start another connection.
						if (intent
								.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON) {

							_dialog.dismiss();
							context.unregisterReceiver(this);
							new ConnectToSwiper(_activity).execute();
						}
					}
				}, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
				adapter.enable();

			} else {

				enabled = true;
			}
		}

		return enabled;
	}

	private void TransmitSwipeData(byte[] buffer) {

		CardSwipeData cardData;
		// A buffer CardSwipeData cannot parse shows an error and stops here, so no confirmation
		// dialog appears for bad data.
		try {
			cardData = new CardSwipeData(buffer);
		} catch (Exception e) {
			
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity);
			alertBuilder.setMessage("The data received from the card is invalid.  Please click the 'Connect to Card Swiper' button and swipe the card again.  Error: " + e.getMessage());
			alertBuilder.setCancelable(false);
			alertBuilder.setPositiveButton("OK", null);
			AlertDialog dlg = alertBuilder.create();
			dlg.setTitle("Error");
			dlg.show();
			e.printStackTrace();
			return;
		}

		NamedControls nc = NamedControls.getInstance();
		String amount = nc.getValue("swipeAmount");
		String emailAddr = nc.getValue("swipeEmail");
		String inv = nc.getValue("swipeInvoice");

		// Without HtmlFormData the values come from the NamedControls swipe fields. With it,
		// amount, invoice, line of business and user id come from HtmlFormData, and no email is
		// set.
		if (htmlFormData == null) {
			cardData.setAmount(amount);
			cardData.setEmailAddr(emailAddr);
			cardData.setInvoiceNumber(inv);
		} else {
			cardData.setAmount(htmlFormData.getHtmlAmountString());
			cardData.setInvoiceNumber(htmlFormData.getHtmlInvoice());
			cardData.setLineOfBusines(htmlFormData.getHtmlLoB());
			cardData.setUserId(htmlFormData.getHtmlUserId());
		}

		ConfirmationDialog dlg = new ConfirmationDialog(_activity, getHtmlFormData());
		dlg.buildLayout(this._activity, cardData);
		dlg.show();
	}

	public void turnOffBluetoothIfWeEnabledIt() {
		// Turn off bluetooth if enabled in this activity
	    if ( _manageRadio ) {
	    	// We were the ones to turn it on, so switch it back off
	    	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	    	// getDefaultAdapter is not checked for null here; _manageRadio becomes true only after
	    	// an adapter was found.
	    	adapter.disable();
	    }
	}

	public void closeBTSocketandProgressDialogs() {
		// Close the bluetooth socket if needed and stop the progress dialogs
		
		if ( this._dialog != null && this._dialog.isShowing() ) { this._dialog.dismiss(); }
		if ( this._socket != null ) {
			
			try {
				this._socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class ConnectToSwiper extends AsyncTask<Object, Integer, Boolean> {

		private Activity _activity = null;
		private byte[] _buffer = null;
		private int _bytes = 0;
		/**
		 * Standard Serial Port Profile service UUID, used to open an RFCOMM socket to the swiper.
		 */
		private final UUID UUID_SPP = UUID
				.fromString("00001101-0000-1000-8000-00805f9b34fb");
		private final int RESULT_CONNECTING = 0;
		private final int RESULT_CONNECTED = 1;
		private final int RESULT_SUCCESS = 2;
		private final int RESULT_FAILED_TO_CONNECT = 3;
		private final int RESULT_FAILED_STREAM = 4;
		private final int RESULT_INCOMPLETE_DATA = 5;
		private final int RESULT_READINGDATA = 6;

		public ConnectToSwiper(Activity activity) {

			this._activity = activity;
			// Cancelling closes the socket, which makes a blocked connect or read throw on the
			// background thread. _cancelled then makes onProgressUpdate and onPostExecute skip
			// their work.
			_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
					_cancelled = true;
					try {
						if(_socket != null) {
							_socket.close();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
		}

		@Override
		protected Boolean doInBackground(Object... params) {

			// Update status 
			publishProgress(RESULT_CONNECTING);

			boolean rc = false;
			
			// Determine which bluetooth swiper to use
			String bluetoothAddress = PreferenceManager.getDefaultSharedPreferences(
					this._activity).getString("configBluetoothAddress", "");

			// If we have an address from the config file
			if ( !TextUtils.isEmpty(bluetoothAddress) ) {
				
				rc = true;
				
				// Try to connect to the swiper
				try {
					// getRemoteDevice throws on a malformed address; the catch reports that as a
					// failed connection.
					BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothAddress);
					_socket = device.createRfcommSocketToServiceRecord(UUID_SPP);
					_socket.connect();
				} catch (Exception e) {
					rc = false;
					e.printStackTrace();
				}
				
				if ( !rc ) {
					// Failed to connect to the bluetooth swiper
					publishProgress(RESULT_FAILED_TO_CONNECT);
					return false;
				}
				else {
					// Connected to the swiper
					publishProgress(RESULT_CONNECTED);
				}
			} 
			else {
				// Config file did not have a Bluetooth swiper set up to use
				publishProgress(RESULT_INCOMPLETE_DATA);
				return false;
			}

			// The buffer holds at most 1024 bytes of swipe data, and only the first _bytes of it
			// are valid; CardSwipeData is given the whole array.
			this._buffer = new byte[1024];
			this._bytes = 0;

			// Read the response from the swiper
			InputStream input;
			boolean bFirstReadDone = false;
            try 
            {
            	input = _socket.getInputStream();
            } 
            catch (IOException e) 
            {
				publishProgress(RESULT_FAILED_STREAM);
                return false;
            }

            // We will keep reading from the stream until an exception is caught or the buffer is full
			try
			{
				// Stay in this loop until an exception is caught or the buffer is full
				do 
				{
					// The swiper closing the stream (-1) ends the read like any other exception
					// below, which counts as success if at least one byte arrived, so rc stays true
					// with whatever was read.
					int read = input.read(this._buffer, this._bytes, this._buffer.length - this._bytes);
					if (read < 0) throw new IOException("The swiper closed the stream");
					this._bytes += read;
					if(!bFirstReadDone) publishProgress(RESULT_READINGDATA);
					bFirstReadDone = true;
				} while (this._bytes < this._buffer.length);
			}
			catch (IndexOutOfBoundsException e)
			{
				// A full buffer ends the loop above instead; nothing to do here either
			}
			catch (Exception e)
			{
				// Exception caused by some error, only fail if no data was read at all
				if (this._bytes <= 0)
				{
					rc = false;  // Failed to read data
					e.printStackTrace();
				}
			}

			if ( rc ) {
				publishProgress(RESULT_SUCCESS);
			}
			else {
				publishProgress(RESULT_INCOMPLETE_DATA);
			}

			return rc;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// stop the progress dialog, just use it once, it will be
			// replaced
			// below
			_dialog.dismiss();

			if(_cancelled) {
				// If the user cancelled, just return
				return;
			}
			
			// find the status and display the message to the user
			switch (values[0]) {
			case RESULT_CONNECTING:
				_dialog.setMessage("Connecting to card swiper...");
				_dialog.show();
				break;
			case RESULT_CONNECTED:
				_dialog.setMessage("Waiting for card to be swiped...");
				_dialog.show();
				break;
			case RESULT_FAILED_TO_CONNECT:
				Toast.makeText(this._activity,
						"Failed to connect to bluetooth swiper",
						Toast.LENGTH_LONG).show();
				break;
			case RESULT_SUCCESS:
				break;
			case RESULT_FAILED_STREAM:
			case RESULT_INCOMPLETE_DATA:
				Toast.makeText(this._activity,
						"Failed to obtain swipe data",
						Toast.LENGTH_LONG).show();
				break;
			case RESULT_READINGDATA:
				_dialog.setMessage("Reading card data...");
				_dialog.show();
				break;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The flag is cleared here so the next connection attempt is not treated as cancelled.
			// In this branch the socket is not closed again, since onCancel already closed it.
			if(_cancelled) {
				// reset the flag
				_cancelled = false;
				return;
			}
			
			if (result) {
				TransmitSwipeData(this._buffer);
			}

			// Runs after both success and failure, so the socket and spinner are released once the
			// task finishes.
			closeBTSocketandProgressDialogs();
		}
	}

	// Adds a view to a parent layout when run on the UI thread
	public class AddViewToParentRunnable implements Runnable {
		private final LinearLayout _layout;
		private final View _view;

		public AddViewToParentRunnable(LinearLayout layout, View view) {
			_layout = layout;
			_view = view;
		}

		@Override
		public void run() {
			_layout.addView(_view);
		}
	}

}
