/*
 * Loads the app's form configuration into one shared MobileSwipeConfig through Simple XML, with a
 * DeserializationVisitor noting control types as they are read. A stored app.Config in the given
 * directory is decrypted with the given key and read if it looks complete. Otherwise the file is
 * deleted and the bundled raw resource is read, as it also is when no file exists. getInstance
 * reloads on every call and returns the static instance.
 */
package app.defender.mobileswipe.serialization;

import android.app.Activity;
import android.content.res.Resources;

import app.defender.mobileapp.SimpleCrypto;
import app.defender.mobileapp.serialization.BaseConfig;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.formdata.ConfirmationFormData;
import app.defender.mobileswipe.formdata.HistoryFormData;
import app.defender.mobileswipe.formdata.ManualEntryFormData;
import app.defender.mobileswipe.formdata.SwipeFormData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.strategy.VisitorStrategy;

@Root
public class MobileSwipeConfig extends BaseConfig {
	
	@Element(name="confirmationForm")
	private ConfirmationFormData confirmationFormField;
	
	@Element(name="manualEntryForm")
	private ManualEntryFormData manualEntryFormField;
	
	@Element(name="blueToothSwipeForm")
	private SwipeFormData swipeFormField;
	
	@Element(name="historyForm")
	private HistoryFormData historyFormField;
	
	/**
	 * Starts as an empty config and is replaced by each successful read, so callers still holding
	 * an older reference keep the old data.
	 */
	private static MobileSwipeConfig _instance = new MobileSwipeConfig();
	
	private MobileSwipeConfig() {}
	
	private static void BuildConfig(String filePath, String key, Activity activity) throws Exception {
		Resources resources = activity.getResources();
		
		try {
			DeserializationVisitor dv = new DeserializationVisitor();
			Strategy strategy = new VisitorStrategy(dv);
			Serializer serializer = new Persister(strategy);
			
			File configFile = new File(filePath, "app.Config");
			if (configFile.exists()) {
				// Lines are joined with no separator because readLine drops the line breaks, so
				// the encrypted text is taken as one unbroken string.
				FileReader fr = new FileReader(configFile);
				BufferedReader br = new BufferedReader(fr);
				String strLine = br.readLine();
				StringBuffer sb = new StringBuffer();
				while (strLine != null) {
					sb.append(strLine);
					strLine = br.readLine();
				}
				br.close();
				String encrypted = sb.toString();
				String decrypted = SimpleCrypto.decrypt(key, encrypted);
				
				// normalize the encoding of the decrypted config
				decrypted = fixDeserializedConfig(decrypted);
				
				if (!decrypted.startsWith(XML_PROLOG) ||
					!decrypted.endsWith("</MobileSwipeConfig>")) {
					// invalid stored config: delete it and fall back to the bundled one
					boolean success = configFile.delete();
					// The reload runs only when the file is really gone, so it takes the
					// raw-resource branch and does not recurse again. If deletion fails, nothing
					// is read and the previous instance stays.
					if (success && !configFile.exists())
						BuildConfig(filePath, key, activity);
				} else {
					_instance = serializer.read(MobileSwipeConfig.class, decrypted);
				}
			}
			else {
				InputStream raw = resources.openRawResource(R.raw.app);
				_instance = serializer.read(MobileSwipeConfig.class, raw);
				raw.close();
				System.out.println("QuickCheck");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	public static MobileSwipeConfig getInstance(Activity activity, String filePath, String key) throws Exception {
		
		BuildConfig(filePath, key, activity);
		return _instance;
	}
	
	public ConfirmationFormData getConfirmationFormData() {
		
		return confirmationFormField;
	}
	
	public ManualEntryFormData getManualEntryFormData() {
		
		return manualEntryFormField;
	}
	
	public SwipeFormData getSwipeFormData() {
		
		return swipeFormField;
	}
	
	public HistoryFormData getHistoryFormData() {
		
		return historyFormField;
	}
}
