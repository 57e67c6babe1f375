package app.defender.mobileswipe.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import app.defender.mobilapp.pojo.CheckFormPojo;
import app.defender.mobileswipe.AppTasks;
import app.defender.mobileswipe.forms.CheckForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceNgTest {
	@Test
	public void checkSubmissionPostsTheCheckAndShowsTheOutcome() {
		CheckForm form = Robolectric.buildActivity(CheckForm.class).setup().get();
		// CheckForm's Check button shows this before a check goes out
		CheckForm.progressDialog = new ProgressDialog(form);
		CheckFormPojo check = new CheckFormPojo();
		check.setServiceOrder("SO-8001");
		check.setAmount(55.0);
		check.setRoutingNumber("011000015");
		check.setAccountNumber("987654321");
		check.setCheckNumber("2002");
		check.setEmail("");
		check.setTextMode("false");

		LocalServiceNg service = Robolectric.buildService(LocalServiceNg.class).create().get();
		service.submitTransaction(form, check);
		AppTasks.settle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Check Post Successfull", shadowOf(dialog).getTitle());
		assertEquals("Check successfully transmitted", shadowOf(dialog).getMessage());
	}
}
