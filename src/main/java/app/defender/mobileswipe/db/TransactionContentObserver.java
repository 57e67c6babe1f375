package app.defender.mobileswipe.db;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.defender.mobileswipe.R;

/**
 * Observes when a row gets changed in the Transaction table and builds the
 * success/failure result for the newest transaction.
 * 
 */
public class TransactionContentObserver extends ContentObserver
{

	private Activity _activity;

	public TransactionContentObserver(Handler handler, Activity activity)
	{
		super(handler);
		this._activity = activity;
	}

	/**
	 * Handles the scenario when a row is changed in the database. Reads the
	 * newest transaction and builds the result for its status.
	 */
	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);

		ContentResolver cr = _activity.getContentResolver();
		// Sorting by _id DESC puts the newest row first, so the result always reflects the latest
		// insert or update, not necessarily the row that triggered the change.
		Cursor c = cr.query(TransactionContentProvider.CONTENT_URI, null, null, null, "_id DESC");
		c.moveToFirst();

		// Column indexes 5, 6 and 7 are status, authcode and reasonText only because the
		// provider's default projection lists KEY_ID first; reordering that array breaks these
		// reads.
		String status = c.getString(5);
		// default for success part
		int backgroundColor = Color.GREEN;
		String detailText = "Authorization Code: " + c.getString(6);

		// Any status other than the failure text, including pending, is shown as a success with
		// the auth code.
		if (status.equals(TransactionDBAdapter.STATUS.STATUS_FAILURE.getText()))
		{
			backgroundColor = Color.RED;
			detailText = "Reason: " + c.getString(7);
		}

		c.close();
		ResultBuilder rb = new ResultBuilder(this._activity, backgroundColor,
				detailText);
		rb.showResult();
	}

	/**
	 * Holds the result status and its detail text.
	 */
	public class ResultBuilder
	{

		private Activity _activity;

		private int _color;

		private String _detailText = null;

		public ResultBuilder(Activity activity, int backgroundColor,
				String detailText)
		{
			this._activity = activity;
			this._color = backgroundColor;
			this._detailText = detailText;
		}

		public void showResult()
		{
			_activity.runOnUiThread(new DialogRunnable(_activity, _color, _detailText));
		}

		/**
		 * Displays the result dialog.
		 */
		public class DialogRunnable implements Runnable
		{
			private final Activity _activity;

			private final int _color;

			private String _detailText = null;

			public DialogRunnable(Activity activity, int color,
					String detailText)
			{
				this._activity = activity;
				this._color = color;
				this._detailText = detailText;
			}

			@Override
			public void run()
			{
				// anticipate that this is a success result that needs dialog
				// theme for presentation
				int themeID = R.style.TransactionSuccess;
				int dlgResourceId = R.layout.successresultdialog;
				int detailTextResID = R.id.authCodeText;
				// The color chosen in onChange is the only signal of failure here, so it must stay
				// exactly Color.RED for the failure layout to be used.
				if (_color == Color.RED)
				{
					themeID = R.style.TransactionFailure;
					dlgResourceId = R.layout.failureresultdialog;
					detailTextResID = R.id.reasonText;
				}

				final Dialog dlg = new Dialog(_activity, themeID);
				dlg.setContentView(dlgResourceId);
				// Not cancelable, so the user must leave through one of the two buttons below.
				dlg.setCancelable(false);

				// The detail view ID must exist in the chosen layout, otherwise findViewById
				// returns null and setText throws.
				TextView tv = (TextView) dlg.findViewById(detailTextResID);
				tv.setText(_detailText);

				dlg.show();

				// hook up event handlers

				Button exitBtn = (Button) dlg.findViewById(R.id.resultExit);
				exitBtn.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dlg.dismiss();

						// return a result to the calling activity and close it
						_activity.setResult(Activity.RESULT_OK);
						_activity.finish();
					}
				});

				Button viewHistoryBtn = (Button) dlg.findViewById(R.id.resultOK);
				viewHistoryBtn
						.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								dlg.dismiss();
							}
						});
			}
		}
	}
}
