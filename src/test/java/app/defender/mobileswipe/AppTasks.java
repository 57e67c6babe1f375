package app.defender.mobileswipe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.defender.mobileswipe.forms.SwipeForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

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
	 * Waits for every task queued so far on AsyncTask's serial executor, then for what they posted.
	 */
	public static void settle() {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitUntil(() -> done.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Removes a config that an earlier test stored, so the app starts from its bundled one.
	 */
	public static void resetStoredConfig() {
		new File(MobileSwipe.BaseMobileSwipeDir, "app.Config").delete();
	}

	/**
	 * The texts of the labels and buttons under a view, in screen order; edit boxes are left out.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		} else if (view instanceof TextView && !(view instanceof EditText) && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		}
		return texts;
	}
}
