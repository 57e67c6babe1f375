/*
 * One random id per installation, written once to a file in the app's own files directory and
 * read back on every later call.
 */
package app.defender.mobileapp;

import android.content.Context;

import app.defender.mobileapp.serialization.BaseConfig;

import java.io.File;
import java.util.UUID;

public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	public static String id(Context context, BaseConfig config) {
		return id(context);
	}

	public static String id(Context context, int port, String password) {
		return id(context);
	}

	private static synchronized String id(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		if (!installation.exists()) {
			FileOperations.storeStringInFile(UUID.randomUUID().toString(), installation, false);
		}
		return FileOperations.readFileContentsIntoString(installation.getPath()).trim();
	}
}
