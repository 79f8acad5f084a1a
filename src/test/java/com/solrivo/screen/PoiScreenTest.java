/*
 * Builds one tour on the device and checks the POI screen against it. The checks cover hotspot
 * placement and scaling, the text, image, scroll, web, edit, conditional, back-button, geoSpot and
 * timer hotspots, and the requested orientation. They also cover how the screen survives being
 * stopped, recreated, or opened before storage is mounted. writeTour writes the shared content,
 * and hs looks up a hotspot's view on whichever POI is showing.
 */
package com.solrivo.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrivo.Device;
import com.solrivo.library.controllers.TourController;
import com.solrivo.library.facade.IPoi;
import com.solrivo.library.facade.ITourController;
import com.solrivo.library.views.ScreenActivity;

import java.io.File;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 3: the POI screen from the tour's start, its hotspots, scaling and orientation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoiScreenTest {
	/**
	 * Shared with DebugToolsTest: far lies at 50,0 and near at 55,-3, so a fix at 55.001,-3.0 is
	 * nearest near.
	 */
	static final String TRIGGERS = "<triggerData><triggerpoint id=\"far\"><trigger type=\"GPS\"><datum id=\"f\"><lat>50.0</lat><lng>0.0</lng></datum></trigger></triggerpoint>"
			+ "<triggerpoint id=\"near\"><trigger type=\"GPS\"><datum id=\"n\"><lat>55.0</lat><lng>-3.0</lng></datum></trigger></triggerpoint></triggerData>";

	/** Tour size 640x940 (scale 0.5 on the 320x470 screen); the start POI asks 160x235 (scale 2). */
	static void writeTour() throws Exception {
		// Boot comes before any content is written, as in every test here.
		Device.boot();
		// The start POI holds hotspots b, fit, st, wv, ed, hid and a backButton jumping to other.
		// POI other asks for landscape and holds geoSpot g and timer tm. POI wake has trigger
		// alarm, the same name as the timer's variable.
		Device.content("tour.xml", "<tour><firstPOI>start</firstPOI><preferredWidth>640</preferredWidth><preferredHeight>940</preferredHeight>"
				+ "<locationSettings><useGps>true</useGps></locationSettings>"
				+ "<poi id=\"start\" preferredWidth=\"160\" preferredHeight=\"235\"><action><locationControl>start</locationControl></action>"
				+ "<hotspot id=\"b\" x=\"10\" y=\"20\" width=\"100\" height=\"40\"><image down=\"down.png\">up.png</image>"
				+ "<text size=\"12\" bold=\"true\" horizontalAlignment=\"right\" verticalAlignment=\"bottom\">Hi $(name)/nthere</text>"
				+ "<action event=\"onClick\"><variable name=\"name\" value=\"Ann\"/></action></hotspot>"
				+ "<hotspot id=\"fit\" x=\"0\" y=\"70\" width=\"80\" height=\"10\"><text size=\"-30\">auto</text></hotspot>"
				+ "<hotspot id=\"st\" type=\"scrollText\" x=\"0\" y=\"90\" width=\"80\" height=\"20\"><text useWebview=\"false\">scroll</text></hotspot>"
				+ "<hotspot id=\"wv\" type=\"scrollText\" x=\"80\" y=\"90\" width=\"80\" height=\"20\"><text>web/nmore</text></hotspot>"
				+ "<hotspot id=\"ed\" type=\"editText\" x=\"0\" y=\"110\" width=\"80\" height=\"20\"><variable>mail</variable></hotspot>"
				+ "<hotspot id=\"hid\" x=\"0\" y=\"130\" width=\"80\" height=\"20\"><enabledIf name=\"name\" value=\"Bob\"/><text>secret</text></hotspot>"
				+ "<hotspot type=\"backButton\" x=\"0\" y=\"0\"><action><jumpTo id=\"other\"/></action></hotspot></poi>"
				+ "<poi id=\"other\" orientation=\"landscape\">"
				+ "<hotspot id=\"g\" type=\"geoSpot\" x=\"0\" y=\"0\" width=\"10\" height=\"10\"><geoSpot trigger=\"far\" x=\"100\" y=\"100\"/><geoSpot trigger=\"near\" x=\"30\" y=\"40\"/></hotspot>"
				+ "<hotspot id=\"tm\" type=\"timer\" x=\"0\" y=\"100\" width=\"100\" height=\"40\"><variable>alarm</variable><text>--</text></hotspot></poi>"
				+ "<poi id=\"wake\"><hotspot x=\"0\" y=\"0\" width=\"100\" height=\"40\"><text>Wake up</text></hotspot><trigger id=\"alarm\"/></poi></tour>");
		Device.content("triggers.xml", TRIGGERS);
		// b's up.png and down.png go in the start POI's folder under content/pois/en; the two
		// images differ in intrinsic width, which is how the test tells them apart.
		File pois = new File(Device.basePath(), "content/pois/en/start");
		FileUtils.copyFile(new File("src/main/res/drawable/ic_launcher.png"), new File(pois, "up.png"));
		FileUtils.copyFile(new File("src/main/res/drawable/splashscreen.png"), new File(pois, "down.png"));
	}

	/** The view of a hotspot of the POI on screen. */
	static View hs(ScreenActivity sa, String id) {
		// The POI view's tag holds its IPoi, which getHotspot needs together with the id.
		return sa.getHotspot((IPoi) ((ViewGroup) sa.findViewById(android.R.id.content)).getChildAt(0).getTag(), id);
	}

	@Test
	public void poiScreenShowsHotspotsScaled() throws Exception {
		writeTour();
		ScreenActivity sa = (ScreenActivity) Device.openTour();
		// the start POI's tall preferred size asks for portrait
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, sa.getRequestedOrientation());
		TextView b = (TextView) hs(sa, "b");
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) b.getLayoutParams();
		// The start POI asks 160x235, giving scale 2 on the 320x470 screen: x 10, y 20, width 100,
		// height 40 become 20 40 200 80.
		assertEquals("20 40 200 80", lp.leftMargin + " " + lp.topMargin + " " + lp.width + " " + lp.height);
		// The text "Hi $(name)/nthere" turns /n into a newline, and name is still unset, so it
		// shows "Hi \nthere".
		assertEquals("Hi \nthere", b.getText().toString());
		// Size 12 times scale 2 gives 24.
		assertEquals(24f, b.getTextSize(), 0.01);
		assertTrue(b.getTypeface().isBold());
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, b.getGravity());
		// A negative size (-30) makes the screen fit the text to the 80x10 hotspot, so only a
		// range is asserted.
		float fit = ((TextView) hs(sa, "fit")).getTextSize();
		assertTrue(fit > 0 && fit < 20);
		// the pressed image while the finger is down, then the image again; the click runs the action
		assertEquals(48, b.getBackground().getIntrinsicWidth());
		// ACTION_DOWN swaps in down.png (width 200), and ACTION_UP restores up.png (width 48).
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 50, 0));
		assertEquals(200, b.getBackground().getIntrinsicWidth());
		b.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 30, 50, 0));
		assertEquals(48, b.getBackground().getIntrinsicWidth());
		// The onClick action is only seen after the main looper has run 300 ms of posted work; it
		// sets name to Ann, so the text becomes "Hi Ann\nthere".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("Hi Ann\nthere", b.getText().toString());

		// With useWebview false a scrollText hotspot is a ScrollView around a TextView. Without
		// it, it is a WebView whose data has /n as "<br />".
		assertEquals("scroll", ((TextView) ((ScrollView) hs(sa, "st")).getChildAt(0)).getText().toString());
		assertTrue(shadowOf((WebView) hs(sa, "wv")).getLastLoadData().data.contains("web<br />more"));
		((EditText) hs(sa, "ed")).setText("ann@example.org");
		assertEquals("ann@example.org", TourController.getTourController().getVariableString("mail"));
		// hid shows only while name is Bob; name is now Ann, so "secret" is not on screen.
		assertFalse(Device.texts(sa.getWindow().getDecorView()).contains("secret"));

		// a GPS fix next to "near"; the back key runs the backButton's jump
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// This fix is about 0.001 degrees from near and far from far. It is sent before the jump,
		// so POI other opens with near as the known trigger.
		fix.setLatitude(55.001);
		fix.setLongitude(-3.0);
		shadowOf((LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Device.idle();
		// The back key runs the backButton's jumpTo other.
		sa.onBackPressed();
		Device.idle();
		// POI other has no preferred size, so the tour size 640x940 applies and gives scale 0.5.
		// Near's geoSpot x 30, y 40 becomes 15 20.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, sa.getRequestedOrientation());
		lp = (FrameLayout.LayoutParams) hs(sa, "g").getLayoutParams();
		assertEquals("15 20", lp.leftMargin + " " + lp.topMargin);

		// the timer: tap, pick a time already past, and the alarm's POI opens
		hs(sa, "tm").performClick();
		// The timer opens a TimePickerDialog. Choosing 00:00 has already passed, so the alarm
		// trigger fires on the next idle and POI wake opens.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(0, 0);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		assertEquals("00:00", ((TextView) hs(sa, "tm")).getText().toString());
		Device.idle();
		assertTrue(Device.texts(sa.getWindow().getDecorView()).contains("Wake up"));
	}

	/**
	 * Covered by another screen and back: the jump posted meanwhile stands and the scanner stays
	 * the same. Recreated from saved state: the new instance resumes at the saved POI.
	 */
	@Test
	public void returnKeepsPoiAndScannerRestoredInstanceResumesSavedPoi() throws Exception {
		// Opened from the tour's main action intent directly, without Device.openTour, so the
		// lifecycle can be driven step by step.
		writeTour();
		ActivityController<ScreenActivity> ac = Robolectric.buildActivity(ScreenActivity.class,
				new Intent("com.solrivo.TOUR.MAIN").setPackage(Device.app().getPackageName())).setup();
		Device.idle();
		ITourController tc = TourController.getTourController();
		// Kept to check later that stopping and restarting do not replace the scanner.
		Object scanner = tc.getTS();
		// State is saved and the activity stopped before loadPoi, so the jump happens while the
		// screen is covered.
		ac.pause().saveInstanceState(new Bundle()).stop();
		ac.get().loadPoi(tc.getPOI("wake"), false);
		// After restart and resume, the same scanner is still there and wake is shown rather than
		// the start POI.
		ac.restart().resume();
		Device.idle();
		assertSame(scanner, tc.getTS());
		assertTrue(Device.texts(ac.get().getWindow().getDecorView()).contains("Wake up"));
		ScreenActivity before = ac.get();
		// recreate builds a new instance from the saved state, and it must still show wake.
		ac.recreate();
		Device.idle();
		assertNotSame(before, ac.get());
		assertTrue(Device.texts(ac.get().getWindow().getDecorView()).contains("Wake up"));
	}

	/**
	 * Opened before storage is mounted, the screen waits: closed meanwhile it stops waiting, and
	 * left open it starts the tour once storage mounts.
	 */
	@Test
	public void tourWaitsForStorageThenStarts() throws Exception {
		writeTour();
		// Storage starts unmounted, so opening the screen cannot start the tour yet.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Intent open = new Intent("com.solrivo.TOUR.MAIN").setPackage(Device.app().getPackageName());
		Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"));
		// A screen opened and destroyed while waiting must leave no receiver for the media-mounted
		// broadcast.
		Robolectric.buildActivity(ScreenActivity.class, open).setup().pause().stop().destroy();
		assertFalse(shadowOf(Device.app()).hasReceiverForIntent(mounted));
		// This screen stays open. Once the state is mounted and the broadcast sent, it starts the
		// tour, which shows the start POI's "scroll" text.
		ActivityController<ScreenActivity> ac = Robolectric.buildActivity(ScreenActivity.class, open).setup();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Device.app().sendBroadcast(mounted);
		Device.idle();
		assertTrue(Device.texts(ac.get().getWindow().getDecorView()).contains("scroll"));
	}
}
