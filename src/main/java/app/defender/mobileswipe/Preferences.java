/*
 * Runs the settings screen: it ties the config port, password, update and about items to actions,
 * and lets the user choose and test a Bluetooth card swiper. ReloadConfig fetches a config with
 * Config.getUpdate on a worker thread and writes any non-empty result to the local config file,
 * dismissing the shared SwipeForm.ProgressDlg when it finishes. Swiper setup keeps only bonded
 * devices of the uncategorized major class; if the radio is off it asks to enable it, then runs
 * discovery, gathers devices into _btDeviceMap through _receiver, lists them in
 * BluetoothDeviceList, saves the chosen name and address, and test-connects over RFCOMM.
 * _portChanged carries a pending port change from the port listener to the next fetch, which then
 * sends "0.0" as its version.
 */
package app.defender.mobileswipe;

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
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import app.defender.mobileapp.Config;
import app.defender.mobileapp.serialization.BaseConfig;
import app.defender.mobileswipe.forms.BluetoothDeviceList;
import app.defender.mobileswipe.forms.SwipeForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public class Preferences extends PreferenceActivity 
{
	/**
	 * Request codes that onActivityResult uses to tell the enable-Bluetooth prompt apart from the
	 * device-list screen.
	 */
	private final static int REQUEST_ENABLE_BT = 1;
	private final static int REQUEST_DEVICE_LIST = 2;
	/**
	 * Compared with getMajorDeviceClass() of each bonded device; only devices that match are
	 * offered as swipers.
	 */
	private static final int UNCATEGORIZED = 0x1f00;
	
	/**
	 * Version sent to Config.getUpdate when no port change is pending; no code here reassigns it.
	 */
	private static String _version = "0.0";
	/**
	 * Maps device name to device during discovery; its key set becomes the list shown to the user,
	 * and the chosen name is looked up here again.
	 */
	private HashMap<String, BluetoothDevice> _btDeviceMap;
	/**
	 * Set when a port other than the default is saved, passed along by the password listener, and
	 * cleared at the start of every ReloadConfig run.
	 */
	private boolean _portChanged = false;
	/**
	 * When true, the Bluetooth radio is switched off again after discovery fails, finds nothing,
	 * is cancelled or the test connection ends.
	 */
	private boolean _manageRadio = false;
	
	/**
	 * Expects params in the order context, port string, password, port-changed flag as a string;
	 * the caller must show SwipeForm.ProgressDlg first because onPostExecute dismisses it.
	 */
	private class ReloadConfig extends AsyncTask<Object, Void, Void> {
		private boolean success = false;
		
		@Override
		protected Void doInBackground(Object... params) {
			
			Context context = (Context)params[0];
			String sPort = (String)params[1];
			// "8080" becomes 8080; a non-numeric or empty port makes no request and ends as a
			// failure, whose message asks the user to check the port.
			int port;
			try {
				port = Integer.parseInt(sPort);
			} catch (NumberFormatException e) {
				return null;
			}
			String password = (String)params[2];
			String sPortChanged = (String)params[3];
			
			boolean portChanged = Boolean.parseBoolean(sPortChanged);
			
			// Clearing the flag here means a pending port change is used by one fetch only; the
			// next fetch sends _version again.
			_portChanged = false;
			
			String newConfig;
			
			// A flag of "false" sends _version; "true" sends "0.0" as the version.
			if(!portChanged){
				newConfig = Config.getUpdate(context, "Mobile Swipe", _version, port, password);
			}
			else{
				newConfig = Config.getUpdate(context, "Mobile Swipe", "0.0", port, password);
			}
			
			newConfig = BaseConfig.fixDeserializedConfig(newConfig);
			
			// A null or empty config leaves the local config file as it was. Every fetch here sends
			// version 0.0, which any config differs from, so no config means the fetch failed.
			if(newConfig == null || newConfig.equals("")){
				success = false;
			}
			else{
				// Overwrites the local config under MobileSwipe.BaseMobileSwipeDir with the seed
				// that MobileSwipeConfig reads it with.
				Config.updateLocalConfigFile(newConfig, MobileSwipe.BaseMobileSwipeDir, SwipeForm.SEED);
				success = true;
		
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, so it can dismiss the dialog shown by
			// whichever listener started the task.
			SwipeForm.ProgressDlg.dismiss();
			
			if(!success)
			{
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Preferences.this);
	    			
				alertBuilder.setMessage("The configuration could not be updated.  Please make sure your port and password are correct or contact your support person.");
			    alertBuilder.setCancelable(false);
			    alertBuilder.setPositiveButton("OK", null);
			    AlertDialog dlg = alertBuilder.create();
			    dlg.setTitle("Connection Error");
			    dlg.show();    			    				
			}
		
    }
	
	    
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map is created before any listener is set, so discovery never sees a null map.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        _btDeviceMap = new HashMap<String, BluetoothDevice>();
        
        // Captured so the anonymous listeners can pass the activity to ReloadConfig as its
        // Context.
        final Context context = this;
        
        final Preference port = findPreference("configPort");
        
        // The listener runs before the new value is saved, so returning true at the end lets the
        // preference store it as well.
        port.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	String newPortValue = (String)newValue;
            	
        		EditTextPreference pref = (EditTextPreference) findPreference("configPort");
        		String port = pref.getText();
        		
            	// getText() still holds the stored value at this point, so an unchanged port does
            	// nothing and is still saved.
            	if(port.equals(newPortValue)){
            		//Do nothing
            	}
            	else if(newPortValue.equals("59460")){
            		//Default port: reset the password and reload the config right away
            		SharedPreferences.Editor editPort = findPreference("configPort").getEditor();
                	// For the default port both port and password are written at once, and the
                	// reload runs with the flag "true" so the version "0.0" is sent.
                	editPort.putString("configPort", newPortValue);
                	editPort.commit();
                	
                	SharedPreferences.Editor editPassword = findPreference("configPassword").getEditor();
                	editPassword.putString("configPassword", "PLACEHOLDER_PASSWORD");
                	editPassword.commit();
                	
                	EditTextPreference passwordPref = (EditTextPreference) findPreference("configPassword");
                	String password = passwordPref.getText();
                	
                	// The dialog has to exist before execute, because ReloadConfig.onPostExecute
                	// dismisses SwipeForm.ProgressDlg unconditionally.
                	SwipeForm.ProgressDlg = ProgressDialog.show(Preferences.this, "", "Loading config...", true, false);
                	new ReloadConfig().execute(context, 
                			newPortValue, //Port
                			password, //Password
                			Boolean.toString(true));
            	}
            	else{
            		//Setting port to be saved for a later time, we need the password before the config can proceed.
            		SharedPreferences.Editor editPort = findPreference("configPort").getEditor();
                	editPort.putString("configPort", newPortValue);
                	editPort.commit();
                	// Records the change so the password listener's fetch sends version "0.0".
                	_portChanged = true;
                	
                	int pos = 7;
                	PreferenceScreen screen = (PreferenceScreen)findPreference("MobileSwipePrefsFile");
                	// Simulates a click on the item at adapter position 7 of the
                	// MobileSwipePrefsFile screen, with null parent and view; reordering the
                	// preferences resource changes which item opens.
                	screen.onItemClick(null, null, pos, 0);
            	}
            	            	
            	//Allow to save
            	return true;
            }
        });
        
        final Preference password = findPreference("configPassword");
        
        password.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            // The new password comes from newValue, not from the preference, because it has not
            // been stored yet when this runs.
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	
            	SwipeForm.ProgressDlg = ProgressDialog.show(Preferences.this, "", "Loading config...", true, false);
            	
            	EditTextPreference pref = (EditTextPreference) findPreference("configPort");
        		String port = pref.getText();
        		
            	new ReloadConfig().execute(context, 
            			port, //Port
            			(String)newValue, //New Password
            			Boolean.toString(_portChanged));
            	
            	//Allow to save
            	return true;
            }
        });
        
        final Preference item = findPreference("aboutMobileSwipe");
    	// A failed startActivity, for example when no app can handle the link, is swallowed and
    	// the click is still reported as handled.
    	item.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				//Open the product page in a browser
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.vendor.example/products/mobile-swipe"));
				try {
					startActivity(i);
				} catch(Exception e) {
					//just skip it
				}
				
				return true;
			}
		});
    	
    	final Preference aboutALLink = getPreferenceManager().findPreference("aboutAppliedLogistics");
		
		// Same pattern as the item above: opens a web page and ignores any launch failure.
		aboutALLink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.vendor.example"));
				try {
					startActivity(i);
				} catch(Exception e) {
					//Just skip it
				}
				
				return true;
			}
		});
    	
    	final Preference checkForConfigUpdates = getPreferenceManager().findPreference("checkForConfigUpdates");
		
		// A manual check uses the stored port and password and the flag "false", so _version is
		// sent.
		checkForConfigUpdates.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SwipeForm.ProgressDlg = ProgressDialog.show(Preferences.this, "", "Loading config...", true, false);
            	
            	EditTextPreference pref = (EditTextPreference) findPreference("configPort");
        		String port = pref.getText();
        		
        		EditTextPreference passwordPref = (EditTextPreference) findPreference("configPassword");
        		String password = passwordPref.getText();
        		
            	new ReloadConfig().execute(context, 
            			port, //Port
            			password, //New Password
            			Boolean.toString(false));
				return true;
			}
		});
		
		/*******************
		 * Configure Swiper
		 */
		final Preference configureSwiper = findPreference("configureSwiper");
		// Returns false only when the device has no Bluetooth adapter; otherwise setup carries on
		// in CheckBlueToothState.
		configureSwiper.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				System.out.println("Trying to configure swiper");
				boolean result = true;
				
				BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
				if (btAdapter == null) {
					// Device does not support Bluetooth
					AlertDialog.Builder bldr = new AlertDialog.Builder(Preferences.this);
				    bldr.setCancelable(false);
				    bldr.setPositiveButton("OK", null);
				    bldr.setTitle("Error");
				    bldr.setMessage("Bluetooth is not supported by this device.");
				    AlertDialog dlg = bldr.create();
				    dlg.show();
				    result = false;
				}
				else {
					CheckBlueToothState();
				}
				
				return result;
			}
		});
    }
    
    /**
     * Leaving the screen while discovery runs would leave _receiver registered.
     */
    @Override
    protected void onDestroy() {
    	try {
    		unregisterReceiver(_receiver);
    	} catch (IllegalArgumentException e) {
    		// no discovery was running
    	}
    	super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch(requestCode) {
    	// After the user enables the radio, discovery runs instead of the bonded-device filter in
    	// CheckBlueToothState.
    	case REQUEST_ENABLE_BT:
    		if(resultCode == RESULT_OK) {
    			// The radio was turned on here, so it is turned off again when the search ends.
    			_manageRadio = true;
    			DiscoverSwiper();
    		}
    		else {
    			// The enable request was refused, so the radio was not turned on here and must not
    			// be turned off later.
    			_manageRadio = false;
    			if (SwipeForm.ProgressDlg != null) { SwipeForm.ProgressDlg.dismiss(); }
	    		// Bluetooth was not enabled, show error
	    		AlertDialog.Builder bldr = new AlertDialog.Builder(this);
	    	    bldr.setCancelable(false);
	    	    bldr.setPositiveButton("OK", null);
	    	    bldr.setTitle("Error");
	    	    bldr.setMessage("Bluetooth was not enabled.");
	    	    AlertDialog dlg = bldr.create();
	    	    dlg.show();
	    	}
    		break;
    	case REQUEST_DEVICE_LIST:
    		if(resultCode == RESULT_OK) {
    			// store selected device
    			String name = data.getStringExtra("selected");
    			// The name returned by BluetoothDeviceList is one of _btDeviceMap's keys, so the
    			// device is found again by name.
    			BluetoothDevice device = _btDeviceMap.get(name);
    			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        		ed.putString("configBluetoothName", device.getName());
        		ed.putString("configBluetoothAddress", device.getAddress());
        		
        		// The device is saved before the test connection, so it stays chosen even if the
        		// test fails.
        		ed.commit();
        		
        		SwipeForm.ProgressDlg = ProgressDialog.show(this, "", "Connecting...", true, false);
        		// _manageRadio is boxed as a Boolean so the task can decide whether to turn the
        		// radio off when it ends.
        		new TestConnectToBluetoothDevice().execute(this, device, _manageRadio);
    		}
    		else {
    			// Radio was manually enabled to discover
    			if(_manageRadio) {
    				BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    				btAdapter.disable();
    			}
    			Toast.makeText(this, "No device selected", Toast.LENGTH_LONG).show();
    		}
    		break;
    	default:
    		// Any other request code goes to the default handling.
    		super.onActivityResult(requestCode, resultCode, data);
    		break;
    	}
    }

    /**
     * Registers one receiver under two filters; a single unregisterReceiver later removes both
     * registrations. The map is cleared so devices from an earlier search are dropped.
     */
    private void DiscoverSwiper() {
    	IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_FOUND);  
    	this.registerReceiver(_receiver, filter1);  

    	IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);  
    	this.registerReceiver(_receiver, filter2);  
    	
    	_btDeviceMap.clear();
    	
    	// discover paired or new devices
    	BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    	// If discovery cannot start, no finished broadcast will arrive, so the receiver is removed
    	// here instead of in _receiver.
    	if(btAdapter.startDiscovery() == false) {
    		// The bluetooth request failed
    		if(_manageRadio) {
    			btAdapter.disable();
    		}
    		this.unregisterReceiver(_receiver); 
    		// discovery failed to start, show an error
			AlertDialog.Builder bldr = new AlertDialog.Builder(this);
		    bldr.setCancelable(false);
		    bldr.setPositiveButton("OK", null);
		    bldr.setTitle("Error");
		    bldr.setMessage("Failed to start bluetooth discovery.");
		    AlertDialog dlg = bldr.create();
		    dlg.show();
    	}
    }
    
    /**
     * Called from _receiver once discovery ends; an empty map means the search found nothing.
     */
    private void ViewBluetoothDevices() {
    	// discovery was a success if we have devices
    	if(_btDeviceMap.isEmpty()) {
    		if(_manageRadio) {
    			BluetoothAdapter.getDefaultAdapter().disable();
    		}
    		AlertDialog.Builder bldr = new AlertDialog.Builder(this);
		    bldr.setCancelable(false);
		    bldr.setPositiveButton("OK", null);
		    bldr.setTitle("Information");
		    bldr.setMessage("No devices found.");
		    AlertDialog dlg = bldr.create();
		    dlg.show();
    	}
    	else {
    		Intent btDeviceIntent = new Intent(this, BluetoothDeviceList.class);    		
    		// Passes the device names as a String array; its order follows the HashMap, so with
    		// devices "A" and "B" either may come first.
    		btDeviceIntent.putExtra("deviceArray", _btDeviceMap.keySet().toArray(new String[_btDeviceMap.keySet().size()]));
    		startActivityForResult(btDeviceIntent, REQUEST_DEVICE_LIST);
    	}
    }
    

    /**
     * Only bonded devices are checked while the radio is on; when it is off, the enable prompt
     * leads to discovery through onActivityResult.
     */
    private void CheckBlueToothState(){
    	
    //Check for Bluetooth support and then check to make sure it is turned on
        
        
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		// Collects candidates for showChoiceForSwiper; it is created on each call, so earlier
		// results never carry over.
		final ArrayList<BluetoothDevice> filteredDeviceList = new ArrayList<BluetoothDevice>();
		
		
		if (btAdapter == null) {
			// Device does not support Bluetooth
			AlertDialog.Builder bldr = new AlertDialog.Builder(Preferences.this);
		    bldr.setCancelable(false);
		    bldr.setPositiveButton("OK", null);
		    bldr.setTitle("Error");
		    bldr.setMessage("Bluetooth is not supported by this device.");
		    AlertDialog dlg = bldr.create();
		    dlg.show();
		}else {
		    if (btAdapter.isEnabled()) {
		       // Bluetooth is enabled
		    	
			
		       //Get paired devices whose major class is uncategorized, don't try to connect via serial quite yet.
		
			Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
		    for(BluetoothDevice bt : devices)
		    {
		    	System.out.print("Device: "+ bt.getName() +", " + bt);
		    	System.out.print(" State: " + bt.getBondState());
		    	System.out.print(" Class " + bt.getBluetoothClass().toString());
		    	System.out.println(" Device Class int " + bt.getBluetoothClass().getDeviceClass());
		    	System.out.println(" Major Class  " + bt.getBluetoothClass().getMajorDeviceClass());
		    	// Only the major class is compared, so any bonded device in that class counts,
		    	// whatever its minor class.
		    	if (bt.getBluetoothClass().getMajorDeviceClass() == UNCATEGORIZED) {
		    		filteredDeviceList.add(bt);
		    	}
		    }
		    
		    showChoiceForSwiper(filteredDeviceList);
	
	
		    	
		    } else {
		    	// prompt user to turn on Bluetooth
		        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		        // The answer comes back to onActivityResult with REQUEST_ENABLE_BT.
		        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		        	
		        	
		    }
		}

    	
    }
    
    /**
     * No candidate shows an alert, exactly one is saved at once, and several open a single-choice
     * list whose selection is saved on click.
     */
    private void showChoiceForSwiper(final ArrayList<BluetoothDevice> filteredDeviceList){
    	
    	// One editor is created up front and captured by the list click handler, so a choice in
    	// the dialog commits through it later.
    	final SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();

    	if (filteredDeviceList.size()<1){
			AlertDialog.Builder bldr = new AlertDialog.Builder(Preferences.this);
		    bldr.setCancelable(false);
		    bldr.setPositiveButton("OK", null);
		    bldr.setTitle("No Swiper Setup");
		    bldr.setMessage("There isn't a paired swiper.  Go to Setting/Bluetooth and pair a swiper");
		    AlertDialog dlg = bldr.create();
		    dlg.show();
    	}else if(filteredDeviceList.size()==1){
    		BluetoothDevice btDevice = filteredDeviceList.get(0);
    		ed.putString("configBluetoothName", btDevice.getName());
    		ed.putString("configBluetoothAddress", btDevice.getAddress());
    		ed.commit();
    		
    	
			BluetoothDevice device = filteredDeviceList.get(0);
			AlertDialog.Builder bldr = new AlertDialog.Builder(Preferences.this);
			bldr.setCancelable(false);
			bldr.setPositiveButton("OK", null);
			bldr.setTitle("Success");
			bldr.setMessage("Swiper " + device.getName() + " chosen");
			AlertDialog dlg = bldr.create();
			dlg.show();
    	/**
    	 * This is opening up another Dialog but letting the User decide which swiper to use.
    	 * 
    	 */
    	}else if (filteredDeviceList.size()>1){
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
			builderSingle.setTitle("Select the swiper you want to use");
			  
			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice);
			for (BluetoothDevice btDevice : filteredDeviceList) {
					arrayAdapter.add(btDevice.getName());
				
			}
			
			// Cancelling saves nothing, so any previously stored swiper stays in place.
			builderSingle.setNegativeButton("cancel",
		    	        new DialogInterface.OnClickListener() {
		    	            @Override
		    	            public void onClick(DialogInterface dialog, int which) {
		    	                dialog.dismiss();
		    	            }
		    	        });
		    	    
			builderSingle.setAdapter(arrayAdapter,
			        new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                // Matches by name; if two devices share a name, each match is written
			                // in turn and the last one in list order is saved.
			                String strName = arrayAdapter.getItem(which);
			                for (BluetoothDevice btDevice : filteredDeviceList) {
				    			if (btDevice.getName().equals(strName)){
				        			ed.putString("configBluetoothName", btDevice.getName());
				    	    		ed.putString("configBluetoothAddress", btDevice.getAddress());
				        			ed.commit();
					    		}
			                }
			            }
			        });
			builderSingle.show();
	    	    
    	}
    }
    
    /**
     * Expects args in the order activity, device, Boolean radio flag; the caller must show
     * SwipeForm.ProgressDlg first because onPostExecute dismisses it.
     */
    private class TestConnectToBluetoothDevice extends AsyncTask<Object, Void, Integer> {
    	/**
    	 * Service record UUID passed to createRfcommSocketToServiceRecord for the test connection.
    	 */
    	private final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    	private final int RESULT_SUCCESS = 1;
    	private final int RESULT_FAILED = 2;
    	
    	private PreferenceActivity _activity;
    	private BluetoothDevice _device;
    	private Boolean _manageRadio = false;
    	
    	@Override
    	protected Integer doInBackground(Object... args) {
    		_activity = (PreferenceActivity)args[0];
    		_device = (BluetoothDevice)args[1];
    		_manageRadio = (Boolean)args[2];
    		
    		int result = RESULT_SUCCESS;
			BluetoothSocket socket = null;
			try {
    			// If socket creation throws, socket stays null; if connect throws, the socket
    			// exists and is still closed below.
    			socket = _device.createRfcommSocketToServiceRecord(UUID_SPP);
    			socket.connect();
    		}
    		catch(IOException e) {
    			result = RESULT_FAILED;
    		}
			
			// socket is null if it could not be created
			if(socket != null) {
				try {
					// Close errors are ignored, so the result reflects only whether connect
					// succeeded.
					socket.close();
				} 
				catch(IOException e) {}
			}
			
			return result;
    	}
    	
    	@Override
        protected void onPostExecute(Integer result) {
    		super.onPostExecute(result);
    		
    		// The radio is turned off before the message so a radio enabled for the test is not
    		// left on.
    		if(_manageRadio) {
    			BluetoothAdapter.getDefaultAdapter().disable();
    		}
    		SwipeForm.ProgressDlg.dismiss();
    		// Both messages name the device because it is already saved; only the wording reports
    		// whether the connection worked.
    		if(result == RESULT_SUCCESS) {
    			Toast.makeText(_activity, "Bluetooth device set to " + _device.getName(), Toast.LENGTH_LONG).show();
    		}
    		else {
    			Toast.makeText(
    					_activity, 
    					"Bluetooth device set to " + _device.getName() + ", but was unable to pair to device.", 
    					Toast.LENGTH_LONG)
    					.show();
    		}
    	}
    }
    
    /**
     * Handles both filters registered in DiscoverSwiper: found devices fill the map, and the
     * finished broadcast hands off to ViewBluetoothDevices.
     */
    private final BroadcastReceiver _receiver = new BroadcastReceiver() {
    	@Override
        public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();  
    	    // When discovery finds a device  
    	    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
    	        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    	        if(device != null) {
    	        	// The first device found under a name is kept; later devices with the same
    	        	// name are ignored.
    	        	if(!_btDeviceMap.containsKey(device.getName())) {
    	        		_btDeviceMap.put(device.getName(), device);
    	        	}
    	        }
    	    }
    	    else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
    	    	// no longer need to listen for bluetooth discovery
    	    	unregisterReceiver(_receiver); 
    	    	
				// Dismisses the shared progress dialog before the result dialog or device list is
				// shown.
				if (SwipeForm.ProgressDlg != null) { SwipeForm.ProgressDlg.dismiss(); }
    	        ViewBluetoothDevices();
    	    }
    	}
    };
}
