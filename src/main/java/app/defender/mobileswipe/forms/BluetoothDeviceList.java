package app.defender.mobileswipe.forms;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * This is a custom activity class used for showing the list of possible Bluetooth devices.
 */
public class BluetoothDeviceList extends ListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		boolean validList = false;
		Intent intent = this.getIntent();
		// The caller must supply the device names as a String array under "deviceArray"; each
		// entry becomes one row.
		if (intent.hasExtra("deviceArray")) {
			String[] list = intent.getStringArrayExtra("deviceArray");
			if (list != null && list.length > 0) {
				try {
				    // create an ArrayAdapter from the String Array
			    	ArrayAdapter< CharSequence > adapter =
				    	new ArrayAdapter< CharSequence >(this, android.R.layout.simple_list_item_1, list);
			    	setListAdapter(adapter);
			    	validList = true;
				}
				catch (Throwable t) {
				}
			}
		}
    	// Any path that does not set an adapter ends here, including a missing extra, a null or
    	// empty array, or a failure while building the adapter; the dialog's OK ends the activity and
    	// the caller then gets RESULT_CANCELED instead of a selection.
    	if ( !validList ) {
    		AlertDialog.Builder bldr = new AlertDialog.Builder( this );
    		bldr.setCancelable(false);
    		bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				finish();
    			}
    		});
    		bldr.setTitle("Information");
    		bldr.setMessage("No devices found.");
    		AlertDialog dlg = bldr.create();
    		dlg.show();
    		setResult( RESULT_CANCELED );
    	}
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// put the selected item into an Intent and 
		//   return it to the parent Activity
		Intent result = new Intent();
		// The returned "selected" string is the exact text of the tapped row, so it matches an
		// entry of the "deviceArray" extra the caller passed in.
		result.putExtra("selected", this.getListAdapter().getItem(position).toString());
		setResult( RESULT_OK, result );
		this.finish();
	}
}
