package com.solrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solrivo.library.views.ScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/** No update server: "Update Failed", and its OK opens the shipped tour's first POI. */
	@Test
	public void launcherOpensShippedTourAfterFailedUpdate() {
		Device.boot();
		Activity update = Device.launch();
		AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Update Failed: -100", shadowOf(failed).getTitle());
		failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();
		Activity tour = Device.next(update);
		assertTrue(tour instanceof ScreenActivity);
		assertTrue(Device.texts(tour.getWindow().getDecorView()).contains("Welcome aboard"));
	}

}
