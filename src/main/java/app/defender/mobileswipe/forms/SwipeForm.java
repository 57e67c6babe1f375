/*
 * Root activity that themes itself, then loads the app configuration and builds the swipe form on
 * a background task while a splash screen shows, and removes old transaction rows on a second
 * task. The startup task reads optional invoice data from the launching URI's path segments. It
 * loads the cached config, reconciles its port and update schedule with shared preferences, and
 * then inflates the form layout. When the task finishes, the splash is hidden and the user is
 * warned about pending transactions or a default port. The static config is shared by every method
 * here and must be loaded before it is adjusted or used. Between onResume and onPause a content
 * observer watches the transaction provider.
 */
package app.defender.mobileswipe.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.defender.mobileapp.Config;
import app.defender.mobileapp.MainActivity;
import app.defender.mobileapp.Phone;
import app.defender.mobileapp.controlhelpers.NamedControls;
import app.defender.mobileapp.serialization.CheckFrequency;
import app.defender.mobileswipe.MobileSwipe;
import app.defender.mobileswipe.Preferences;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.db.TransactionContentObserver;
import app.defender.mobileswipe.db.TransactionContentProvider;
import app.defender.mobileswipe.db.TransactionDBAdapter;
import app.defender.mobileswipe.formdata.HtmlFormData;
import app.defender.mobileswipe.formdata.SwipeFormData;
import app.defender.mobileswipe.serialization.MobileSwipeConfig;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * <P>This is the root form for the MobileSwipe application.</P>
 */
public class SwipeForm extends MainActivity {

	/**
	 * <p>Seed for processing the configuration file</p>
	 * <p>NOTE: Never change this or customer configurations
	 * will break!</p>
	 */
	public static final String SEED = "<CONFIG_SEED>";
	
	/**
	 * Set true only in AppStartup.onPostExecute; until then changeBackground does nothing, so the
	 * splash layout keeps its background while loading.
	 */
	private boolean _alreadyStarted									= false;
	/**
	 * Static cache shared by getConfig, loadConfigAndUpdateUI and manipulateConfig; each reload
	 * replaces it, and a failed load leaves it null.
	 */
	private static MobileSwipeConfig _config 						= null;
	/**
	 * Request code passed to startActivityForResult; onActivityResult ignores request codes and
	 * acts only on the result code.
	 */
	public static final int MANUAL_ENTRY 							= 1000;
	public static final int HISTORY 								= 2000;
	private SwipeFormData _swipeFormData							= null;
	/**
	 * Created when the activity is constructed and handed to each new observer, so change
	 * callbacks are posted through it.
	 */
	public Handler _handler											= new Handler();
	/**
	 * Static, so it is replaced on every onCreate; onDestroy dismisses it if it is still showing.
	 */
	public static ProgressDialog ProgressDlg						= null;
	/**
	 * A fresh instance is built on every onResume and unregistered on onPause.
	 */
	public TransactionContentObserver _observer						= null;
	
	/**
	 * Loads lazily. A failure prints the stack trace and returns null, and because the cache stays
	 * null the next call tries again.
	 */
	public static MobileSwipeConfig getConfig(Activity activity) {
		if (_config == null) {
			try {
				_config = MobileSwipeConfig.getInstance(activity, MobileSwipe.BaseMobileSwipeDir, SwipeForm.SEED);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return _config;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated views pick it up.
		changeTheme();
		setContentView(R.layout.swipeform);
		ProgressDlg = new ProgressDialog(this);
		ProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Startup works off the UI thread; its UI updates go through runOnUiThread and
		// onPostExecute.
		new AppStartup().execute(this);
		new RemoveHistory().execute();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterContentObserver();
		if (_swipeFormData != null) {
			// The Bluetooth socket, its dialogs and Bluetooth itself are released whenever the
			// form loses focus, and only after startup has built the form data.
			_swipeFormData.closeBTSocketandProgressDialogs();
			_swipeFormData.turnOffBluetoothIfWeEnabledIt();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks the test mode preference, which may have changed in the settings screen, once
		// startup has finished.
		changeBackground();
		registerContentObserver();
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is static, so dismissing it here keeps its window from staying attached to a
		// destroyed activity.
		if (ProgressDlg.isShowing()) { ProgressDlg.dismiss(); }
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.swipeformmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// History and manual entry start for a result so that their RESULT_OK also closes this
		// form; settings is started plainly.
		switch (item.getItemId()) {
		case R.id.history:
			Intent i = new Intent(getApplicationContext(), app.defender.mobileswipe.forms.History.class);
			startActivityForResult(i, HISTORY);
			break;
		case R.id.appSettings:
            i = new Intent(this, app.defender.mobileswipe.Preferences.class);
            startActivity(i);
			break;
		case R.id.changeToManual:
			i = new Intent(getApplicationContext(), app.defender.mobileswipe.forms.ManualEntry.class);
			startActivityForResult(i, MANUAL_ENTRY);
			break;
		case R.id.exitApp:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from either child finishes this form; any other result, such as a cancel,
		// leaves it open.
		switch (resultCode) {
		case Activity.RESULT_OK:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the startup task's background thread, so every view change is posted with
	 * runOnUiThread.
	 */
	private void loadConfigAndUpdateUI(Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		TextView loadStatus = (TextView)findViewById(R.id.loadStatus);
		String loadingStatus = "Loading custom configuration...";
		// A configPort of "0" or "59460" shows the plain message; any other value, e.g. "60000",
		// shows the custom message.
		if (prefs.getString("configPort", "0").equals("0") || prefs.getString("configPort", "0").equals("59460")) {
			loadingStatus = "Loading configuration...";
		}
		this.runOnUiThread(new TextViewRunnable(loadStatus, loadingStatus));
		
		try {
			_config = MobileSwipeConfig.getInstance(activity, MobileSwipe.BaseMobileSwipeDir, SwipeForm.SEED);
			
			// The preference port wins: a config loaded with port 59460 while the preference holds
			// "60000" gets setPort(60000). A non-numeric preference makes parseInt throw, which
			// ends in the error dialog below.
			String prefsPort = prefs.getString("configPort", "59460");
			if (_config != null && !Integer.toString(_config.getPort()).equals(prefsPort)) {
				_config.setPort(Integer.parseInt(prefsPort));
			}
		} catch (Exception e) {
			// The error stays on screen until its OK ends the activity
			_config = null;
			this.runOnUiThread(new AlertOKDialogRunnable(this, "An error occurred during startup of Mobile Swipe.  Please contact your support person.", "Error", true));
		}
	}
	
	private void changeTheme() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String theme = settings.getString("theme", "Default");
		changeTheme(theme);
	}
	
	protected void changeTheme(String theme) {
		// getIdentifier looks the style up by name in this package; a name with no matching style
		// yields 0.
		int resId = getResources().getIdentifier(theme, "style", "app.defender.mobileswipe");
		setTheme(resId);
        
        // Store the current theme in the preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        // Writing the name back stores the "Default" fallback on first run.
        editor.putString("theme", theme);
        editor.commit();
	}
	
	private void showHideSplashScreen(boolean showSplashScreen) {
		int splashScreenVisibility = View.GONE;
		if (showSplashScreen) {
			splashScreenVisibility = View.VISIBLE;
		}
		
		// Also called from onPostExecute on the UI thread, where runOnUiThread runs each change at
		// once.
		ImageView logo = (ImageView)findViewById(R.id.companyLogo);
		this.runOnUiThread(new SetVisibilityRunnable(logo, splashScreenVisibility));
		TextView tv = (TextView)findViewById(R.id.loadStatus);
		this.runOnUiThread(new SetVisibilityRunnable(tv, splashScreenVisibility));
		tv = (TextView)findViewById(R.id.spacer);
		this.runOnUiThread(new SetVisibilityRunnable(tv, splashScreenVisibility));
	}
	
	/**
	 * Dynamically change the config based preferences
	 * @param activity
	 */
	private void manipulateConfig(Activity activity) {
		// Expects _config to be loaded, since both branches below read it; runs on the startup
		// task's thread.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		TextView loadStatus = (TextView)findViewById(R.id.loadStatus);
		boolean forceConfigUpgrade = false;
		
		// Do the config preferences exist?  If not, set them...
		if (prefs.getString("configPort", "0").equals("0")) {
			SharedPreferences.Editor editPrefs = prefs.edit();
			editPrefs.putString("configPort", String.valueOf(Config.PORT));
			editPrefs.putBoolean("autoConfigUpdates", true);
			editPrefs.putString("configPassword", "<DEFAULT_CONFIG_PASSWORD>");
			editPrefs.commit();
		} else if (!Integer.toString(_config.getPort()).equals(prefs.getString("configPort", String.valueOf(Config.PORT)))) {
			forceConfigUpgrade = true;
		}
		
		// Only perform the update if preference enables it (or the configured port changed)
		if (prefs.getBoolean("autoConfigUpdates", true) || forceConfigUpgrade) {
			String owner = prefs.getString("owner", "");
			// A blank owner is filled once with the device's 10-digit number and stored so later
			// runs reuse it.
			if (owner.equals("")) {
				owner = Phone.getMy10DigitPhoneNumber(this);
				SharedPreferences.Editor editPrefs = prefs.edit();
				editPrefs.putString("owner", owner);
				editPrefs.commit();
			}
			int port = Integer.parseInt(prefs.getString("configPort", "59460"));
			String password = prefs.getString("configPassword", "<FALLBACK_CONFIG_PASSWORD>");
			// The forced check runs synchronously on this background thread and does not touch
			// lastConfigCheck.
			if (forceConfigUpgrade) {
				// Check for new config
				this.runOnUiThread(new TextViewRunnable(loadStatus, "Checking for new configuration..."));
				String newConfig = Config.getUpdate(this, "Mobile Swipe", _config.getVersion(), port, password);
				// A null or empty reply means no new config, and the loaded one is kept.
				if (newConfig != null && !newConfig.equals("")) {
					// Update config
					this.runOnUiThread(new TextViewRunnable(loadStatus, "Loading new configuration..."));
					// The new text is written to the local file first, and the reload below then
					// reads it back into _config.
					Config.updateLocalConfigFile(newConfig, MobileSwipe.BaseMobileSwipeDir, SwipeForm.SEED);

					// Now reload the config for the UI
					try {
						_config = MobileSwipeConfig.getInstance(activity, MobileSwipe.BaseMobileSwipeDir, SwipeForm.SEED);
					} catch (Exception e) {
						this.runOnUiThread(new AlertOKDialogRunnable(this, "An error occurred during startup of Mobile Swipe.  Please contact your support person.", "Error", true));
					}
					
					SharedPreferences.Editor editPrefs = prefs.edit();
					// The reloaded config's port is stored so the preference and config agree on
					// the next start.
					editPrefs.putString("configPort", Integer.toString(_config.getPort()));
					editPrefs.commit();
				}
			} else {
				// Without a forced update, the check runs only when the config's own frequency
				// says it is due.
				CheckFrequency freq = _config.getConfigCheckFrequency();
	    		Calendar today = Calendar.getInstance();
				// The old default date makes a first daily or weekly check due at once.
				String lastCheckFromPrefs = prefs.getString("lastConfigCheck", "01/01/2000");
				DateFormat format = new SimpleDateFormat(app.defender.mobileapp.controls.Date.MOBILECLOSEOUT_DATE_FORMAT);
				// Starts as now, so an unreadable stored date is replaced with today and a daily
				// check then waits until tomorrow.
				Date dLastCheck = today.getTime();
				try {
					dLastCheck = format.parse(lastCheckFromPrefs);
				} catch (ParseException e) {
					// Unreadable last check date: store today instead
					e.printStackTrace();
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("lastConfigCheck", app.defender.mobileapp.controls.Date.getStringDate(dLastCheck));
					ed.commit();
				}
				// Both dates are cut to midnight so the comparison is by day: a check yesterday at
				// 23:00 becomes yesterday 00:00, which is before today 00:00, so the daily check
				// is due.
				today.set(Calendar.MINUTE, 0);
				today.set(Calendar.HOUR_OF_DAY, 0);
	    		today.set(Calendar.SECOND, 0);
	    		today.set(Calendar.MILLISECOND, 0);
	    		
	    		Calendar lastCheck = Calendar.getInstance();
	    		lastCheck.setTime(dLastCheck);
	    		lastCheck.set(Calendar.MINUTE, 0);
	    		lastCheck.set(Calendar.HOUR_OF_DAY, 0);
	    		lastCheck.set(Calendar.SECOND, 0);
	    		lastCheck.set(Calendar.MILLISECOND, 0);
	    		
	    		// Midnight seven days ago; a weekly check is due only if the last one is strictly
	    		// earlier, so 7 days back is not due and 8 days back is.
	    		Calendar lastWeek = Calendar.getInstance();
	    		lastWeek.add(Calendar.DATE, -7);
	    		lastWeek.set(Calendar.MINUTE, 0);
	    		lastWeek.set(Calendar.HOUR_OF_DAY, 0);
	    		lastWeek.set(Calendar.SECOND, 0);
	    		lastWeek.set(Calendar.MILLISECOND, 0);
	    		
				if (freq == CheckFrequency.AtEachStartup ||
						(freq == CheckFrequency.FirstStartupEachDay && lastCheck.before(today)) ||
						(freq == CheckFrequency.OncePerWeek && lastCheck.before(lastWeek))) {
					// The date is stored before the update starts, so a failed update still counts
					// as this period's check.
					Date todayDate = Calendar.getInstance().getTime();
		    		SharedPreferences.Editor e = prefs.edit();
		    		e.putString("lastConfigCheck", app.defender.mobileapp.controls.Date.getStringDate(todayDate));
		    		e.commit();
					// Now check for config update
					new CheckForConfigUpdate().execute(activity, Integer.toString(port), password, "Mobile Swipe", _config.getVersion(), MobileSwipe.BaseMobileSwipeDir, SwipeForm.SEED);
				}
			}
		}
	}
	
	private void registerContentObserver() {
        ContentResolver cr = this.getContentResolver();
		
        // Creates a content observer to track transaction status changes.
        _observer = new TransactionContentObserver(_handler, this);
        
        // Watch the transaction provider for changes.
        cr.registerContentObserver(TransactionContentProvider.CONTENT_URI, true, _observer);
	}
	
	private void unregisterContentObserver() {
		ContentResolver cr = this.getContentResolver();
		// Removes the instance registered in the last onResume.
		cr.unregisterContentObserver(_observer);
	}
	
    /**
     * Change the background based on whether test mode or not
     */
    protected void changeBackground() {
    	// Before startup finishes, the root layout may not be ready, so nothing is changed.
    	if (_alreadyStarted) {
	    	boolean testMode = 
	    		PreferenceManager.getDefaultSharedPreferences(this).getBoolean("testMode", false);
	    	
	    	RelativeLayout rl = (RelativeLayout)findViewById(R.id.root_swipe_layout_id);
	    	if (testMode) {
	    		rl.setBackgroundResource(R.drawable.testmode);
	    	} else {
	    		rl.setBackgroundColor(Color.BLACK);
	    	}
    	}
    }
	
	/**
	 * This AsyncTask removes transactions from the history that are older than 14 days
	 */
	private class RemoveHistory extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			// Reads every transaction row in id order, taking the date from column 2 and the id
			// from column 0.
			ContentResolver cr = SwipeForm.this.getContentResolver();
			Cursor transactions = 
				cr.query(TransactionContentProvider.CONTENT_URI, 
		                null, 
		                null,
		                null,
					    "_id ASC");
			transactions.moveToFirst();
			
			Calendar cal = Calendar.getInstance();
			// The cutoff keeps the current time of day: a row 14 days minus one hour old is kept,
			// and one 15 days old is deleted.
			cal.add(Calendar.DATE, -14);
			Date cutOffDate = cal.getTime();
			List<String> rowIDsToDelete = new ArrayList<String>();
			while (!transactions.isAfterLast())
			{
				String strDate = transactions.getString(2);
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				try {
					// Rows whose date does not match this format are logged and skipped, so they
					// are never deleted here.
					Date transactionDate = formatter.parse(strDate);
					if (transactionDate != null) {
						if (transactionDate.before(cutOffDate)) {
							// Submit this row to be deleted
							rowIDsToDelete.add(Integer.toString(transactions.getInt(0)));
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				transactions.moveToNext();
			}
			// The cursor is closed before the delete so the provider is not read and written at
			// the same time.
			transactions.close();
			
			// Delete the rows now that we are done reading the content provider
			if (rowIDsToDelete.size() > 0) {
				// Ids 3 and 7 build "_id = 3 OR _id = 7 OR ", and cutting the last four characters
				// removes the trailing " OR ".
				String where = "";
				for (String i : rowIDsToDelete) {
					where += "_id = " + i + " OR ";
				}
				
				where = where.substring(0, where.length() - 4);
				cr.delete(TransactionContentProvider.CONTENT_URI, where, null);
			}
			return null;
		}
	}
	
	/**
	 * <p>On Startup, this AsyncTask will perform the following tasks:</p>
	 * <p>- Preferences and config will be set</p>
	 * <p>- Config will updated</p>
	 * <p>- UI will be displayed</p>
	 */
	private class AppStartup extends AsyncTask<Object, Void, Void> {

		/**
		 * Set in doInBackground and used in onPostExecute as the context for the alert dialogs.
		 */
		private Activity _activity;
		
		@Override
		protected Void doInBackground(Object... params) {
			HtmlFormData htmlFormData = null;
			try {
		    	// A URI such as /a/b/c/d gives LoB a, invoice b, amount c and user id d. Fewer
		    	// than three segments are ignored, and any exception is printed while startup goes
		    	// on without URI data.
		    	Intent callingIntent = getIntent();
		    	Uri data = callingIntent.getData();
		        if (data != null) {
		        	List <String> htmlParams = data.getPathSegments();
		        	if (htmlParams.size() >= 3) {
		        		htmlFormData = new HtmlFormData();
		        		
		        		htmlFormData.setHtmlLoB(htmlParams.get(0));
			        	htmlFormData.setHtmlInvoice(htmlParams.get(1));
			        	htmlFormData.setHtmlAmountString(htmlParams.get(2));
			        	// The user id is a fourth segment that a link may leave out
			        	if (htmlParams.size() > 3) htmlFormData.setHtmlUserId(htmlParams.get(3));
			        	
			        	System.out.println("UserID = " + htmlFormData.getHtmlUserId());
		        	}
		        }
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			
			// Init config.
			Activity activity = (Activity)params[0];
			this._activity = activity;
			PreferenceManager.getDefaultSharedPreferences(activity);
			loadConfigAndUpdateUI(activity);
			// A config that failed to load has shown its error, whose OK ends the activity
			if (_config == null) {
				// A cancelled task skips onPostExecute, so the splash stays behind the error
				// dialog and startup stops here.
				cancel(false);
				return null;
			}
			
			// Dynamically manipulate the config if needed (ie. update it)
			manipulateConfig(activity);
			
			// Finalize the startup by showing the UI
			SwipeForm.this.runOnUiThread(new TextViewRunnable((TextView)findViewById(R.id.loadStatus), "Finalizing startup..."));
			// The named control map is cleared before a new layout is built from the config.
			NamedControls.getInstance().clearControlMap();
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_swipeFormData = _config.getSwipeFormData();
			_swipeFormData.buildLayout(inflater, activity, R.id.SwipeFormLayout, htmlFormData);
			
			return null;
		}
		
	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // Runs on the UI thread once the layout has been built.
	        showHideSplashScreen(false);
	        _alreadyStarted = true;
	        changeBackground();
	        
	    	// Load Transaction if there are any pending 
	    	ContentResolver cr = SwipeForm.this.getContentResolver();
			// Only rows whose status matches the pending text are queried; one row is enough to
			// show the reminder.
			Cursor transactions = 
				cr.query(TransactionContentProvider.CONTENT_URI, 
		                null, 
		                "status='" + TransactionDBAdapter.STATUS.STATUS_PENDING.getText() + "'",
		                null,
					    null);
			transactions.moveToFirst();
			
			if (!transactions.isAfterLast()) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity);
		          
			    alertBuilder.setMessage("There are pending transactions in your history.  Please open the history, " +
			    		"select the pending transaction, and check the status.");
			    alertBuilder.setCancelable(false);
			    alertBuilder.setPositiveButton("OK", null);
			    AlertDialog dlg = alertBuilder.create();
			    dlg.setTitle("Pending Transactions");
			    dlg.show();
			}
			transactions.close();
        
	    	// Now see if the port is still default (need to configure user)
	    	String tempPort = PreferenceManager.getDefaultSharedPreferences(_activity).getString("configPort", "59460");
	    	// A port still at "59460" or "0" means this device has no custom configuration, so
	    	// transactions cannot be processed yet.
	    	if (tempPort.equals("59460") || tempPort.equals("0")) {
	    		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity);
		          
			    alertBuilder.setMessage("Mobile Swipe needs to be configured before transactions can be " +
			    		"processed.  Please contact Example Support at +15550100000 for assistance.");
			    alertBuilder.setCancelable(false);
			    alertBuilder.setPositiveButton("OK", null);
			    AlertDialog dlg = alertBuilder.create();
			    dlg.setTitle("Warning!");
			    dlg.show();
	    	}
	    }
	}
}
