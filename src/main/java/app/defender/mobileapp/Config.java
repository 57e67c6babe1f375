/*
 * Holds fixed server settings and three static helpers. getUpdate asks the server over HTTPS for
 * an update answer, with the installation id, app ID and versions as path segments, and returns
 * the body, or an empty string when the request throws. updateLocalConfigFile writes the encrypted
 * configuration file. timeToCheckForConfigUpdate decides, from the check frequency and a date kept
 * in SharedPreferences under lastConfigCheck, whether a check is due, and stores the current date
 * each time it answers yes.
 */
package app.defender.mobileapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import app.defender.mobileapp.serialization.BaseConfig;
import app.defender.mobileapp.serialization.CheckFrequency;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class Config {
    public static final String Host = "api.service.example";
    public static final int PORT = 443;
    public static final String USERID = "example_user";
    public static final String PASSWORD = "PASSWORD_PLACEHOLDER";
    
    public static String getUpdate(Context c, String appID, String currentVersion, int port, String password) {
    	
    	// The caller's port is replaced here, so both the client and the URL use PORT.
    	port = PORT;
    	
        String ret = "";
        StreamlineHttpClient httpclient = new StreamlineHttpClient(Integer.toString(port), password);
        String appVersion;
        try {
            // Version name of the running package; the fixed fallback is used when the package
            // can't be found.
            appVersion = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "0.0.0.0";
            e.printStackTrace();
        }
        
        long startTime = System.currentTimeMillis();
        
        // Spaces in appID become underscores so the path segment has none, e.g. "My App" gives
        // "My_App".
        HttpGet request = new HttpGet("https://" + 
        									 Host + ":" + 
        									 port + "/Streamline/" + 
        									 Installation.id(c, port, password) + "/" + 
        								    appID.replace(' ', '_') + "/" + 
        								    currentVersion + "/" + 
        								    appVersion);
        System.out.println("Request String =    https://" + Host + ":" + port + "/Streamline/" + Installation.id(c, port, password) + "/" + appID.replace(' ', '_') + "/" + currentVersion + "/" + appVersion);
        
        try {
            // If either exception is caught, ret keeps its empty value.
            ret = httpclient.execute(request, httpclient.responseHandler);
            long endTime = System.currentTimeMillis();
            System.out.println("Total time to finish getting URL request was " + (endTime - startTime));
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs after both success and the caught exceptions.
        httpclient.getConnectionManager().shutdown();        
        
        return ret;
    }
    
    /**
     * Replaces app.Config under path with newConfig encrypted using encryptionSeed. The old file
     * is deleted only once encryption has worked, so a failed encryption keeps it.
     */
    public static void updateLocalConfigFile(String newConfig, String path, String encryptionSeed) {
        File rootDir = new File(path);
        rootDir.mkdirs();

        File f = new File(path, "app.Config");
        
        try {
            String encrypted = SimpleCrypto.encrypt(encryptionSeed, newConfig);
            if (f.exists()) f.delete();
            FileOperations.storeStringInFile(encrypted, f, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static boolean timeToCheckForConfigUpdate(SharedPreferences prefs, BaseConfig config) {
        boolean timeToCheck = false;
        CheckFrequency freq = config.getConfigCheckFrequency();
    

        Calendar today = Calendar.getInstance();
        
        // When the stored or default text can't be parsed with the date format below, today is
        // used and saved, so daily and weekly checks wait.
        String lastCheckFromPrefs = prefs.getString("lastConfigCheck", "01/01/2000");
        
        DateFormat df = new SimpleDateFormat(app.defender.mobileapp.controls.Date.MOBILECLOSEOUT_DATE_FORMAT);
        
        Date dLastCheck;
        try {
            dLastCheck = df.parse(lastCheckFromPrefs);
        } catch (ParseException e) {
            dLastCheck = today.getTime();
            e.printStackTrace();
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("lastConfigCheck", app.defender.mobileapp.controls.Date.getStringDate(dLastCheck));
            ed.commit();
        }
        
        // Truncating all three calendars to midnight makes the comparisons count calendar days. A
        // check at 23:00 yesterday becomes yesterday 00:00, which is before today 00:00, so
        // FirstStartupEachDay gives true. A check at 08:00 today gives false.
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
        // Midnight seven days back. OncePerWeek needs the last check to be strictly earlier: if
        // today is the 15th, a check on the 8th gives false and one on the 7th gives true.
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DATE, -7);
        lastWeek.set(Calendar.MINUTE, 0);
        lastWeek.set(Calendar.HOUR_OF_DAY, 0);
        lastWeek.set(Calendar.SECOND, 0);
        lastWeek.set(Calendar.MILLISECOND, 0);
        
        // Any frequency other than these three leaves the result false.
        if (freq == CheckFrequency.AtEachStartup ||
         (freq == CheckFrequency.FirstStartupEachDay && lastCheck.before(today)) ||
         (freq == CheckFrequency.OncePerWeek && lastCheck.before(lastWeek)))
        {
            timeToCheck = true;
            // Recording the current date makes the next call see today's check, which blocks the
            // daily and weekly cases until their interval passes again.
            Calendar now = Calendar.getInstance();
            Date todayDate = now.getTime();
            SharedPreferences.Editor e = prefs.edit();
            e.putString("lastConfigCheck", app.defender.mobileapp.controls.Date.getStringDate(todayDate));
            e.commit();
        }
        
        return timeToCheck;
    }
}
