/*
 * Drives the app's launch and live update through the launcher intent, with Device.boot preparing
 * storage, a battery broadcast and the sensor services before each launch. Device.launch starts
 * the first activity, whose update check either shows a dialog or asks the system for the tour
 * activity, and Device.next then starts that activity. Two tests serve a temporary content folder
 * with TourServer on the port taken from the app's live_update_server string, and stop it in
 * finally so a failed assertion leaves no server running.
 */
package com.solrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solrivo.library.views.ScreenActivity;

import server.TourServer;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Each test gets fresh content and data folders, removed afterwards, so served files never
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** No update server: "Update Failed", and its OK opens the shipped tour's first POI. */
	@Test
	public void launcherOpensShippedTourAfterFailedUpdate() {
		Device.boot();
		Activity update = Device.launch();
		// With no server answering, the latest dialog is the one raised by the launch's update
		// check.
		AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Update Failed: -100", shadowOf(failed).getTitle());
		failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the app react to the button and ask for the tour activity before Device.next
		// reads that request.
		Device.idle();
		Activity tour = Device.next(update);
		assertTrue(tour instanceof ScreenActivity);
		assertTrue(Device.texts(tour.getWindow().getDecorView()).contains("Welcome aboard"));
	}

	/** A newer version on the server: its files are downloaded into their folders and the new tour opens; the next launch downloads nothing. */
	@Test
	public void launcherDownloadsNewerTourAndOpensIt() throws Exception {
		File content = tmp.newFolder("content");
		// The assets' triggers.xml is served beside the new tour.xml, so the content folder holds
		// both files the app reads.
		FileUtils.copyInputStreamToFile(Device.app().getAssets().open("triggers.xml"), new File(content, "triggers.xml"));
		FileUtils.writeStringToFile(new File(content, "tour.xml"), "<tour><firstPOI>news</firstPOI><locationSettings/>"
				+ "<poi id=\"news\"><hotspot x=\"0\" y=\"0\"><text>Updated tour</text></hotspot></poi></tour>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(content, "content/common/en/note.txt"), "note", StandardCharsets.UTF_8);
		String setting = Device.app().getString(Device.app().getResources().getIdentifier("live_update_server", "string", Device.app().getPackageName()));
		TourServer server = new TourServer(content.toPath(), 5, tmp.newFolder("data").toPath());
		server.start(URI.create(setting).getPort());
		try {
			Device.boot();
			Activity tour = Device.next(Device.launch());
			assertTrue(Device.texts(tour.getWindow().getDecorView()).contains("Updated tour"));
			assertTrue(new File(Device.basePath(), "tour.xml").exists());
			assertTrue(new File(Device.basePath(), "content/common/en/note.txt").exists());

			// After the content folder is emptied, the second launch can only show what the first
			// launch stored under the base path.
			FileUtils.deleteDirectory(content);
			content.mkdirs();
			tour = Device.next(Device.launch());
			assertTrue(Device.texts(tour.getWindow().getDecorView()).contains("Updated tour"));
		} finally {
			server.stop();
		}
	}

	/** A newer version whose files could not be put in place (none came) is asked for again at the next launch. */
	@Test
	public void launcherRetriesUpdateNotInstalled() throws Exception {
		File content = tmp.newFolder("content");
		String setting = Device.app().getString(Device.app().getResources().getIdentifier("live_update_server", "string", Device.app().getPackageName()));
		TourServer server = new TourServer(content.toPath(), 5, tmp.newFolder("data").toPath());
		server.start(URI.create(setting).getPort());
		try {
			Device.boot();
			// The content folder is still empty here, so this launch installs nothing and its
			// activity is not kept.
			Device.next(Device.launch());
			// Files reach the server only after the first launch, so the next launch shows them
			// only if it asks for the update again.
			FileUtils.copyInputStreamToFile(Device.app().getAssets().open("triggers.xml"), new File(content, "triggers.xml"));
			FileUtils.writeStringToFile(new File(content, "tour.xml"), "<tour><firstPOI>news</firstPOI><locationSettings/>"
					+ "<poi id=\"news\"><hotspot x=\"0\" y=\"0\"><text>Updated tour</text></hotspot></poi></tour>", StandardCharsets.UTF_8);
			Activity tour = Device.next(Device.launch());
			assertTrue(Device.texts(tour.getWindow().getDecorView()).contains("Updated tour"));
		} finally {
			server.stop();
		}
	}
}
