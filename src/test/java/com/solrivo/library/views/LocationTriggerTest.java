/*
 * Robolectric tests of how location input opens POIs: GPS fixes, WiFi scans, timer variables, and
 * the sensor service's message protocol. The helpers build tour and trigger XML as strings. gps
 * makes a point at a given latitude on the shared longitude LNG, tour puts POIs after a start POI
 * whose action starts location control, and poi ties a POI to the trigger with its own id. open
 * boots the device, writes both files and opens the tour. fix pushes a Location into the shadow
 * LocationManager and idles, so the app has handled it before the next assertion. Two tests drive
 * a sensor service or a TriggerScanner directly instead of going through a tour.
 */
package com.solrivo.library.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrivo.Device;
import com.solrivo.library.controllers.TourController;
import com.solrivo.library.facade.ITour;
import com.solrivo.zloc.sensors.ISensorService;
import com.solrivo.zloc.tpScanner.ICB;
import com.solrivo.zloc.tpScanner.TriggerScanner;
import com.solrivo.zloc.tpScanner._triggerData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.util.DataSource;

/** Job 10: GPS fixes, WiFi scans and timers open POIs, delivered as the device delivers them. */
@RunWith(RobolectricTestRunner.class)
public class LocationTriggerTest {
	/**
	 * Every GPS point shares this longitude and differs only in latitude, 0.01 degrees apart. The
	 * tests expect a fix at one point's latitude to open only that point's POI.
	 */
	static final double LNG = -3.2;

	/**
	 * The latitude is concatenated with Double's toString, so 55.94 appears in the XML as 55.94.
	 * Attributes are single-quoted to keep the Java strings free of escapes.
	 */
	static String gps(String id, double lat) {
		return "<triggerpoint id='" + id + "'><trigger type='GPS'><datum id='g'><lat>" + lat + "</lat><lng>" + LNG
				+ "</lng><rng>100</rng></datum></trigger></triggerpoint>";
	}

	/**
	 * castle is at 55.94, tower at 55.95 and bridge at 55.96, all with the same range.
	 */
	static final String GPS_TRIGGERS = "<triggerData>" + gps("castle", 55.94) + gps("tower", 55.95) + gps("bridge", 55.96)
			+ "</triggerData>";

	/** A tour whose first POI starts the location scan (and whatever else its action holds). */
	static String tour(String settings, String startAction, String pois) {
		// The start POI's action holds locationControl start followed by startAction, so whatever
		// the caller passes runs together with the scan start. timerVariableOpensPoiWhenDue and
		// triggerWhileAudioPlaysAsksFirst pass their timer and variables this way.
		return "<tour><firstPOI>start</firstPOI><locationSettings>" + settings + "</locationSettings>"
				+ "<poi id='start'><hotspot id='t' x='0' y='0'><text>Start</text></hotspot>"
				+ "<action><locationControl>start</locationControl>" + startAction + "</action></poi>" + pois + "</tour>";
	}

	/**
	 * attrs must begin with a space, as in " isRevisitable='true'". elems goes between the hotspot
	 * and the trigger. The trigger id equals the POI id, so gps("castle") opens poi("castle").
	 */
	static String poi(String id, String attrs, String elems) {
		return "<poi id='" + id + "'" + attrs + "><hotspot id='t' x='0' y='0'><text>" + id + "</text></hotspot>" + elems
				+ "<trigger id='" + id + "'/></poi>";
	}

	static String audio() {
		// triggerWhileAudioPlaysAsksFirst uses this absolute path in both the media element (after
		// a leading *) and the ShadowMediaPlayer registration, so the two must match.
		return new File(Device.basePath(), "a.mp3").getAbsolutePath();
	}

	/**
	 * Here boot comes before the files are written, and openTour follows both.
	 */
	static ScreenActivity open(String tourXml, String triggersXml) {
		Device.boot();
		Device.content("tour.xml", tourXml);
		Device.content("triggers.xml", triggersXml);
		return (ScreenActivity) Device.openTour();
	}

	/** A GPS fix at the trigger points' longitude, with a heading when bearing >= 0. */
	static void fix(double lat, float bearing) {
		// Uses LNG, so the only thing that decides which trigger point a fix falls in is lat.
		fix(lat, LNG, bearing);
	}

	static void fix(double lat, double lng, float bearing) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// A negative bearing leaves the Location without one (hasBearing stays false); any value
		// of 0 or more is set as the heading.
		if (bearing >= 0)
			l.setBearing(bearing);
		// The shadow hands the fix to the app's registered listeners; the idle that follows lets
		// the resulting screen change finish.
		shadowOf((LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		Device.idle();
	}

	static List<String> screen(Activity a) {
		return Device.texts(a.getWindow().getDecorView());
	}

	/** The GPS flag: the red square the POI view shows while no GPS trigger has fired. */
	static ImageView flag(View v) {
		// Depth-first, returning the first ImageView whose background is a ColorDrawable of that
		// colour. It returns null when the view has no such square, and then the visibility
		// asserts throw.
		if (v instanceof ImageView && v.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) v.getBackground()).getColor() == 0xffff0000)
			return (ImageView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView f = flag(((ViewGroup) v).getChildAt(i));
				if (f != null)
					return f;
			}
		return null;
	}

	/** The job, on the shipped tour: a GPS fix inside the "journey" trigger's range opens its POI. */
	@Test
	public void gpsFixInRangeOpensPoi() {
		// No tour files are written, so openTour shows the tour that comes with the app, whose
		// first screen says Welcome aboard.
		Device.boot();
		Activity a = Device.openTour();
		assertTrue(screen(a).contains("Welcome aboard"));
		// Both coordinates are given because this fix targets the shipped tour's trigger, not LNG.
		// The -1 means no heading.
		fix(55.9525, -3.1890, -1);
		assertTrue(screen(a).contains("Sit back: screens open by themselves as the train passes the sights."));
	}

	/** Range, onlyAfter, visited, isRevisitable, the POI bearing and the GPS flag. */
	@Test
	public void gpsTriggerRules() {
		// tower may open again after a visit but only once castle is visited. bridge requires a
		// heading near 350.
		Activity a = open(tour("<useGps>true</useGps>", "",
				poi("castle", "", "") + poi("tower", " isRevisitable='true'", "<onlyAfter>castle</onlyAfter>")
						+ poi("bridge", "", "<bearing>350</bearing>")), GPS_TRIGGERS);
		fix(55.90, -1); // outside every range
		assertTrue(screen(a).contains("Start"));
		// While no GPS trigger has fired, the flag square is shown.
		assertEquals(View.VISIBLE, flag(a.getWindow().getDecorView()).getVisibility());
		fix(55.95, -1); // tower waits for castle, but a GPS trigger has fired
		assertTrue(screen(a).contains("Start"));
		// The flag hides as soon as any GPS trigger fires, even one whose POI stays closed because
		// of onlyAfter.
		assertEquals(View.INVISIBLE, flag(a.getWindow().getDecorView()).getVisibility());
		fix(55.94, -1);
		assertTrue(screen(a).contains("castle"));
		fix(55.95, -1);
		assertTrue(screen(a).contains("tower"));
		fix(55.94, -1); // castle is visited
		assertTrue(screen(a).contains("tower"));
		fix(55.96, 250); // heading 100 degrees off the bridge's bearing
		assertTrue(screen(a).contains("tower"));
		// 20 is 30 degrees from 350 across north (350 up to 360, then on to 20). The heading
		// comparison therefore wraps around, and this fix opens bridge, while 250 in the step
		// before did not.
		fix(55.96, 20);
		assertTrue(screen(a).contains("bridge"));
		// The controller keeps the heading of the fix that opened bridge.
		assertEquals(20.0, TourController.getTourController().getLastBearing(), 0.01);
		fix(55.95, -1); // tower is revisitable
		assertTrue(screen(a).contains("tower"));
	}

	/** Tour.FindPoiByTrigger: the first valid POI in document order; an unknown onlyAfter does not block. */
	@Test
	public void findPoiByTriggerRules() {
		// a and b share trigger x in that order, and c waits for a POI id that appears nowhere in
		// the tour.
		open(tour("", "", "<poi id='a'><trigger id='x'/></poi><poi id='b'><trigger id='x'/></poi>"
				+ "<poi id='c'><onlyAfter>nowhere</onlyAfter><trigger id='y'/></poi>"), GPS_TRIGGERS);
		ITour t = TourController.getTourController().getTour();
		assertEquals("a", t.FindPoiByTrigger("x").getId());
		// Once a is visited it is no longer valid, so x falls through to b, the next in document
		// order.
		t.getPOI("a").advanceVisitedStatus();
		assertEquals("b", t.FindPoiByTrigger("x").getId());
		assertEquals("c", t.FindPoiByTrigger("y").getId());
		// An id that no POI's trigger uses yields null.
		assertNull(t.FindPoiByTrigger("z"));
	}

	/** A WiFi scan whose levels are close to a trigger's fingerprint opens its POI. */
	@Test
	public void wifiScanNearFingerprintOpensPoi() {
		// The fingerprint expects ap1 at -50 and ap2 at -70.
		String fp = "<triggerData><triggerpoint id='cafe'><trigger type='WIFI'>"
				+ "<datum id='ap1'><address>00:11:22:33:44:01</address><signal>-50</signal></datum>"
				+ "<datum id='ap2'><address>00:11:22:33:44:02</address><signal>-70</signal></datum>"
				+ "</trigger></triggerpoint></triggerData>";
		Activity a = open(tour("<useWifi>true</useWifi>", "", poi("cafe", "", "")), fp);
		WifiManager wm = (WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE);
		// The scan differs from the fingerprint by 2 for ap1 (-52) and 1 for ap2 (-69); the test
		// expects that to count as close.
		shadowOf(wm).setScanResults(List.of(ShadowScanResult.newInstance("ap1", "00:11:22:33:44:01", "", -52, 2412),
				ShadowScanResult.newInstance("ap2", "00:11:22:33:44:02", "", -69, 2437)));
		// The app learns of the new results through this broadcast, as on a device; setScanResults
		// alone does not notify it.
		Device.app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		Device.idle();
		assertTrue(screen(a).contains("cafe"));
	}

	/**
	 * Each message carries the client Messenger as replyTo, so the service knows where to send its
	 * reports. The idle runs after all messages are sent, so they are handled in the order given.
	 */
	static void send(Messenger service, Messenger client, int... whats) throws Exception {
		for (int what : whats) {
			Message m = Message.obtain(null, what);
			m.replyTo = client;
			service.send(m);
		}
		Device.idle();
	}

	/** A client that registers twice, or unregisters and starts scanning again, gets each WiFi report once. */
	@Test
	public void sensorClientGetsEachReportOnce() throws Exception {
		Device.boot();
		// Empty results are set so the scan broadcast has a list to read; a report still arrives
		// with nothing in it.
		shadowOf((WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of());
		List<Integer> got = new ArrayList<>();
		// The Handler runs on the main looper, so the Device.idle calls deliver the reports into
		// got.
		Messenger client = new Messenger(new Handler(Looper.getMainLooper(), m -> got.add(m.what)));
		// onBind(null) returns the service's binder directly, and wrapping it in a Messenger talks
		// to the service without a bind call.
		Messenger wifi = new Messenger(Device.services.get(1).onBind(null));
		send(wifi, client, ISensorService.MSG_REGISTER, ISensorService.MSG_REGISTER, ISensorService.MSG_START_SCAN);
		Device.app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		Device.idle();
		// Two MSG_REGISTER from the same client still yield a single report per scan.
		assertEquals(List.of(ISensorService.MSG_REPORT), got);
		send(wifi, client, ISensorService.MSG_UNREGISTER, ISensorService.MSG_REGISTER, ISensorService.MSG_START_SCAN);
		Device.app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		Device.idle();
		// After MSG_UNREGISTER then MSG_REGISTER the next scan adds exactly one more report, for a
		// total of 2.
		assertEquals(2, got.size());
	}

	/** An unreadable trigger file is reported; timers run again after the scanner is closed and initialised anew. */
	@Test
	public void scannerReportsBadFileAndRestartsTimers() throws Exception {
		Device.boot();
		String path = Device.content("triggers.xml", GPS_TRIGGERS).getPath();
		// The callback may be called from the scanner's timer rather than the test thread, which
		// reads got while polling, so a concurrent list is used.
		List<String> got = new CopyOnWriteArrayList<>();
		ICB<_triggerData> cb = (d, msg) -> got.add(msg + " " + d.getTriggerID());
		TriggerScanner ts = new TriggerScanner(Device.app());
		// The .missing suffix names a file that does not exist; the callback reports it with
		// MSG_COIN_TPS_ERROR followed by a space and the trigger id.
		ts.initSensors(TriggerScanner.SENSOR_NONE, path + ".missing", cb);
		assertTrue(got.get(0).startsWith(TriggerScanner.MSG_COIN_TPS_ERROR + " "));
		ts.initSensors(TriggerScanner.SENSOR_NONE, path, cb);
		// This timer is due an hour from now and is dropped by uninitSensors before it can fire.
		ts.addTimer("later", System.currentTimeMillis() + 3600000);
		ts.uninitSensors();
		ts.initSensors(TriggerScanner.SENSOR_NONE, path, cb);
		// A due time of 0 is already past, so after the new initSensors this timer fires at once.
		ts.addTimer("now", 0);
		String fired = TriggerScanner.MSG_COIN_TPS_TRIGGER_FOUND + " now";
		// The timer runs outside the main looper, so the test sleeps in real time: up to 40 × 50
		// ms, two seconds in all.
		for (int i = 0; i < 40 && !got.contains(fired); i++)
			Thread.sleep(50);
		assertTrue(got.contains(fired));
	}

	/** A timer variable set by an action opens the POI of the same trigger when it is due. */
	@Test
	public void timerVariableOpensPoiWhenDue() {
		// '+4' is a due time relative to when the action runs. The loop idles the device up to
		// eight times until lunch shows, rather than counting on one idle reaching the due time.
		Activity a = open(tour("", "<timerTrigger name='lunch' value='+4'/>", poi("lunch", "", "")),
				"<triggerData>" + gps("castle", 55.94) + "</triggerData>");
		assertTrue(screen(a).contains("Start"));
		for (int i = 0; i < 8 && !screen(a).contains("lunch"); i++)
			Device.idle();
		assertTrue(screen(a).contains("lunch"));
	}

	/** While audio plays, a trigger asks first: cancel resumes the audio, confirm opens the POI. */
	@Test
	public void triggerWhileAudioPlaysAsksFirst() {
		// The four triggerAlert variables supply the dialog's title, message and button labels.
		// They are set by the start POI's action before any trigger fires.
		String vars = "<variable name='triggerAlert.title' value='New sight'/><variable name='triggerAlert.text' value='Open it?'/>"
				+ "<variable name='triggerAlert.confirm' value='Yes'/><variable name='triggerAlert.cancel' value='No'/>";
		// bridge plays the absolute-path clip as soon as it opens, and castle and tower then
		// arrive while it is playing.
		ScreenActivity a = open(tour("<useGps>true</useGps>", vars, poi("castle", "", "") + poi("tower", "", "")
				+ poi("bridge", "", "<action><media type='audio'>*" + audio() + "</media></action>")), GPS_TRIGGERS);
		Device.content("a.mp3", "audio");
		// The clip is given 60 seconds, so it is still playing when the later fixes arrive.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		fix(55.96, -1); // the bridge's audio plays
		assertTrue(screen(a).contains("bridge"));
		assertTrue(a.audioPlayer.isPlaying());

		fix(55.94, -1);
		// A trigger during playback shows this dialog and pauses the audio instead of opening the
		// POI.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("New sight", shadowOf(ask).getTitle());
		assertFalse(a.audioPlayer.isPlaying());
		// The negative button (No) leaves bridge on screen and resumes the same player.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();
		assertTrue(a.audioPlayer.isPlaying());
		assertTrue(screen(a).contains("bridge"));

		fix(55.95, -1);
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Yes", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The positive button (Yes) opens tower, and the screen's audioPlayer is then null.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertTrue(screen(a).contains("tower"));
		assertNull(a.audioPlayer);
	}
}
