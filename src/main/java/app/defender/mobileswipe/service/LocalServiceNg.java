/*
 * Submits swipe, manual-entry and check payments off the main thread and reports each outcome in a
 * dialog on the submitting activity. Clients reach the service through LocalBinder or getInstance
 * and call a submitTransaction overload, which stores the activity in _activity and starts the
 * matching AsyncTask. The card tasks post through a pull parser and rewrite the transaction row
 * with the gateway's status, auth code and reason; the check task posts through HttpConnectivity
 * and keeps its reply in err. Each task's onPostExecute, run on the main thread, picks an error or
 * confirmation dialog, and pressing OK, or an exception while showing it, stops the service.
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

import app.defender.mobilapp.pojo.CheckFormPojo;
import app.defender.mobilapp.pojo.ExternalReturnResult;
import app.defender.mobileapp.Phone;
import app.defender.mobileapp.ng.HttpConnectivity;
import app.defender.mobileswipe.db.TransactionContentProvider;
import app.defender.mobileswipe.db.TransactionDBAdapter;
import app.defender.mobileswipe.forms.CheckForm;
import app.defender.mobileswipe.parsers.CardSwipeDataPullParser;
import app.defender.mobileswipe.parsers.ManualDataPullParser;
import app.defender.mobileswipe.serialization.data.CardSwipeData;
import app.defender.mobileswipe.serialization.data.CreditCardAuth;
import app.defender.mobileswipe.serialization.data.TransactionResult;

public class LocalServiceNg extends Service {
   private final String TAG = "LocalServiceNg";

   /**
    * Starts as a plainly constructed object, so getInstance never returns null before the first
    * onCreate, which swaps in the instance the system created.
    */
   private static LocalServiceNg _instance = new LocalServiceNg();

   private final IBinder _binder = new LocalBinder();
   
   public LocalServiceNg() { }

   @Override
	public void onCreate() 
	{
	   _instance = this;
	}
   
	public static LocalServiceNg getInstance() { return _instance; }
	

    /**
     * Returned by onBind; a client in the same process casts the binder and calls getService to
     * reach the submitTransaction overloads directly.
     */
    public class LocalBinder extends Binder 
    {
        public LocalServiceNg getService() 
        {
            return LocalServiceNg.this;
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

       // START_STICKY lets the system recreate the service after killing it, possibly with a null
       // intent, which only the log line above reads.
       return START_STICKY;
    }        

   /**
    * Shared by every task: the dialogs, the phone lookup and the database update all go through
    * the activity of the most recent submitTransaction call.
    */
   private Activity _activity;
   private boolean _successfulConnection = true;

   public boolean submitTransaction(Activity activity, 
                                    String port,
                                    String password, 
                                    String testMode, 
                                    CardSwipeData cardData) 
   {
      boolean result = false;
      _activity = activity;
      
      // The casts in doInBackground read these by position, with the card data at index 4; the two
      // must change together.
      new SubmitSwipeCharge().execute(activity,port,password, testMode, cardData);
      
      // The swipe task keeps its own flag, so this one stays true and so does the return value.
      if (_successfulConnection)
         result = true;
      
      return result;
   }
   
      /**
       * Records the activity, whose dialogs show the outcome, and starts the check upload.
       */
      public void submitTransaction(Activity activity, CheckFormPojo checkFormPojo) 
      {
         _activity = activity;

         // The check task reads the activity at index 0 and the check pojo at index 1.
         new SubmitCheckCharge().execute(activity, checkFormPojo);
      }
   
   public void submitTransaction(Activity activity, 
                                 String port,
                                 String password, 
                                 String testMode, 
                                 CreditCardAuth cardAuth) 
   {
      _activity = activity;

      new SubmitManualCharge().execute(activity,port,password, testMode, cardAuth);
   }  

   /**
    * Reply of a check upload, written by SubmitCheckCharge on the background thread and read in
    * its onPostExecute, which AsyncTask runs only after doInBackground returns; it is a field of
    * the service, not of the task.
    */
   private ExternalReturnResult err;
   
   private class SubmitCheckCharge extends AsyncTask <Object,Void,Void>{
      @Override
      protected Void doInBackground(Object... params) {
         // get the activity off the parameter list
         Activity activity           = (Activity)params[0];
         CheckFormPojo checkFormPojo = (CheckFormPojo)params[1];
         
         // The whole HTTP post runs on this background thread, so the main thread stays free to
         // show the dialogs afterwards.
         err = HttpConnectivity.processCheck(checkFormPojo);
         
         Log.d(TAG , "Returned from http post" );
         return null;
      }
      
      @Override
      protected void onPostExecute(Void result) {
         super.onPostExecute(result);
         try {
            
            // Dismissed before either dialog; if this throws, the catch below logs the exception
            // and stops the service.
            CheckForm.progressDialog.dismiss();
            
            // A null err throws here; the catch below logs it and stops the service, and no dialog
            // is shown.
            if(!err.getSuccess())
            {
               AlertDialog.Builder alertBuilder = new AlertDialog.Builder( _activity );
               alertBuilder.setMessage("An error occurred while trying to transmit the data.  Please make sure that an internet connection is available and try again.");
               alertBuilder.setCancelable( false );
               alertBuilder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                  
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     stopSelf();
                  }
                  
               });
               
               AlertDialog alert = alertBuilder.create();
               alert.setTitle("Connection Error");
               alert.show();
            }
            else
            {
               // Success gets its own non-cancelable confirmation, so the service stops only after
               // the user acknowledges the upload.
               AlertDialog.Builder alertBuilder = new AlertDialog.Builder( _activity );
               alertBuilder.setMessage("Check successfully transmitted");
               alertBuilder.setCancelable( false );
               alertBuilder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                  
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     stopSelf();
                  }
                  
               });
               
               AlertDialog alert = alertBuilder.create();
               alert.setTitle("Check Post Successfull");
               alert.show();
            }
         }
         catch(Exception e) {
            Log.d(TAG, e.toString());
            stopSelf();
         }
       
     }
}
 
   /**
    * Maps response code 1 to STATUS_SUCCESS and anything else, such as 2, to STATUS_FAILURE, then
    * rewrites the row found by transactionID: columns 1 to 3 of the first row are copied unchanged
    * and column 0, appended to the provider URI, addresses the update. Exceptions propagate to the
    * calling task, which treats them as a failed submission.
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
       
       Uri uri = Uri.withAppendedPath(TransactionContentProvider.CONTENT_URI, c.getString(0));
       c.close();
       db.close();
       _activity.getContentResolver().update(uri, values, null, null);
   }

   private class SubmitSwipeCharge extends AsyncTask <Object,Void,Void> 
   {
      /**
       * Kept so onPostExecute can show the gateway's response code, reason text and reason code.
       * If parse throws it stays null, but the flag is then false and the error branch never reads
       * it.
       */
      TransactionResult transactionResult = null;
      /**
       * One task posts one swipe, so a failed post never changes the dialog of a later swipe.
       */
      private boolean _successfulConnection = true;
      
      @Override protected void onPreExecute()
      {
      }
      
      @Override
      protected Void doInBackground(Object... params)
      {
         // get the activity off the parameter list
         Activity activity           = (Activity)params[0];
         String   port               = (String)  params[1];
         String   password           = (String)  params[2];
         String   testMode           = (String)  params[3];
         CardSwipeData cardData      = (CardSwipeData)params[4];
                    
         // Set before parsing so the request the parser sends includes the phone number.
         cardData.setPhoneNumber(Phone.getMy10DigitPhoneNumber(_activity));
             
         // The port follows the host and testMode is the last path segment, together choosing the
         // endpoint.
         String uri = "https://gateway.example:" + port + "/Streamline/NewSwipeTransaction/" + testMode;
        
         // create the parser
         CardSwipeDataPullParser parser = new CardSwipeDataPullParser(uri, port, password);

         // attempt to process the data
         try 
         {
            transactionResult = parser.parse(cardData);
            // If this update throws, the result is already set but the flag still goes false, so
            // the user sees the connection error rather than the gateway's reply.
            updateTransactionInDB(activity, transactionResult.getResponseCode(), cardData.getTransactionID(), transactionResult.getAuthCode(), transactionResult.getReasonText());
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
               AlertDialog.Builder alertBuilder = new AlertDialog.Builder( _activity );
               // Shown even when the gateway declined, for example a response code of 2 with its
               // reason text, because the flag only records whether the post and the row update
               // completed.
               alertBuilder.setMessage("Response Code = " + transactionResult.getResponseCode() 
                     + "\nReason Text = " + transactionResult.getReasonText() 
                     + "\nReason Code = " + transactionResult.getReasonCode() + "\n" );
               // Cancelable, unlike the error dialog; stopSelf is called both right after show and
               // again when OK is pressed.
               alertBuilder.setCancelable( true );
               alertBuilder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                     public void onClick( DialogInterface dialog, int id) {
                        stopSelf();
                     }
               });

               AlertDialog alert = alertBuilder.create();
               alert.setTitle("Confirmation Response");
               alert.show();
               
               stopSelf();
            }
         } catch (Exception e) {
            // No dialog could be shown, so nobody will press its OK
            stopSelf();
         }
       }
   } 

   /**
    * Posts a manually entered card like the swipe task, without a phone number, and keeps its own
    * per-task flag.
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
            // Unlike the swipe and check tasks, this one dismisses no progress dialog before
            // deciding.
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
               // A successful manual charge shows nothing and stops the service at once; the
               // result is only in the transaction row.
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
