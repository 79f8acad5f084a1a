package com.solrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.metaio.unifeye.UnifeyeGLSurfaceView;
import com.solrivo.library.weather.weatherCommand;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.AudioSyncServer;
import server.WeatherServer;

/**
 * Commands run from a tour's actions (weather, audioSync, wifiControl, AR pause) and the AR
 * hotspot. The weather service's host is this machine through the run's jdk.net.hosts.file.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
	private WeatherServer weather;
	private AudioSyncServer sync;
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// The forecast cache is static; a new process starts without one.
		for (String f : new String[] { "weatherList", "lastUpdateTime" }) {
			java.lang.reflect.Field field = weatherCommand.class.getDeclaredField(f);
			field.setAccessible(true);
			field.set(null, f.equals("weatherList") ? null : (Object) 0L);
		}
		Device.boot();
		// The device's decoder: every audio file lasts a minute.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() {
		if (weather != null)
			weather.stop();
		if (sync != null)
			sync.stop();
	}

	private static final String WEATHER_POI = "<poi id='weather'>"
			+ "<action><command name='weather' action='init' data='55.95,-3.19' extra='3'/></action>"
			+ hs("weather.date", 20, "") + hs("weather.description", 80, "") + hs("weather.temp", 140, "")
			+ hs("weather.wind", 200, "")
			+ hs("weather.prev", 300, "Earlier<action event='onClick'><command name='weather' action='prev'/></action>")
			+ hs("weather.next", 380, "Later<action event='onClick'><command name='weather' action='next'/></action>")
			+ "</poi>";

	private static String hs(String id, int y, String textAndAction) {
		int cut = textAndAction.indexOf('<');
		String text = cut < 0 ? textAndAction : textAndAction.substring(0, cut);
		String action = cut < 0 ? "" : textAndAction.substring(cut);
		return "<hotspot id='" + id + "' x='20' y='" + y + "' width='440' height='60'>"
				+ (text.isEmpty() ? "" : "<text size='18' useWebview='false'>" + text + "</text>") + action + "</hotspot>";
	}

	/** Writes a tour of the given POIs (the first is the tour's start) and opens it. */
	private static Activity openTour(String... pois) {
		String first = pois[0].replaceFirst("(?s)^<poi id='([^']*)'.*", "$1");
		Device.content("tour.xml", "<tour version='1'><firstPOI>" + first + "</firstPOI>"
				+ "<preferredWidth>480</preferredWidth><preferredHeight>800</preferredHeight>"
				+ "<locationSettings><useGps>true</useGps></locationSettings>"
				+ "<serverSettings><address>http://127.0.0.1:8765</address><events>/events</events><survey>/survey</survey>"
				+ "<updater>/updater</updater><wifiPassword>s3cret</wifiPassword><wifiSsid>TrainNet</wifiSsid></serverSettings>"
				+ String.join("", pois)
				+ "<poi id='after'>" + hs("done", 20, "Journey goes on") + "</poi></tour>");
		Device.content("triggers.xml", "<triggerData version='1'><triggerpoint id='t'><trigger type='GPS'><datum id='gps'>"
				+ "<lat>55.95</lat><lng>-3.19</lng><rng>200</rng></datum></trigger></triggerpoint></triggerData>");
		Activity a = Device.openTour();
		Device.idle();
		return a;
	}

	private static List<String> texts(Activity a) {
		return Device.texts(a.getWindow().getDecorView());
	}

	private static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), f -> f instanceof TextView && ((TextView) f).getText().toString().equals(text));
		assertTrue("no " + text + " shown", v != null && v.isShown());
		v.performClick();
		Device.idle();
	}

	private static View find(View v, Predicate<View> p) {
		if (p.test(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null)
					return f;
			}
		return null;
	}

	private static WifiManager wifi() {
		return (WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE);
	}

	/** The device's part: the Wi-Fi network the app asked for is joined. */
	private static void wifiJoined() {
		Device.app().sendBroadcast(connected());
		Device.idle();
	}

	private static Intent connected() {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
	}

	private void startWeather() throws Exception {
		weather = new WeatherServer(Path.of(getClass().getResource("/commands/forecast.xml").toURI()));
		weather.start(80);
	}

	/** init downloads the forecast for the asked days and shows the first day. */
	@Test
	public void weatherShowsForecast() throws Exception {
		startWeather();
		Activity tour = openTour(WEATHER_POI);
		List<String> t = texts(tour);
		assertTrue(t.toString(), t.contains("Sat, 1 Jun '24"));
		assertTrue(t.contains("Sunny"));
		assertTrue(t.contains("9 - 17 C \\ 48 - 63 F"));
		assertTrue(t.contains("13 km/h \\ 8 mph NE"));
	}

	/** next/prev page the asked days only, hiding the button at either end. */
	@Test
	public void weatherPagesDaysAndHidesButtonsAtEnds() throws Exception {
		startWeather();
		Activity tour = openTour(WEATHER_POI);
		assertFalse(texts(tour).contains("Earlier"));
		tap(tour, "Later");
		assertTrue(texts(tour).containsAll(List.of("Sun, 2 Jun '24", "Partly cloudy", "Earlier", "Later")));
		tap(tour, "Later");
		assertTrue(texts(tour).contains("Moderate rain"));
		assertFalse("only three days were asked", texts(tour).contains("Later"));
		tap(tour, "Earlier");
		tap(tour, "Earlier");
		assertTrue(texts(tour).containsAll(List.of("Sat, 1 Jun '24", "Later")));
		assertFalse(texts(tour).contains("Earlier"));
	}

	/** A weather POI without prev and next buttons shows the first day. */
	@Test
	public void weatherWithoutButtonsShowsForecast() throws Exception {
		startWeather();
		Activity tour = openTour(WEATHER_POI.replaceAll("<hotspot id='weather.(prev|next)'.*?</hotspot>", ""));
		assertTrue(texts(tour).contains("Sat, 1 Jun '24"));
	}

	/** No forecast can be read: the toast says so. */
	@Test
	public void weatherUnavailableShowsToast() {
		openTour(WEATHER_POI);
		assertEquals("Weather unavailable at present!", ShadowToast.getTextOfLatestToast());
	}

	private static String syncPoi(int port, String startUrl) {
		return "<poi id='sync'><action><variable name='audioSync.ssid' value='TrainAudio'/>"
				+ "<variable name='audioSync.startUrl' value='" + startUrl + "'/>"
				+ "<variable name='audioSync.startDelay' value='200'/></action>"
				+ hs("listen", 20, "Listen<action event='onClick'><command name='audioSync' action='track.mp3' data='http://127.0.0.1:"
						+ port + "/position' extra='250'/></action>")
				+ hs("late", 100, "Listen late<action event='onClick'><command name='audioSync' action='track.mp3' data='http://127.0.0.1:"
						+ port + "/position' extra='58000'/></action>")
				+ "<hotspot id='jump' x='0' y='0' width='1' height='1'><action event='onComplete'><jumpTo id='after'/></action></hotspot>"
				+ "</poi>";
	}

	private Activity openSyncTour(boolean withStartUrl) throws Exception {
		sync = new AudioSyncServer();
		sync.start(0);
		Device.content("content/common/en/track.mp3", "audio");
		return openTour(syncPoi(sync.port(), withStartUrl ? "http://127.0.0.1:" + sync.port() + "/start" : ""));
	}

	/** audioSync joins its Wi-Fi, plays from the server's position; the end goes to jump's onComplete. */
	@Test
	public void audioSyncPlaysFromServerPosition() throws Exception {
		Activity tour = openSyncTour(true);
		tap(tour, "Listen");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		wifiJoined();
		Device.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		MediaPlayer p = players.get(players.size() - 1);
		assertTrue(p.isPlaying());
		shadowOf(p).invokeCompletionListener();
		Device.idle();
		assertTrue(texts(tour).contains("Journey goes on"));
	}

	/** Position = server ms + extra, kept only with over 5 s left; an unreadable position plays from 0. */
	@Test
	public void audioSyncPositionRule() throws Exception {
		Activity tour = openSyncTour(true);
		tap(tour, "Listen");
		wifiJoined();
		Device.idle();
		MediaPlayer p = players.get(players.size() - 1);
		int pos = p.getCurrentPosition();
		assertTrue("position " + pos, pos >= 450 && pos < 3000);
		tap(tour, "Listen late");
		wifiJoined();
		Device.idle();
		assertTrue("58200 leaves under 5 s of 60 s: from the start", p.getCurrentPosition() < 250);
		sync.stop();
		sync = null;
		tap(tour, "Listen");
		wifiJoined();
		Device.idle();
		assertTrue("no position read: from the start, extra not added", p.getCurrentPosition() < 250);
		assertTrue(p.isPlaying());
	}

	/** wifiControl off disables the networks and Wi-Fi; on turns Wi-Fi on and joins the tour's server network. */
	@Test
	public void wifiControlOffAndOn() throws Exception {
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"HomeNet\"";
		int homeId = wifi().addNetwork(home);
		wifi().enableNetwork(homeId, true);
		// the device is on HomeNet: its network state broadcast is sticky
		Device.app().sendStickyBroadcast(connected());
		Activity tour = openTour("<poi id='wifi'>"
				+ hs("off", 20, "Wi-Fi off<action event='onClick'><command name='wifiControl' action='off'/></action>")
				+ hs("on", 100, "Wi-Fi on<action event='onClick'><command name='wifiControl' action='on'/></action>") + "</poi>");
		tap(tour, "Wi-Fi off");
		assertFalse(shadowOf(wifi()).isNetworkEnabled(homeId));
		assertFalse(wifi().isWifiEnabled());

		// the device refuses to turn Wi-Fi on: the wait ends at once
		shadowOf(wifi()).setWifiModifiable(false);
		tap(tour, "Wi-Fi on");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(wifi()).setWifiModifiable(true);

		tap(tour, "Wi-Fi on");
		assertTrue(wifi().isWifiEnabled());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the device reports Wi-Fi up; the app then asks for the tour's server network
		Device.app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		Device.idle();
		assertTrue("HomeNet is no sign of TrainNet", ShadowDialog.getLatestDialog().isShowing());
		WifiConfiguration server = null;
		for (WifiConfiguration c : wifi().getConfiguredNetworks())
			if (c.SSID.equals("\"TrainNet\""))
				server = c;
		assertEquals("\"s3cret\"", server.preSharedKey);
		assertEquals(server.networkId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
		// TrainNet connects just as the 5 s timeout fires: one outcome only
		Device.app().sendBroadcast(connected());
		Thread.sleep(5500);
		Device.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** An AR POI (licence refused, no <debug>) shows its GUI over an empty AR view; pause and leave work. */
	@Test
	public void arPoiShowsGuiAndPauses() {
		Activity tour = openTour("<poi id='ar'>"
				+ "<hotspot id='view' type='AR' x='0' y='0' width='480' height='800'>"
				+ "<ARAttributes arType='current' licenseCode='TOUR-LICENCE' trackingData='tracking.xml'/></hotspot>"
				+ hs("pause", 600, "Pause<action event='onClick'><command name='AR' action='pause'/></action>")
				+ hs("leave", 700, "Leave<action event='onClick'><jumpTo id='after'/></action>") + "</poi>");
		assertTrue(find(tour.getWindow().getDecorView(), v -> v instanceof UnifeyeGLSurfaceView) != null);
		assertTrue(texts(tour).containsAll(List.of("Pause", "Leave")));
		tap(tour, "Pause");
		tap(tour, "Pause");
		tap(tour, "Leave");
		assertTrue(texts(tour).contains("Journey goes on"));
	}
}
