package app.defender.mobileswipe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.defender.mobileapp.Config;
import app.defender.mobileapp.FileOperations;
import app.defender.mobileapp.SimpleCrypto;
import app.defender.mobileapp.controls.Date;
import app.defender.mobileswipe.db.TransactionContentProvider;
import app.defender.mobileswipe.forms.SwipeForm;

import java.io.File;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Lets the app's AsyncTasks, which run on real background threads, finish: the main looper is
 * idled while they work, since they post their results to it.
 */
public final class AppTasks {
	private AppTasks() {
	}

	public static void waitUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits until AsyncTask's pool has been idle for a few polls in a row, tasks that other tasks
	 * queued included, and the main looper has run what they posted.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] idlePolls = { 0 };
		waitUntil(() -> {
			idlePolls[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idlePolls[0] + 1 : 0;
			return idlePolls[0] >= 3;
		});
	}

	/**
	 * Does the work in a default time zone in which the local hour is now the one given, so that a
	 * test can tell a 24-hour clock from a 12-hour one, then sets the old zone back.
	 */
	public static <T> T atLocalHour(int hour, Supplier<T> work) {
		TimeZone zone = TimeZone.getDefault();
		int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
		try {
			return work.get();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Removes a config that an earlier test stored, so the app starts from its bundled one.
	 */
	public static void resetStoredConfig() {
		new File(MobileSwipe.BaseMobileSwipeDir, "app.Config").delete();
	}

	/**
	 * Stores a config as the app stores one, and marks today's update check as done, so that the
	 * next start uses that config as it is.
	 */
	public static void storeConfigCheckedToday(String config) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("lastConfigCheck", Date.getStringDate(new java.util.Date())).commit();
		Config.updateLocalConfigFile(config, MobileSwipe.BaseMobileSwipeDir, SwipeForm.SEED);
	}

	/**
	 * The stored config, decrypted with the app's seed.
	 */
	public static String storedConfig() throws Exception {
		String stored = FileOperations.readFileContentsIntoString(new File(MobileSwipe.BaseMobileSwipeDir, "app.Config").getPath());
		return SimpleCrypto.decrypt(SwipeForm.SEED, stored);
	}

	/**
	 * The texts shown under a view, in screen order; empty ones are left out.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		for (TextView textView : views(view, TextView.class)) {
			if (textView.getVisibility() == View.VISIBLE && textView.getText().length() > 0) {
				texts.add(textView.getText().toString());
			}
		}
		return texts;
	}

	/**
	 * The views of a type under a view, in screen order.
	 */
	public static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> views = new ArrayList<T>();
		if (type.isInstance(view)) {
			views.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views.addAll(views(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return views;
	}

	/**
	 * Clicks the button under a view that shows the text.
	 */
	public static void click(View view, String text) {
		for (Button button : views(view, Button.class)) {
			if (button.getText().toString().trim().equals(text)) {
				button.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text + " in " + texts(view));
	}

	/**
	 * The newest stored transaction: invoice, date, amount, transaction id, status, auth code and
	 * reason, as the app's provider gives them.
	 */
	public static List<String> latestTransaction() {
		List<String> row = new ArrayList<String>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(TransactionContentProvider.CONTENT_URI, null, null, null, null)) {
			assertTrue("no stored transaction", c.moveToFirst());
			for (int column = 1; column < c.getColumnCount(); column++) {
				row.add(c.getString(column));
			}
		}
		return row;
	}

	/**
	 * The messages of every alert dialog shown so far in this test.
	 */
	public static List<String> shownMessages() {
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
			}
		}
		return messages;
	}

	/**
	 * The text in an edit box of a screen.
	 */
	public static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Types a value into an edit box of a screen.
	 */
	public static void enter(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/**
	 * Clicks a menu item of a screen and gives the class of the screen it starts.
	 */
	public static String startedBy(Activity screen, int item) {
		shadowOf(screen).clickMenuItem(item);
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}
}
