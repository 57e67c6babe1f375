/*
 * Checks how SwipeForm starts from its config. A first start shows the bundled version 1.0 fields,
 * and start stores a version 2.0 config that the next start shows. A stored file without the
 * expected prolog is deleted in favour of the bundled config, and a file written under another
 * seed blocks the form behind an error. The last test seeds the transaction table and checks that
 * start drops rows older than 14 days and shows both warning dialogs.
 */
package app.defender.mobileswipe.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import app.defender.mobileapp.Config;
import app.defender.mobileswipe.AppTasks;
import app.defender.mobileswipe.MobileSwipe;
import app.defender.mobileswipe.R;
import app.defender.mobileswipe.db.TransactionContentProvider;
import app.defender.mobileswipe.db.TransactionDBAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SwipeFormTest {
	/**
	 * The stored config is app.Config under the app's base directory; the prolog test checks that
	 * it is deleted.
	 */
	private final File _storedConfig = new File(MobileSwipe.BaseMobileSwipeDir, "app.Config");

	@Before
	public void startFromBundledConfig() {
		// Resetting first means a config stored by an earlier test cannot change what the form
		// shows.
		AppTasks.resetStoredConfig();
	}

	private static SwipeForm start() {
		SwipeForm form = Robolectric.buildActivity(SwipeForm.class).setup().get();
		// The settle after setup lets start-up work, including writing the newer config, finish
		// before the layout or file is read.
		AppTasks.settle();
		return form;
	}

	private static List<String> shownTexts(SwipeForm form) {
		return AppTasks.texts(form.findViewById(R.id.SwipeFormLayout));
	}

	@Test
	public void startShowsBundledSwipeFieldsAndConnectButton() {
		SwipeForm form = start();

		assertEquals(List.of("Service Order:", "Amount:", "Email:", "Connect to Card Swiper", "Version = 1.0"), shownTexts(form));
		assertEquals(View.GONE, form.findViewById(R.id.companyLogo).getVisibility());
	}

	@Test
	public void startStoresTheServersNewerConfigAndTheNextStartShowsIt() throws Exception {
		start();

		assertTrue(AppTasks.storedConfig().contains("version=\"2.0\""));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("configUpdated", false));
		// The first start shows 1.0 but stores 2.0. The second start therefore shows Work Order in
		// place of Service Order, and Version = 2.0.
		assertEquals(List.of("Work Order:", "Amount:", "Email:", "Connect to Card Swiper", "Version = 2.0"), shownTexts(start()));
	}

	@Test
	public void storedConfigFailingThePrologCheckIsDeletedForTheBundledOne() throws Exception {
		// Stored content without an XML prolog is removed at start, and the form falls back to the
		// bundled 1.0 fields.
		AppTasks.storeConfigCheckedToday("<html>Service unavailable</html>");

		SwipeForm form = start();

		assertFalse(_storedConfig.exists());
		assertTrue(shownTexts(form).contains("Version = 1.0"));
	}

	@Test
	public void storedConfigWithAnotherSeedShowsTheStartupError() throws Exception {
		// A file written under a different seed leads to the startup error and an empty layout,
		// not to a fallback.
		Config.updateLocalConfigFile("<MobileSwipeConfig/>", MobileSwipe.BaseMobileSwipeDir, "another seed");

		SwipeForm form = start();

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("An error occurred during startup of Mobile Swipe.  Please contact your support person.",
				org.robolectric.Shadows.shadowOf(error).getMessage());
		assertTrue(shownTexts(form).isEmpty());
		// the message stays until the user has read it
		assertFalse(form.isFinishing());
		// The form finishes only after OK is clicked and the main looper is idled, which lets the
		// click's handling run.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
	}

	@Test
	public void startWarnsOfPendingTransactionsAndAnUnsetPortAndDropsOldHistory() {
		// The port preference is stored before start; this test expects a Warning! dialog next to
		// Pending Transactions.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("configPort", "59460").commit();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// at 3 in the morning, a row from 14 days ago at 12:30 is inside the 14 days, but not when read on a 12-hour clock
		AppTasks.atLocalHour(3, () -> {
			// Rows 15, 14 and 13 days old are inserted, and only the 15-day one should go. At
			// 03:00 the cut-off is 03:00 fourteen days back, so 12:30 on that day is newer and
			// kept. Read as a 12-hour time it would be 00:30, older and dropped.
			for (int daysAgo : new int[] { 15, 14, 13 }) {
				Calendar day = Calendar.getInstance();
				day.add(Calendar.DATE, -daysAgo);
				if (daysAgo == 14) {
					day.set(Calendar.HOUR_OF_DAY, 12);
					day.set(Calendar.MINUTE, 30);
				}
				// Dates are written as MM/dd/yyyy HH:mm:ss, the 24-hour form the pruning at start
				// has to read correctly.
				resolver.insert(TransactionContentProvider.CONTENT_URI, TransactionDBAdapter.createContentValues("SO-" + daysAgo,
						new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(day.getTime()), "1.00", "t-" + daysAgo, "Success", "ABC123", "Approved"));
			}
			// A Pending row dated now triggers the Pending Transactions warning and is recent
			// enough to be kept.
			resolver.insert(TransactionContentProvider.CONTENT_URI, TransactionDBAdapter.createContentValues("SO-NEW",
					MobileSwipe.getCurrentDateTime(), "2.00", "t-new", "Pending", "-999", "Pending"));
			return start();
		});

		List<String> kept = new ArrayList<String>();
		try (Cursor all = resolver.query(TransactionContentProvider.CONTENT_URI, null, null, null, null)) {
			for (all.moveToFirst(); !all.isAfterLast(); all.moveToNext()) {
				// Column 1 holds the invoice. The assertion compares order too, so SO-NEW, SO-13,
				// SO-14 must be the cursor's order when no sort is given.
				kept.add(all.getString(1));
			}
		}
		assertEquals(List.of("SO-NEW", "SO-13", "SO-14"), kept);
		List<String> titles = new ArrayList<String>();
		// All shown dialogs are scanned because both warnings come up at start, and the latest
		// dialog alone would miss one.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			titles.add(String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getTitle()));
		}
		assertTrue(titles.toString(), titles.containsAll(List.of("Pending Transactions", "Warning!")));
	}
}
