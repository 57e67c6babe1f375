/*
 * Submits card charges to a payment gateway off the main thread and records each outcome in the
 * local transaction store. An activity binds through LocalBinder or reaches the running service
 * with getInstance, then calls one of the two submitTransaction overloads, which remember the
 * activity and start an AsyncTask. The task posts the swipe or manual-entry data through a pull
 * parser on a background thread and rewrites the matching transaction row with the gateway's
 * status, auth code and reason. Back on the main thread it dismisses the swipe form's progress
 * dialog, then either shows a connection-error dialog whose OK stops the service or stops it at
 * once.
 */
package app.defender.mobileswipe.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.defender.mobileapp.Phone;
import app.defender.mobileswipe.db.TransactionContentProvider;
import app.defender.mobileswipe.db.TransactionDBAdapter;
import app.defender.mobileswipe.forms.SwipeForm;
import app.defender.mobileswipe.parsers.CardSwipeDataPullParser;
import app.defender.mobileswipe.parsers.ManualDataPullParser;
import app.defender.mobileswipe.serialization.data.CardSwipeData;
import app.defender.mobileswipe.serialization.data.CreditCardAuth;
import app.defender.mobileswipe.serialization.data.TransactionResult;

public class LocalService extends Service {
   private final String TAG = "LocalService"; 

   /**
    * Starts as a plainly constructed object, so getInstance never returns null before the first
    * onCreate; onCreate then replaces it with the instance the system created.
    */
   private static LocalService _instance = new LocalService();

	private final IBinder _binder = new LocalBinder();
	
   public LocalService() { }

   @Override
	public void onCreate() 
	{
	   // From here on getInstance hands out the live service; a later onCreate overwrites it with
	   // the newest instance.
	   _instance = this;
	}
   
	public static LocalService getInstance() { return _instance; }
	

    /**
     * Returned by onBind, so a client in the same process can cast the binder, call getService and
     * reach this object and its submitTransaction methods directly.
     */
    public class LocalBinder extends Binder 
    {
        public LocalService getService() 
        {
            return LocalService.this;
        }
    }
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return _binder;
	}           
	
    @Override
    public void onStart(Intent intent, int startId) 
    {
        Log.i(TAG, "onStart: Received start id = " + startId + ": " + intent);
     
        super.onStart(intent, startId);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
       Log.i(TAG, "onStartCommand: Received start id = " + startId + ": " + intent);

       // START_STICKY asks the system to recreate the service after killing it, possibly with a
       // null intent; only the log line above reads the intent, and string concatenation prints it
       // as null.
       return START_STICKY;
    }        

   /**
    * Set by both submitTransaction overloads and read by the tasks when they run, for the phone
    * lookup, the database update and the dialogs, so a task uses whichever activity submitted most
    * recently.
    */
   private Activity _activity;
   private boolean _successfulConnection = true;

   /**
    * Returns the value of _successfulConnection at call time. The charge runs asynchronously, so
    * the outcome of this call is not reflected; the swipe task keeps its own flag, so this one
    * stays true and so does the return value.
    */
   public boolean submitTransaction(Activity activity, 
                                    String port,
                                    String password, 
                                    String testMode, 
                                    CardSwipeData cardData) 
   {
      boolean result = false;
      _activity = activity;
      
      // doInBackground reads the arguments back by position: activity, port, password, testMode,
      // then the card data at index 4; changing the order here means changing the casts there.
      new SubmitSwipeCharge().execute(activity,port,password, testMode, cardData);
      
      if (_successfulConnection)
         result = true;
      
      return result;
   }
   
   public void submitTransaction(Activity activity, 
                                 String port,
                                 String password, 
                                 String testMode, 
                                 CreditCardAuth cardAuth) 
   {
      _activity = activity;

      // Same positional layout as the swipe overload, with the card authorization at index 4;
      // nothing is returned, so the outcome reaches the user only through the task's dialog.
      new SubmitManualCharge().execute(activity,port,password, testMode, cardAuth);
   }  


   /**
    * Rewrites the stored row for transactionID with the gateway result. Response code 1 maps to
    * STATUS_SUCCESS and any other value, such as 0 or 2, to STATUS_FAILURE. Columns 1 to 3 of the
    * first row from getTransaction are copied unchanged into the new values, and column 0 is
    * appended to the provider URI to address the row. Runs on the background thread; anything it
    * throws is caught by the calling task.
    */
   private void updateTransactionInDB(Activity activity, int responseCode, String transactionID, String authCode, String reasonText)
   {
       TransactionDBAdapter.STATUS status;

       if (responseCode == 1)
          status = TransactionDBAdapter.STATUS.STATUS_SUCCESS;
       else
          status = TransactionDBAdapter.STATUS.STATUS_FAILURE;

       TransactionDBAdapter db = new TransactionDBAdapter(_activity);
       Cursor c = db.getTransaction(transactionID);
       c.moveToFirst();
       ContentValues values = TransactionDBAdapter.createContentValues( c.getString(1),
                                                                       c.getString(2),
                                                                       c.getString(3),
                                                                       transactionID,
                                                                       status.getText(),
                                                                       authCode,
                                                                       reasonText);
       
       // Column 0 must be read before the cursor closes; the update below needs only the built URI
       // and values.
       Uri uri = Uri.withAppendedPath(TransactionContentProvider.CONTENT_URI, c.getString(0));
       c.close();
       db.close();
       _activity.getContentResolver().update(uri, values, null, null);
   }

   private class SubmitSwipeCharge extends AsyncTask <Object,Void,Void> 
   {
      /**
       * One task posts one swipe, so a failed post never changes the dialog of a later swipe.
       */
      private boolean _successfulConnection = true;
      
      @Override
      protected Void doInBackground(Object... params)
      {
         // get the activity off the parameter list
         Activity activity           = (Activity)params[0];
         String   port               = (String)  params[1];
         String   password           = (String)  params[2];
         String   testMode           = (String)  params[3];
         CardSwipeData cardData      = (CardSwipeData)params[4];
                    
         // Attached before parsing, so the request the parser sends carries the phone number; it
         // is looked up through the stored _activity.
         cardData.setPhoneNumber(Phone.getMy10DigitPhoneNumber(_activity));
             
         // The port is placed after the host and testMode becomes the last path segment, so both
         // choose the endpoint the parser posts to.
         String uri = "https://gateway.example:" + port + "/Streamline/NewSwipeTransaction/" + testMode;
        
         // create the parser
         CardSwipeDataPullParser parser = new CardSwipeDataPullParser(uri, port, password);

         // attempt to process the data
         try 
         {
            // Any exception here, from the network, the parse or the database update, clears the
            // flag, so a failed row update is reported to the user the same way as a lost
            // connection.
            TransactionResult result = parser.parse(cardData);
            updateTransactionInDB(activity, result.getResponseCode(), cardData.getTransactionID(), result.getAuthCode(), result.getReasonText());
         } catch (Exception e) {
             _successfulConnection = false;
         }
         
         return null;
      }
      
      @Override protected void onPostExecute(Void result) 
      {
         super.onPostExecute(result);
         
         try
         {
            // Runs on the main thread after doInBackground has returned; if dismissing the swipe
            // form's progress dialog throws, the catch below stops the service without showing
            // anything.
            SwipeForm.ProgressDlg.dismiss();

            if (!_successfulConnection)
            {
               AlertDialog.Builder alertBuilder = new AlertDialog.Builder( _activity );
               alertBuilder.setMessage("An error occurred while trying to transmit the data.  Please make sure that an internet connection is available and try again.");
               // Not cancelable, so OK is the only way to close it and the service stops only
               // after the user has seen the error.
               alertBuilder.setCancelable( false );
               alertBuilder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                     public void onClick( DialogInterface dialog, int id) {
                        stopSelf();
                     }
               });

               AlertDialog alert = alertBuilder.create();
               alert.setTitle("Connection Error");
               alert.show();
            }
            else
            {
               // On success no dialog is shown; the transaction row already carries the gateway's
               // status.
               stopSelf();
            }
         } catch (Exception e) {
            // No dialog could be shown, so nobody will press its OK
            stopSelf();
         }
       }
   } 

   /**
    * Posts a manually entered card the way SubmitSwipeCharge posts a swipe, without attaching a
    * phone number, and keeps its own per-task flag.
    */
   private class SubmitManualCharge extends AsyncTask <Object,Void,Void> 
   {
      private boolean _successfulConnection = true;
      
      @Override
      protected Void doInBackground(Object... params)
      {
         // get the activity off the parameter list
         Activity activity = (Activity)params[0];
         String   port               = (String)  params[1];
         String   password           = (String)  params[2];
         String   testMode           = (String)  params[3];
         CreditCardAuth cca      = (CreditCardAuth)params[4];
                    
         String uri = "https://gateway.example:" + port + "/Streamline/NewManualTransaction/" + testMode;

         // create the parser
         ManualDataPullParser parser = new ManualDataPullParser(uri, port, password);

         // attempt to process the data
         try 
         {
            TransactionResult result =  parser.parse(cca);
            updateTransactionInDB(activity, result.getResponseCode(), cca.getTransactionID(), result.getAuthCode(), result.getReasonText());
         } 
         catch (Exception e) 
         {
             _successfulConnection = false;
         }
         
         return null;
      }
      
      @Override
      protected void onPostExecute(Void result) 
      {
         super.onPostExecute(result);        

         try
         {  
            // Dismissed first for both outcomes; an exception here skips the error dialog and
            // lands in the catch, which stops the service.
            SwipeForm.ProgressDlg.dismiss();

            if (!_successfulConnection)
            {
               AlertDialog.Builder alertBuilder = new AlertDialog.Builder( _activity );
               alertBuilder.setMessage("An error occurred while trying to transmit the data.  Please make sure that an internet connection is available and try again.");
               alertBuilder.setCancelable( false );
               alertBuilder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                  public void onClick( DialogInterface dialog, int id) {
                     stopSelf();
                  }
               });

               AlertDialog alert = alertBuilder.create();
               alert.setTitle("Connection Error");
               alert.show();
            }
            else
            {
               stopSelf();
            }
         }
         catch (Exception e) {
            // No dialog could be shown, so nobody will press its OK
            stopSelf();
         }
      }      
   }      
}
