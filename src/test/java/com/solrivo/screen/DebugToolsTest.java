/*
 * Drives a tour whose debug settings turn on showTriggers, and reaches a POI by two debug routes:
 * the trigger list laid over the POI view, and the activity's options menu. Each route is checked
 * by the hotspot text of the POI it opens, so "First" marks POI a and "Near" marks POI b.
 */
package com.solrivo.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solrivo.Device;
import com.solrivo.library.views.ScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** Job 15: a tour with debug settings shows the trigger list over each POI, and a POI menu. */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {
	@Test
	public void triggerListAndPoiMenuOpenPois() throws Exception {
		Device.boot();
		// POI a is the first POI and has no trigger, while POI b alone carries trigger near.
		// Seeing "Near" after the list click therefore shows the click went through that trigger.
		Device.content("tour.xml", "<tour><firstPOI>a</firstPOI><debug><showTriggers>true</showTriggers></debug>"
				+ "<locationSettings><useGps>true</useGps></locationSettings>"
				+ "<poi id=\"a\"><hotspot x=\"0\" y=\"0\" width=\"100\" height=\"20\"><text>First</text></hotspot></poi>"
				+ "<poi id=\"b\"><hotspot x=\"0\" y=\"0\" width=\"100\" height=\"20\"><text>Near</text></hotspot><trigger id=\"near\"/></poi></tour>");
		Device.content("triggers.xml", PoiScreenTest.TRIGGERS);
		ScreenActivity sa = (ScreenActivity) Device.openTour();
		// The content root's first child is the POI view, and the trigger list is searched for
		// among its children.
		ViewGroup poi = (ViewGroup) ((ViewGroup) sa.findViewById(android.R.id.content)).getChildAt(0);
		ListView triggers = null;
		// If no child is a ListView, triggers stays null and the asserts below throw.
		for (int i = 0; i < poi.getChildCount(); i++)
			if (poi.getChildAt(i) instanceof ListView)
				triggers = (ListView) poi.getChildAt(i);
		// The items follow the order of triggers.xml, where far is declared before near.
		assertEquals("far", triggers.getItemAtPosition(0));
		assertEquals("near", triggers.getItemAtPosition(1));
		// Position 1 is near, and idle lets the jump it causes run before the text is checked.
		triggers.performItemClick(null, 1, 1);
		Device.idle();
		assertTrue(Device.texts(sa.getWindow().getDecorView()).contains("Near"));

		// the system asks the activity for its options menu, then hands it the chosen item
		Menu menu = new RoboMenu(sa);
		assertTrue(sa.onCreateOptionsMenu(menu));
		// The titles are POI ids in tour order, so item 0 is a, which leads back to "First".
		assertEquals("a", menu.getItem(0).getTitle());
		assertEquals("b", menu.getItem(1).getTitle());
		sa.onOptionsItemSelected(menu.getItem(0));
		Device.idle();
		assertTrue(Device.texts(sa.getWindow().getDecorView()).contains("First"));
	}
}
