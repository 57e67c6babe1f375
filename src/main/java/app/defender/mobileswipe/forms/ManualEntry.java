/*
 * Shows the manual card entry screen, whose fields are built at runtime from the MobileSwipe
 * configuration into the ManualEntryLayout container. While the screen is in the foreground it
 * watches the transaction content provider: onResume registers a new TransactionContentObserver
 * and onPause unregisters it, so the two calls come in pairs. The options menu opens the history
 * list or the settings screen, or ends the activity with RESULT_OK or the result code -2.
 */
package app.defender.mobileswipe.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import app.defender.mobileswipe.Preferences;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.db.TransactionContentObserver;
import app.defender.mobileswipe.db.TransactionContentProvider;
import app.defender.mobileswipe.serialization.MobileSwipeConfig;

public class ManualEntry extends Activity 
{
	/**
	 * Observer callbacks are posted through this handler, which is bound to the thread that
	 * creates the activity, the UI thread.
	 */
	public Handler _handler = new Handler();
	/**
	 * Replaced on every onResume; onPause unregisters the current one.
	 */
	public TransactionContentObserver _observer = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Check for a service order number
        Intent intent = getIntent();
        String serviceOrderNumber = intent.getStringExtra("com.defender.mobileswipe.serviceOrderNumber");
        
        // Change to the correct theme
        changeTheme();
        // The theme is applied first because it has to be in place before the layout is inflated.
        setContentView(R.layout.manualentry);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MobileSwipeConfig config = SwipeForm.getConfig(this);
        // Without a config the form cannot be built, so an error dialog is shown and its OK ends
        // the activity with RESULT_OK.
        if (config != null)
        {
        	config.getManualEntryFormData().buildLayout(inflater, 
            		ManualEntry.this, R.id.ManualEntryLayout, null);
        }
        else
        {
        	AlertDialog.Builder bldr = new AlertDialog.Builder(ManualEntry.this);
			bldr.setCancelable(false);
			bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			bldr.setTitle("Error");
			bldr.setMessage("The manual transaction screen could not be built.  Please contact a support person.");
			AlertDialog dlg = bldr.create();
			dlg.show();  
			
			this.setResult(Activity.RESULT_OK);
        }
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();		
		
        // Swap background image to indicate test mode
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    boolean testMode = prefs.getBoolean("testMode", false);   	
        // Done in onResume so a test mode change made in the settings screen shows as soon as the
        // user returns.
        LinearLayout ll = (LinearLayout)this.findViewById(R.id.root_manual_id);
	    if (testMode)
	    {
	    	ll.setBackgroundResource(R.drawable.testmode);
	    }
	    else
	    {
	    	ll.setBackgroundColor(Color.BLACK);
	    }
	    
		registerContentObserver();
	}   	
	
	@Override
	protected void onDestroy()
	{
		// Stop and remove the progress dialog
		if (SwipeForm.ProgressDlg != null && SwipeForm.ProgressDlg.isShowing())
		{
			// SwipeForm.ProgressDlg is shared across screens, so a dialog still showing when this
			// activity is destroyed is dismissed here.
			SwipeForm.ProgressDlg.dismiss();
		}
		
		super.onDestroy();
	} 	
	
	@Override
	protected void onPause()
	{
		super.onPause();		
		
		unregisterContentObserver();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.manualformmenu, menu);
		
		return true;
	}
	
	private void changeTheme()
	{
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	String theme = prefs.getString("theme", "Default");
    	changeTheme(theme);
	}
	
    protected void changeTheme(String theme)
    {
        int resId = getResources().getIdentifier(theme,"style","app.defender.mobileswipe");
        setTheme(resId);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("theme", theme);
        editor.commit();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = true;
		
		switch (item.getItemId())
		{
			case R.id.exitApp:
			{
				setResult(Activity.RESULT_OK);
				this.finish();
				break;
			}
			case R.id.history:
			{
	            Intent i = new Intent(this, History.class);
	            // Started for a result with SwipeForm.HISTORY as the request code, so History's
	            // exit result comes back to this activity.
	            startActivityForResult(i, SwipeForm.HISTORY);				
	            handled = super.onOptionsItemSelected(item);
	            break;
			}
			case R.id.changeToSwipe:
			{
				// -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
				// this choice apart from exit.
				setResult(-2);
				this.finish();
				handled = false;
				break;
			}
			case R.id.appSettings:
			{
	            Intent i = new Intent(this, Preferences.class);
	            startActivity(i);
	            break;
			}
			default:
			{
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}
	
	private void registerContentObserver()
	{
		ContentResolver cr = this.getContentResolver();
		_observer = new TransactionContentObserver(_handler, this);
		// Passing true also reports changes to per-record URIs under CONTENT_URI, such as those
		// used for single deletes and updates.
		cr.registerContentObserver(TransactionContentProvider.CONTENT_URI, true, _observer);			
	}
	
	private void unregisterContentObserver()
	{
		ContentResolver cr = this.getContentResolver();
		// Removes the observer made in the matching onResume.
		cr.unregisterContentObserver(_observer);	
	}	
}
