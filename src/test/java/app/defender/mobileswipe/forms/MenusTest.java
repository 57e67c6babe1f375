/*
 * Drives the options menus of the swipe, check and history screens and checks which screen each
 * item opens and when the screen ends. SwipeForm and SwipeFormNG open manual entry for a result
 * and finish when that result comes back. CheckForm finishes as soon as it hands over to another
 * screen. Each test builds fresh activities, and only the SwipeForm test resets the stored config
 * first.
 */
package app.defender.mobileswipe.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.defender.mobileswipe.AppTasks;
import app.defender.mobileswipe.Preferences;
import app.defender.mobileswipe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The menus that move between the screens; the entry forms' own menus are tested with them.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
	@Test
	public void swipeFormMenuAndTheResultThatEndsIt() {
		// The reset runs before the build, so a config left by another test cannot change the
		// form's menu. The settle after the build lets start-up work end before any item is
		// clicked.
		AppTasks.resetStoredConfig();
		SwipeForm form = Robolectric.buildActivity(SwipeForm.class).setup().get();
		AppTasks.settle();
		ShadowActivity screen = shadowOf(form);

		assertEquals(History.class.getName(), AppTasks.startedBy(form, R.id.history));
		assertEquals(Preferences.class.getName(), AppTasks.startedBy(form, R.id.appSettings));
		// Manual is clicked directly because its intent must be kept. receiveResult below matches
		// the result to this request by that same intent.
		screen.clickMenuItem(R.id.changeToManual);
		Intent manual = screen.getNextStartedActivityForResult().intent;
		assertEquals(ManualEntry.class.getName(), manual.getComponent().getClassName());

		// a screen that the user left by Exit returns RESULT_OK, which ends this one too
		screen.receiveResult(manual, Activity.RESULT_OK, null);
		assertTrue(form.isFinishing());
	}

	@Test
	public void swipeFormNGMenuHandsOnTheServiceOrderAndExitThereEndsIt() {
		SwipeFormNG form = Robolectric.buildActivity(SwipeFormNG.class).setup().get();
		ShadowActivity screen = shadowOf(form);

		assertEquals(Preferences.class.getName(), AppTasks.startedBy(form, R.id.appSettings));
		assertEquals(History.class.getName(), AppTasks.startedBy(form, R.id.history));
		// The service order typed here has to travel in the manual-entry intent. That is why the
		// captured intent, not a plain one, builds ManualEntryNG.
		AppTasks.enter(form, R.id.serviceOrderTxt, "WO-9090");
		screen.clickMenuItem(R.id.changeToManual);
		Intent manual = screen.getNextStartedActivityForResult().intent;
		ManualEntryNG manualEntry = Robolectric.buildActivity(ManualEntryNG.class, manual).setup().get();
		assertEquals("WO-9090", AppTasks.text(manualEntry, R.id.manualServiceOrderTxt));

		// Exit sets the manual screen's result code. Passing that code back, rather than a fixed
		// RESULT_OK, shows that SwipeFormNG ends on whatever Exit really gives.
		shadowOf(manualEntry).clickMenuItem(R.id.exitApp);
		screen.receiveResult(manual, shadowOf(manualEntry).getResultCode(), null);
		assertTrue(form.isFinishing());

		// A second form is needed for its own Exit item, since the first one is already finishing.
		SwipeFormNG other = Robolectric.buildActivity(SwipeFormNG.class).setup().get();
		shadowOf(other).clickMenuItem(R.id.exitApp);
		assertTrue(other.isFinishing());
	}

	@Test
	public void checkFormMenu() {
		CheckForm form = Robolectric.buildActivity(CheckForm.class).setup().get();
		ShadowActivity screen = shadowOf(form);

		assertEquals(Preferences.class.getName(), AppTasks.startedBy(form, R.id.appSettings));
		assertEquals(History.class.getName(), AppTasks.startedBy(form, R.id.history));
		assertEquals(ManualEntryNG.class.getName(), AppTasks.startedBy(form, R.id.changeToManual));
		assertTrue(form.isFinishing());

		// A new CheckForm is built because the first one finished after the manual item.
		CheckForm other = Robolectric.buildActivity(CheckForm.class).setup().get();
		assertEquals(SwipeFormNG.class.getName(), AppTasks.startedBy(other, R.id.changeToSwipe));
		assertTrue(other.isFinishing());
	}

	@Test
	public void historyMenu() {
		History history = Robolectric.buildActivity(History.class).setup().get();
		ShadowActivity screen = shadowOf(history);

		assertEquals(Preferences.class.getName(), AppTasks.startedBy(history, R.id.appSettings));
		// History's Exit sets RESULT_OK before finishing. That is the result which, in the
		// SwipeForm test, ends the screen that started it for a result.
		screen.clickMenuItem(R.id.exitApp);
		assertEquals(Activity.RESULT_OK, screen.getResultCode());
		assertTrue(history.isFinishing());
	}
}
