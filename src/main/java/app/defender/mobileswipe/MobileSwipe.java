/*
 * Application class holding app-wide constants and a timestamp helper used when recording
 * transactions.
 */
package app.defender.mobileswipe;

import android.app.Application;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MobileSwipe extends Application {
	/**
	 * Built once at class load from the external storage root.
	 */
	public static final String BaseMobileSwipeDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Streamline/MobileSwipe/";
	public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Returns the current local date and time formatted as MM/dd/yyyy HH:mm:ss.
	 */
	public static String getCurrentDateTime() {
		Calendar calNow = Calendar.getInstance();
		Date dateNow = new Date(calNow.getTimeInMillis());
		SimpleDateFormat formattedDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	
		return formattedDate.format(dateNow);
	}
}
