/*
 * Carries the outcome of one config request: the raw server text, an error flag and an error
 * message. It also has two static helpers, one that saves a config encrypted to disk and one that
 * decides from a stored date whether a check is due. getUpdate issues the GET, fills this object's
 * fields and returns the same instance, so callers read hasResults and isContainsErrors from the
 * returned value. timeToCheckForConfigUpdate reads and rewrites the lastConfigCheck entry in the
 * given preferences.
 */
package app.defender.mobileapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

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

public class RequestedConfiguration {

  private boolean results;
  private boolean containsErrors;
  private String errorMessage;
  private String rawServerResult;

  /**
   * Derived from the raw text, not from the results field. Any non-null, non-empty reply counts as
   * results.
   */
  public boolean hasResults() {

    return !TextUtils.isEmpty(getRawServerResult());
  }

  public void setResults(boolean results) {

    this.results = results;
  }

  public String getErrorMessage() {

    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {

    this.errorMessage = errorMessage;
  }

  public String getRawServerResult() {

    return rawServerResult;
  }

  public void setRawServerResult(String rawServerResult) {

    this.rawServerResult = rawServerResult;
  }

  public boolean isContainsErrors() {

    return containsErrors;
  }

  public void setContainsErrors(boolean containsErrors) {

    this.containsErrors = containsErrors;
  }


  /**
   * A failed request leaves containsErrors true, the exception text in errorMessage and an empty
   * raw result.
   */
  public RequestedConfiguration getUpdate(Context context, String username, String currentConfigVersion, int port, String enc_seed) {


    int pport = Config.PORT;
    String ret = "";

    StreamlineHttpClient httpclient = new StreamlineHttpClient(Integer.toString(pport), enc_seed);

    String appversion = "0.0.0.0";

    try {

        appversion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

    } catch (PackageManager.NameNotFoundException e1) {
        appversion = "0.0.0.0";
        e1.printStackTrace();
    }

    HttpGet httpget = new HttpGet("https://mobile-api.example:" + pport + "/Streamline/"
        + Installation.id(context, pport, enc_seed) + "/" + username.replace(' ', '_') + "/" + currentConfigVersion + "/" + appversion);
    System.out.println("Request String =    https://mobile-api.example:" + pport + "/Streamline/"
        + Installation.id(context, pport, enc_seed) + "/" + username.replace(' ', '_') + "/" + currentConfigVersion + "/" + appversion);
    try {
      ret = httpclient.execute(httpget, httpclient.responseHandler);

      setRawServerResult(ret);
    } catch (ClientProtocolException e) {
      setContainsErrors(true);
      setErrorMessage(e.toString());
      e.printStackTrace();
    } catch (IOException e) {
      setContainsErrors(true);
      setErrorMessage(e.toString());
      e.printStackTrace();
    }

    // Runs on both paths. After an exception ret is still "", which resets the raw result so
    // hasResults() returns false.
    setRawServerResult(ret);

    // Releases the client's connections; a new client is built on every call.
    httpclient.getConnectionManager().shutdown();

    return this;
  }


  /**
   * Creates the directory if needed and deletes any old file before writing, once encryption has
   * worked; if encryption fails the old config stays.
   */
  public static void updateLocalConfigFile(String xml, String baseDir, String ENCSEED) {
    File baseDirFile = new File(baseDir);
    baseDirFile.mkdirs();
    File file = new File(baseDir, "app.Config");

    try {
      String encrypted = SimpleCrypto.encrypt(ENCSEED, xml);
      if (file.exists()) {
        file.delete();
      }
      FileOperations.storeStringInFile(encrypted, file, false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns true when a check is due, and in that case immediately records the current time as
   * lastConfigCheck, before the caller runs the check.
   */
  public static boolean timeToCheckForConfigUpdate(SharedPreferences prefs, BaseConfig config) {
    CheckFrequency frequency = config.getConfigCheckFrequency();

    Calendar today = Calendar.getInstance();
    String lastCheckString = prefs.getString("lastConfigCheck", "01/01/2000");

    DateFormat format = new SimpleDateFormat(app.defender.mobileapp.controls.Date.MOBILECLOSEOUT_DATE_FORMAT);
    Date lastCheckDate;

    try {
      lastCheckDate = format.parse(lastCheckString);
    } catch (ParseException e) {
      // An unreadable stored date is treated as a check made now and written back.
      // FirstStartupEachDay and OncePerWeek then wait, while AtEachStartup still checks.
      lastCheckDate = today.getTime();
      e.printStackTrace();
      SharedPreferences.Editor ed = prefs.edit();
      ed.putString("lastConfigCheck", app.defender.mobileapp.controls.Date.getStringDate(lastCheckDate));
      ed.commit();
    }


    // All three calendars are cut to midnight so comparisons work in whole days. Example with
    // FirstStartupEachDay: a check yesterday at 23:00 becomes yesterday 00:00, which is before
    // today 00:00, so a check is due; a check earlier today is not.
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);

    Calendar lastCheck = Calendar.getInstance();
    lastCheck.setTime(lastCheckDate);
    lastCheck.set(Calendar.MINUTE, 0);
    lastCheck.set(Calendar.HOUR_OF_DAY, 0);
    lastCheck.set(Calendar.SECOND, 0);
    lastCheck.set(Calendar.MILLISECOND, 0);

    // With OncePerWeek a check is due only when the last one fell strictly before midnight seven
    // days ago. A check exactly seven days back compares equal, so it waits one more day.
    Calendar oneWeekAgo = Calendar.getInstance();
    oneWeekAgo.add(Calendar.DATE, -7);
    oneWeekAgo.set(Calendar.MINUTE, 0);
    oneWeekAgo.set(Calendar.HOUR_OF_DAY, 0);
    oneWeekAgo.set(Calendar.SECOND, 0);
    oneWeekAgo.set(Calendar.MILLISECOND, 0);

    boolean doCheck = false;

    if (frequency == CheckFrequency.AtEachStartup
    || (frequency == CheckFrequency.FirstStartupEachDay && lastCheck.before(today))
    || (frequency == CheckFrequency.OncePerWeek && lastCheck.before(oneWeekAgo))) {
      doCheck = true;
      Calendar cal = Calendar.getInstance();
      Date lastcheck = cal.getTime();
      SharedPreferences.Editor e = prefs.edit();
      e.putString("lastConfigCheck", app.defender.mobileapp.controls.Date.getStringDate(lastcheck));
      e.commit();
    }

    return doCheck;
  }
}
