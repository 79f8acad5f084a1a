package com.solrivo;

import static com.solrivo.ImageHotspotsTest.db;
import static com.solrivo.ImageHotspotsTest.find;
import static com.solrivo.ImageHotspotsTest.image;
import static com.solrivo.ImageHotspotsTest.root;
import static com.solrivo.ImageHotspotsTest.tour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solrivo.library.views.ScreenActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 8 and 9: the map hotspot, the list hotspot and POI queries on the tour's SQLite DB. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DbHotspotsTest {

	static final String SPOTS = "trigger, lat, lng, marker, markerX, markerY, popup, title, template, icon, description";

	/**
	 * A map shows a marker per query row, at the trigger's datum or at the row's own lat/lng, with
	 * its icon scaled; a popup marker's tap shows its info window from $(trigger.*) and a tap on
	 * that opens $(trigger.template); a marker without popup opens its template at once.
	 */
	@Test
	public void mapMarkersFromRowsOpenTheirPois() {
		Device.boot();
		image("content/pois/en/m/pin.png", 60, 30);
		db("spots", SPOTS, new Object[] { "t0", 0, 0, "pin.png", -1, -1, 1, "Castle", "castle", "pin.png", "Old\\nwalls" },
				new Object[] { "none", 56.5, -3.5, "pin.png", -1, -1, 0, "Bridge", "bridge", "pin.png", "" });
		tour("<poi id=\"m\"><hotspot type=\"map\" x=\"0\" y=\"0\" width=\"480\" height=\"600\">"
				+ "<mapAttributes gpsLocation=\"t0\" zoom=\"12\" mapType=\"normal\"/>"
				+ "<query>SELECT " + SPOTS + " FROM spots</query></hotspot></poi>"
				+ page("castle", "Castle page", "<hotspot type=\"backButton\" x=\"0\" y=\"0\"><action><jumpTo id=\"m\"/></action></hotspot>")
				+ page("bridge", "Bridge page", ""), "");
		ScreenActivity a = (ScreenActivity) Device.openTour();
		List<View> markers = markers(root(a));
		assertEquals(2, markers.size());
		assertEquals(55.95, marker(markers.get(0)).getPosition().latitude, 1e-5);
		assertEquals(new LatLng(56.5, -3.5), marker(markers.get(1)).getPosition());
		assertEquals((int) (60 * a.getScaleX()), ((BitmapDrawable) ((ImageView) markers.get(0)).getDrawable()).getBitmap().getWidth());

		markers.get(0).performClick();
		View window = infoWindow(root(a));
		assertTrue(Device.texts(window).containsAll(List.of("Castle", "Old\nwalls")));
		window.performClick();
		Device.idle();
		assertTrue(Device.texts(root(a)).contains("Castle page"));

		a.onBackPressed();
		Device.idle();
		markers = markers(root(a));
		assertEquals(2, markers.size());
		markers.get(1).performClick();
		Device.idle();
		assertTrue(Device.texts(root(a)).contains("Bridge page"));
	}

	/** A geo spot written in the XML has its popup built and its action run like a row's. */
	@Test
	public void xmlGeoSpotPopupRunsItsAction() {
		Device.boot();
		tour("<poi id=\"m\"><hotspot type=\"map\" x=\"0\" y=\"0\" width=\"480\" height=\"600\">"
				+ "<mapAttributes gpsLocation=\"t0\" zoom=\"12\"/>"
				+ "<geoSpot trigger=\"t0\" popup=\"true\"><action><variable name=\"trigger.title\" value=\"Harbour\"/>"
				+ "<jumpTo id=\"harbour\"/></action></geoSpot></hotspot></poi>"
				+ page("harbour", "Harbour page", ""), "");
		Activity a = Device.openTour();
		markers(root(a)).get(0).performClick();
		View window = infoWindow(root(a));
		assertTrue(Device.texts(window).contains("Harbour"));
		window.performClick();
		Device.idle();
		assertTrue(Device.texts(root(a)).contains("Harbour page"));
	}

	/** A map centred on a name that has no trigger datum still shows its geo spots. */
	@Test
	public void mapCentreWithoutDatumShowsSpots() {
		Device.boot();
		tour("<poi id=\"m\"><hotspot type=\"map\" x=\"0\" y=\"0\" width=\"480\" height=\"600\">"
				+ "<mapAttributes gpsLocation=\"nowhere\" zoom=\"12\"/><geoSpot trigger=\"t0\"/></hotspot></poi>", "");
		assertEquals(1, markers(root(Device.openTour())).size());
	}

	static final String SHOPS = "title, address, phone, icon";

	/**
	 * A POI query fills entity.* before the POI is drawn; a list shows a row per query row and a tap
	 * on a row dials that row's number.
	 */
	@Test
	public void queryFillsEntityAndListRowDialsItsNumber() {
		Device.boot();
		db("shops", SHOPS, new Object[] { "Bakery", "1 Main St", "0101", "" }, new Object[] { "Books", "2 Main St", "0202", "" },
				new Object[] { "Cafe", "3 Main St", "0303", "" });
		tour("<poi id=\"l\"><query entity=\"town\">SELECT count(*) AS shops FROM shops</query>"
				+ "<hotspot x=\"0\" y=\"0\" width=\"480\" height=\"60\"><text size=\"18\" useWebview=\"false\">"
				+ "Shops: $(entity.town.shops)</text></hotspot>"
				+ "<hotspot type=\"list\" x=\"0\" y=\"100\" width=\"480\" height=\"600\">"
				+ "<query entity=\"shop\">SELECT " + SHOPS + " FROM shops</query></hotspot></poi>", "");
		Activity a = Device.openTour();
		assertTrue(Device.texts(root(a)).containsAll(List.of("Shops: 3", "Bakery", "2 Main St", "0303")));

		ListView list = find(root(a), ListView.class);
		tapRow(list, 0);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0101", call.getDataString());
		tapRow(list, 2);
		assertEquals("tel:0303", shadowOf(a).getNextStartedActivity().getDataString());
	}

	// ---- helpers -----------------------------------------------------------------------------

	static String page(String id, String text, String more) {
		return "<poi id=\"" + id + "\"><hotspot x=\"0\" y=\"0\" width=\"200\" height=\"60\"><text size=\"18\" useWebview=\"false\">"
				+ text + "</text></hotspot>" + more + "</poi>";
	}

	/** The marker views the map shows, each tagged with its Marker. */
	static List<View> markers(View v) {
		List<View> out = new ArrayList<>();
		if (v instanceof ImageView && v.getTag() instanceof Marker)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(markers(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	static Marker marker(View v) {
		return (Marker) v.getTag();
	}

	/** The shown info window: the view tagged with a Marker that is not a marker view. */
	static View infoWindow(View v) {
		if (!(v instanceof ImageView) && v.getTag() instanceof Marker)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View w = infoWindow(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	/** Taps the data row (0 = first) of a list, which shows its header above the rows. */
	static void tapRow(ListView list, int row) {
		int pos = row + list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
	}
}
