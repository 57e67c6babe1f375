package app.defender.mobileswipe.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.defender.mobileswipe.AppTasks;
import app.defender.mobileswipe.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeFormTest {
	@Test
	public void startShowsBundledSwipeFieldsAndConnectButton() {
		AppTasks.resetStoredConfig();
		SwipeForm form = Robolectric.buildActivity(SwipeForm.class).setup().get();
		AppTasks.settle();

		List<String> texts = AppTasks.texts(form.findViewById(R.id.SwipeFormLayout));
		assertEquals(List.of("Service Order:", "Amount:", "Email:", "Connect to Card Swiper", "Version = 1.0"), texts);
		assertEquals(View.GONE, form.findViewById(R.id.companyLogo).getVisibility());
	}
}
