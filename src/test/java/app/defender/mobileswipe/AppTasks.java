package app.defender.mobileswipe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;


import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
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
