/*
 * Opens BluetoothDeviceList with names in the deviceArray extra and checks how it ends. A tapped
 * row finishes it with RESULT_OK and the name under "selected". An empty array shows a message
 * whose button cancels it. The open helper runs the activity through setup(), so its list and
 * dialogs exist before the asserts.
 */
package app.defender.mobileswipe.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceListTest {
	private static BluetoothDeviceList open(String... names) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BluetoothDeviceList.class).putExtra("deviceArray", names);
		return Robolectric.buildActivity(BluetoothDeviceList.class, intent).setup().get();
	}

	@Test
	public void thePickedNameIsReturned() {
		BluetoothDeviceList list = open("SWIPER-A", "SWIPER-B");
		assertEquals(2, list.getListAdapter().getCount());
		// Position 1 is the second name, so "SWIPER-B" must come back.
		shadowOf(list.getListView()).performItemClick(1);

		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("SWIPER-B", shadowOf(list).getResultIntent().getStringExtra("selected"));
	}

	@Test
	public void noNamesSaysSoAndCancels() {
		BluetoothDeviceList list = open();

		assertEquals("No devices found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that work posted by the button click has run before isFinishing
		// and the result code are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}
}
