/*
 * Lists stored card transactions from the transaction content provider and lets the user delete
 * one, delete all, or ask the server for the final status of a pending one. Every change reloads
 * the rows through getTransactionList, which replaces the shared _transactions list, and then
 * installs a fresh TransactionAdapter, because each adapter is bound to the list object it was
 * built with. Context menu positions index straight into _transactions, so the list and the
 * adapter must stay in step. Status updates run in the UpdateStatus background task, which
 * rewrites the record through the provider and reloads the list when it finishes.
 */
package app.defender.mobileswipe.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.defender.mobileapp.Config;
import app.defender.mobileswipe.Preferences;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.db.StoredTransaction;
import app.defender.mobileswipe.db.TransactionContentProvider;
import app.defender.mobileswipe.db.TransactionDBAdapter;
import app.defender.mobileswipe.parsers.TransactionPullParser;
import app.defender.mobileswipe.serialization.data.TransactionResult;

import java.util.ArrayList;
import java.util.List;

public class History extends ListActivity 
{
	/**
	 * Shared by the adapter, the context menu handlers and the background task, and replaced by a
	 * new list on every reload.
	 */
	private List<StoredTransaction> _transactions = new ArrayList<StoredTransaction>();

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since a theme set after the views are inflated does not
        // apply to them.
        changeTheme();
        setContentView(R.layout.history);
        _transactions = getTransactionList();
        setListAdapter(new TransactionAdapter());
        ListView list = getListView();
        // A long press on a row then goes through onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(list);       
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
		// info.position is the row's index in _transactions, which matches the adapter order
		// because the adapter is built on that same list.
		menu.setHeaderTitle(_transactions.get(info.position).getInvoiceNumber());	
		// Options for pending transactions need to be different
		String[] contextMenuItems = new String[]{ "Delete" };
		if (_transactions.get(info.position).getStatus().equals(TransactionDBAdapter.STATUS.STATUS_PENDING.getText()))
		{
			contextMenuItems = new String[]{ "Delete", "Update Status" };
		}
		
		for (int i = 0; i < contextMenuItems.length; i++)
		{
			// Each item id equals its array index, so id 0 is always Delete and id 1 is Update
			// Status, which is the split onContextItemSelected relies on.
			menu.add(Menu.NONE, i, i, contextMenuItems[i]);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
	    AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	    int menuItemIndex = item.getItemId();
	    // Declared final so the dialog listener below can still read it after this method has
	    // returned.
	    final StoredTransaction st = _transactions.get(info.position);
	    
	    if (menuItemIndex == 0)
	    {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(History.this);
			alertBuilder.setMessage("Are you sure that you want to remove this transaction?");
			alertBuilder.setCancelable(true);
			alertBuilder.setPositiveButton("OK", new OnClickListener()
			{				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// The row id appended to the content URI addresses this one record, e.g. row
					// 12 gives CONTENT_URI/12.
					Uri transactionUri = Uri.withAppendedPath(TransactionContentProvider.CONTENT_URI, Integer.toString(st.getRowId()));
					ContentResolver cr = getContentResolver();
					cr.delete(transactionUri, null, null);
		            
					_transactions = getTransactionList();
					setListAdapter(new TransactionAdapter());
				}
			});
			alertBuilder.setNegativeButton("Cancel", null);
			AlertDialog dlg = alertBuilder.create();
			dlg.setTitle("Confirmation");
			dlg.show();  
	    }
	    else
	    {
			// Kept in the shared SwipeForm field so UpdateStatus can dismiss it in onPostExecute.
			SwipeForm.ProgressDlg = ProgressDialog.show(History.this, "", "Updating transaction status...");	    	
	    	UpdateStatus task = new UpdateStatus();
	    	// doInBackground reads these by position: index 0 is the activity, index 1 the
	    	// transaction id.
	    	task.execute(new Object[]{ History.this, st.getTransactionID() });
	    }
		
		return true;
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.historyformmenu, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = true;
		
		switch (item.getItemId())
		{
			case R.id.exitApp:
			{
				// Exit hands RESULT_OK back to the activity that started this one.
				setResult(Activity.RESULT_OK);
				this.finish();
				break;
			}
			case R.id.historyRefresh:
			{
				_transactions = getTransactionList();
				setListAdapter(new TransactionAdapter());
				break;
			}
			case R.id.deleteAllHistory:
			{
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(History.this);
				alertBuilder.setMessage("Are you sure that you want to delete the entire transaction history?");
				alertBuilder.setCancelable(true);
				alertBuilder.setPositiveButton("OK", new OnClickListener()
				{				
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						ContentResolver cr = getContentResolver();
						// Deleting on the base URI with no selection asks the provider to remove
						// every record.
						cr.delete(TransactionContentProvider.CONTENT_URI, null, null);
			            
						_transactions = getTransactionList();
						setListAdapter(new TransactionAdapter());
					}
				});
				alertBuilder.setNegativeButton("Cancel", null);
				AlertDialog dlg = alertBuilder.create();
				dlg.setTitle("Confirmation");
				dlg.show();  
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
				// Unknown items go to the framework, and its answer is returned.
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}	
	
	/**
	 * Also assigns _transactions as a side effect. If the query or a read throws, an error dialog
	 * is shown and the field keeps whatever it held, which can be the partly filled new list or
	 * the empty one of the first load.
	 */
	private List<StoredTransaction> getTransactionList()
	{
		Cursor transactions = null;
		try
		{
	        ContentResolver cr = getContentResolver();
	        // All columns in provider order are requested; the index reads below (0 row id, 6 auth
	        // code, 7 reason) depend on that order.
	        transactions = cr.query(TransactionContentProvider.CONTENT_URI, null, null, null, null);
	        transactions.moveToFirst();
	        // On a query with no rows, moveToFirst fails and isAfterLast is already true, so the
	        // result is an empty list.
	        _transactions = new ArrayList<StoredTransaction>(transactions.getCount());

	        while (!transactions.isAfterLast())
	        {
	        	// Auth code or reason text might not exist in the record, so substitute a placeholder
	        	String authCode = transactions.getString(6);
	        	String reasonText = transactions.getString(7);
	        	// A pending record holds a marker in the auth code column; it is shown as "?" just
	        	// like a missing code.
	        	authCode = (authCode == null || authCode.equals(TransactionDBAdapter.STATUS_PENDING_FOR_DB)) ? "?" : authCode;
	        	reasonText = (reasonText == null) ? "?" : reasonText;
		        StoredTransaction st = new StoredTransaction(transactions.getInt(0), 
		        		transactions.getString(1), transactions.getString(2), 
		        		transactions.getString(3), transactions.getString(4), 
		        		transactions.getString(5), authCode, reasonText);        
		        _transactions.add(st);
		        transactions.moveToNext();
	        }
	        
	        transactions.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// The cursor can still be open when the failure came from a read inside the loop.
			if (transactions != null) { transactions.close(); }
			
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(History.this);
			alertBuilder.setMessage("Transaction history could not be loaded.  Please contact your support person.");
			alertBuilder.setCancelable(false);
			alertBuilder.setPositiveButton("OK", null);
			AlertDialog dlg = alertBuilder.create();
			dlg.setTitle("Error");
			dlg.show();  		
		}

        return _transactions;
	}	
	
	private class TransactionAdapter extends ArrayAdapter<StoredTransaction>
	{
		public TransactionAdapter()
		{
			// The adapter keeps this list object, which is why each reload builds a new adapter
			// instead of reusing this one.
			super(History.this, R.layout.historyitemdisplay, R.id.invoice_number, _transactions);
		}
		
		public TransactionAdapter(final Context context, final int resId)
		{
		    super(context, resId);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			// convertView is a recycled row of the same layout; inflating only when it is null
			// avoids building a new row on every scroll.
			if (row == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.historyitemdisplay, parent, false);
			}
			
			// Reads the activity's current list directly; it is the same object the adapter holds
			// until the next reload swaps both.
			StoredTransaction transaction = _transactions.get(position);

			TextView tv = (TextView)row.findViewById(R.id.status);
			String status = transaction.getStatus();
			tv.setText("Status:");
			// The status picks the colours: failure gives red, pending yellow, success green, each
			// with black text; any other status keeps white text.
			int textColor = Color.WHITE;
			if (status.equals(TransactionDBAdapter.STATUS.STATUS_FAILURE.getText()))
			{
				row.setBackgroundColor(Color.RED);
				textColor = Color.BLACK;
			}
			else if (status.equals(TransactionDBAdapter.STATUS.STATUS_PENDING.getText()))
			{
				row.setBackgroundColor(Color.YELLOW);
				textColor = Color.BLACK;
			}
			else if (status.equals(TransactionDBAdapter.STATUS.STATUS_SUCCESS.getText()))
			{
				row.setBackgroundColor(Color.GREEN);
				textColor = Color.BLACK;
			}
			tv.setTextColor(textColor);
			
			tv = (TextView)row.findViewById(R.id.status_value);
			tv.setText(status);
			tv.setTextColor(textColor);			
			
			tv = (TextView)row.findViewById(R.id.invoice_number);
			tv.setText("Invoice:");
			tv.setTextColor(textColor);
			
			tv = (TextView)row.findViewById(R.id.invoice_number_value);
			tv.setText(transaction.getInvoiceNumber());
			tv.setTextColor(textColor);			
			
			tv = (TextView)row.findViewById(R.id.transaction_date);
			tv.setText("Date:");
			tv.setTextColor(textColor);
			
			tv = (TextView)row.findViewById(R.id.transaction_date_value);
			tv.setText(transaction.getDate());
			tv.setTextColor(textColor);			
			
			tv = (TextView)row.findViewById(R.id.transaction_amount);
			tv.setText("Amount:");
			tv.setTextColor(textColor);
			
			tv = (TextView)row.findViewById(R.id.transaction_amount_value);
			tv.setText(transaction.getAmount());
			tv.setTextColor(textColor);	
			
			tv = (TextView)row.findViewById(R.id.transaction_additional_detail);
			// A failed transaction shows its reason, every other status shows the auth code.
			if (status.equals(TransactionDBAdapter.STATUS.STATUS_FAILURE.getText()))
			{
				tv.setText("Reason:");
			}
			else
			{
				tv.setText("AuthCode:");
			}
			tv.setTextColor(textColor);
			
			tv = (TextView)row.findViewById(R.id.transaction_additional_detail_value);
			if (status.equals(TransactionDBAdapter.STATUS.STATUS_FAILURE.getText()))
			{
				String reason = transaction.getReasonText();
				// An empty reason or the pending marker shows as Unknown; a null reason was
				// already turned into "?" while loading, so it shows as "?".
				if (TextUtils.isEmpty(reason) || reason.equals(TransactionDBAdapter.REASON_TEXT_PENDING))
				{
					reason = "Unknown";
				}
				tv.setText(reason);
			}
			else
			{
				tv.setText(transaction.getAuthCode());
			}
			tv.setTextColor(textColor);				
			
			return (row);
		}
	}
	
	/**
	 * Runs the status request off the UI thread; _activity and _success are set in doInBackground
	 * and read in onPostExecute, which the framework runs afterwards on the UI thread.
	 */
	private class UpdateStatus extends AsyncTask<Object, Void, Void>
	{
		private Activity _activity = null;
		private boolean _success = true;
		
		@Override
		protected Void doInBackground(Object... params) 
		{
			_activity = (Activity)params[0];
			String transactionID = (String)params[1];
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);			
			String port = prefs.getString("configPort", String.valueOf(Config.PORT));	
			String password = prefs.getString("configPassword", "CHANGE_ME");			
	        String uri = "https://payments.example:" + port + "/Streamline/GetTransactionResult/" + transactionID;
	        
	        Cursor c = null;
	        TransactionDBAdapter dbAdapter = null;
	        try
	        {
	        	// Get the transaction result from the web api
		        TransactionPullParser parser = new TransactionPullParser(uri, port, password);
		        TransactionResult result = parser.parse();
		        
		        // Set the values to update the SQLite record
		        dbAdapter = new TransactionDBAdapter(_activity);
		        // Looks the record up by transaction id; column 0 gives the row id for the
		        // provider URI, and columns 1 to 3 and 7 are copied back unchanged.
		        c = dbAdapter.getTransaction(transactionID);
		        c.moveToFirst();		        
		        Uri recordUri = Uri.withAppendedPath(TransactionContentProvider.CONTENT_URI, c.getString(0));
		        ContentValues values;
		        // Response code 1 marks the record as success with the server's auth code; any
		        // other code marks it failure with the auth code 000000.
		        if (result.getResponseCode() == 1)
		        {
		        	values = TransactionDBAdapter.createContentValues(c.getString(1), c.getString(2), 
		        			c.getString(3), transactionID, TransactionDBAdapter.STATUS.STATUS_SUCCESS.getText(), 
		        			result.getAuthCode(), c.getString(7));
		        	
		        }
		        else
		        {
		            values = TransactionDBAdapter.createContentValues(c.getString(1), c.getString(2), 
		            		c.getString(3), transactionID, TransactionDBAdapter.STATUS.STATUS_FAILURE.getText(), 
		            		"000000", c.getString(7));
		        }
		        // Closing here on the normal path leaves the finally block nothing to do, since
		        // its check then sees a closed cursor.
		        c.close();
		        dbAdapter.close();
		        
		        // Update the SQLite record
		        ContentResolver cr = getContentResolver();
		        cr.update(recordUri, values, null, null);
	        }
	        catch (Exception ex)
	        {
	        	// Any exception in the request, the parse or the record update only clears the
	        	// flag; the error is shown in onPostExecute.
	        	_success = false;
	        }
	        finally
			{
				// Covers a failure before the normal close, so the cursor and database are not left
				// open.
				if (c != null && !c.isClosed())
				{
					c.close();
					dbAdapter.close();
				}
			}
	        
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Dismisses the progress dialog shown in onContextItemSelected before this task was
			// started.
			SwipeForm.ProgressDlg.dismiss();

			if (!_success)
			{
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity);
				alertBuilder.setMessage("The transaction status could not be updated.  Please contact your support person.");					
				alertBuilder.setCancelable(false);
				alertBuilder.setPositiveButton("OK", null);
				AlertDialog dlg = alertBuilder.create();
				dlg.setTitle("Error");
				dlg.show();  					    		
			}
			
			// Screen needs to be refreshed anyway...
			_transactions = getTransactionList();
			// A new adapter is needed because getTransactionList has replaced the list the old
			// adapter held.
			setListAdapter(new TransactionAdapter());					
		}
	}
	
	/**
	 * Reads the saved theme name, falling back to "Default" when none is saved, and applies it.
	 */
	private void changeTheme()
	{
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	String theme = prefs.getString("theme", "Default");
    	changeTheme(theme);
	}
	
    protected void changeTheme(String theme)
    {
        // The style is looked up by name in the app package, so the saved value must match a style
        // resource name; the name is then saved back, which stores "Default" on first run.
        int resId = getResources().getIdentifier(theme,"style","app.defender.mobileswipe");
        setTheme(resId);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("theme", theme);
        editor.commit();
    }	
}
