/*
 * Device helpers: one reads the line-1 phone number with a placeholder fallback, and one checks
 * server reachability by pinging an endpoint keyed by this installation's ID.
 */
package app.defender.mobileapp;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.defender.mobileapp.serialization.BaseConfig;
import app.defender.mobileapp.serialization.BooleanResult;

public class Phone{
	public static String getMy10DigitPhoneNumber(Context c){
		String number = "";
		
		try{
			TelephonyManager m_telephonyManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
			number = m_telephonyManager.getLine1Number();
		}
		catch (Exception e){}
		
		// isEmpty covers both null and "", so a missing number and a failed or denied lookup all
		// yield the placeholder.
		if (TextUtils.isEmpty(number)){
			 number = "noPhoneNumber";
		}
		return number;
	}
	
	public static boolean dataConnectionExists(Context c,
			String port, String ENCSEED, BaseConfig config) {
		String url = "https://mobile-api.example:" + port
				+ "/Streamline/ping/" + Installation.id(c,config);

		BasicParser basicParser = new BasicParser(url, port, ENCSEED);

		BooleanResult returnObj = new BooleanResult();
		try {
			returnObj = (BooleanResult) returnObj.parseInputStream(basicParser
					.httpGet());
		} catch (Exception e) {
			// Any failure to fetch or parse counts as no connection. Only a reply whose value is
			// "true", in any letter case, returns true.
			returnObj.value = "false";
		}

		return returnObj.value.equalsIgnoreCase("true");
	}
}
