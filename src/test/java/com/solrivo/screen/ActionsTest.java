/*
 * Robolectric tests of hotspot actions on a three-POI tour built by open. menu holds hotspots for
 * a persisted counting variable, a language switch, and an image index. It also holds a start that
 * counts the tour, starts location and opens the template card with hotspot t moved, plus a reset
 * that clears visited status and sets a timer. late opens on the soon timer and stops location on
 * its back hotspot. tap finds a hotspot through PoiScreenTest.hs, clicks it and advances the main
 * looper 300 ms so the action's work runs. variableExpansion calls expandVariables directly.
 */
package com.solrivo.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrivo.Device;
import com.solrivo.library.controllers.TourController;
import com.solrivo.library.facade.ITourController;
import com.solrivo.library.views.ScreenActivity;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/** Job 4: actions run by taps on a tour's hotspots, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
	static ScreenActivity open() throws Exception {
		Device.boot();
		// n starts at 0, adds 1 per tap, persists, and is logged as an event. jumpTo card moves t
		// to x 50 and leaves y at -1. late may have its visited status reset and opens on the soon
		// timer.
		Device.content("tour.xml", "<tour><firstPOI>menu</firstPOI><preferredWidth>320</preferredWidth><preferredHeight>470</preferredHeight>"
				+ "<locationSettings><useGps>true</useGps></locationSettings><poi id=\"menu\">"
				+ "<hotspot id=\"count\" x=\"0\" y=\"0\" width=\"100\" height=\"20\"><text>Count $(n)</text>"
				+ "<action event=\"onClick\"><variable name=\"n\" value=\"0\" persist=\"true\" increment=\"1\" event=\"true\"/></action></hotspot>"
				+ "<hotspot id=\"lang\" x=\"0\" y=\"20\" width=\"100\" height=\"20\"><text>$(text.hello)</text><action event=\"onClick\"><setLang>de</setLang></action></hotspot>"
				+ "<hotspot id=\"pic\" x=\"0\" y=\"40\" width=\"48\" height=\"48\"><image>a.png</image><image>b.png</image>"
				+ "<action event=\"onClick\"><imageIndex>1</imageIndex></action></hotspot>"
				+ "<hotspot id=\"go\" x=\"0\" y=\"100\" width=\"100\" height=\"20\"><text>Go</text><action event=\"onClick\"><startTour>line</startTour>"
				+ "<locationControl>start</locationControl><jumpTo id=\"card\"><hotspot id=\"t\" x=\"50\" y=\"-1\"/></jumpTo></action></hotspot>"
				+ "<hotspot id=\"reset\" x=\"0\" y=\"120\" width=\"100\" height=\"20\"><text>Reset</text>"
				+ "<action event=\"onClick\"><resetVisited>true</resetVisited><timerTrigger name=\"soon\" value=\"+0\"/></action></hotspot></poi>"
				+ "<poi id=\"card\" template=\"true\"><hotspot id=\"t\" x=\"1\" y=\"2\" width=\"100\" height=\"20\"><text>Card $(n)</text><action event=\"onClick\"><timerTrigger name=\"soon\" value=\"+0\"/></action></hotspot></poi>"
				+ "<poi id=\"late\"><allowResetVisited>true</allowResetVisited><trigger id=\"soon\"/><hotspot id=\"back\" x=\"0\" y=\"0\" width=\"100\" height=\"20\"><text>Late</text>"
				+ "<action event=\"onClick\"><locationControl>stop</locationControl><timerTrigger name=\"soon\" value=\"+0\"/><jumpTo id=\"menu\"/></action></hotspot></poi></tour>");
		// The trigger file is the one PoiScreenTest uses.
		Device.content("triggers.xml", PoiScreenTest.TRIGGERS);
		// The German text list supplies hello = Hallo for the setLang de hotspot.
		Device.content("content/common/de/de.xml", "<textlist lang=\"de\"><text id=\"hello\">Hallo</text></textlist>");
		File menu = new File(Device.basePath(), "content/pois/en/menu");
		// a.png and b.png are copied from the app's drawables into menu's content folder;
		// imageIndex 1 picks b.png.
		FileUtils.copyFile(new File("src/main/res/drawable/ic_launcher.png"), new File(menu, "a.png"));
		FileUtils.copyFile(new File("src/main/res/drawable/splashscreen.png"), new File(menu, "b.png"));
		return (ScreenActivity) Device.openTour();
	}

	static View tap(ScreenActivity sa, String id) {
		// The hotspot is found by its id through PoiScreenTest.hs, and the same view is returned
		// so callers can read its new text or background.
		View v = PoiScreenTest.hs(sa, id);
		v.performClick();
		// Advancing 300 ms lets delayed work from the action run before the test reads the view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return v;
	}

	static List<String> texts(Activity a) {
		return Device.texts(a.getWindow().getDecorView());
	}

	@Test
	public void tapsRunTheirActions() throws Exception {
		ScreenActivity sa = open();
		ITourController tc = TourController.getTourController();
		tap(sa, "count");
		// Two taps from a start of 0 in steps of 1 make the text Count 2.
		assertEquals("Count 2", ((TextView) tap(sa, "count")).getText().toString());
		// event = true logs the variable change as a Variable event.
		assertTrue(tc.getEvents().getAsString().contains("<type>Variable</type>"));
		assertEquals("Hallo", ((TextView) tap(sa, "lang")).getText().toString());
		assertEquals(200, tap(sa, "pic").getBackground().getIntrinsicWidth());

		// startTour counts, locationControl starts the scan, jumpTo opens the template with t moved
		tap(sa, "go");
		// startTour increments tourCounter in the activity's private preferences.
		assertEquals(1, sa.getPreferences(Context.MODE_PRIVATE).getInt("tourCounter", 0));
		assertTrue(texts(sa).contains("Card 2"));
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) PoiScreenTest.hs(sa, "t").getLayoutParams();
		// x comes from the jumpTo override (50), and y -1 keeps the template's 2, giving margins
		// "50 2".
		assertEquals("50 2", lp.leftMargin + " " + lp.topMargin);
		// The template POI's own hotspot keeps x 1; the override applies only to the screen shown.
		assertEquals(1, tc.getPOI("card").getHotSpot("t").getX());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(10);
		ShadowLocationManager gps = shadowOf((LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE));
		gps.simulateLocation(fix);
		Device.idle();
		// After locationControl start, the fix at latitude 10 becomes the scanner's last position.
		assertEquals(10, tc.getTS().getLastPosition().getLat(), 0);
		// timerTrigger: its POI opens when due; locationControl stop: fixes are no longer taken
		tap(sa, "t");
		Device.idle();
		assertTrue(texts(sa).contains("Late"));
		tap(sa, "back");
		fix.setLatitude(20);
		gps.simulateLocation(fix);
		Device.idle();
		// After locationControl stop, the fix at latitude 20 is not taken, so the last position
		// stays at 10.
		assertEquals(10, tc.getTS().getLastPosition().getLat(), 0);

		// a persisted variable goes on counting when the tour is opened again
		sa.finish();
		sa = (ScreenActivity) Device.openTour();
		// The persisted n is 2 after reopening, so one more tap gives 3.
		assertEquals("Count 3", ((TextView) tap(sa, "count")).getText().toString());
	}

	/** A visited POI's trigger opens it no more, until resetVisited. */
	@Test
	public void visitedPoiOpensAgainOnlyAfterResetVisited() throws Exception {
		ScreenActivity sa = open();
		tap(sa, "go");
		tap(sa, "t");
		Device.idle();
		// back sets soon again, but late is now visited, so the jump to menu stands.
		tap(sa, "back");
		Device.idle();
		assertTrue(texts(sa).contains("Go"));
		// resetVisited clears late's visited status (it allows that), and the timer set in the
		// same action opens it again.
		tap(sa, "reset");
		Device.idle();
		assertTrue(texts(sa).contains("Late"));
	}

	@Test
	public void variableExpansion() throws Exception {
		open();
		ITourController tc = TourController.getTourController();
		tc.putVariable("a", "x$(b)");
		tc.putVariable("b", "y");
		// $(a) expands to x$(b) and then to xy. The unknown $(none) becomes empty, leaving "xy-xy
		// |".
		assertEquals("xy-xy |", tc.expandVariables("$(a)-$(a) $(none)|"));
		// A reference without its closing parenthesis is left as written.
		assertEquals("$(a", tc.expandVariables("$(a"));
		assertTrue(tc.expandVariables("$(TIME)").matches("\\d\\d:\\d\\d:\\d\\d"));
		Calendar c = Calendar.getInstance();
		// 3725500 ms is 1 h 2 min 5.5 s, so a Date variable expands to the time left until it,
		// 01:02:05.
		c.add(Calendar.MILLISECOND, 3725500);
		tc.putVariable("due", c.getTime());
		assertEquals("01:02:05", tc.expandVariables("$(due)"));
		c.add(Calendar.HOUR, -2);
		tc.putVariable("due", c.getTime());
		// Once the date is two hours in the past, it expands to nothing.
		assertEquals("[]", tc.expandVariables("[$(due)]"));
		tc.setLanguage("de");
		// The uppercase TEXT prefix resolves like the lowercase text. in the lang hotspot, here
		// from the de list.
		assertEquals("Hallo", tc.expandVariables("$(TEXT.hello)"));
	}
}
