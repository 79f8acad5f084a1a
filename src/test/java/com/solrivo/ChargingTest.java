/*
 * Runs the charging workflow end to end under Robolectric. A local TourServer on a free port
 * serves the content folder and stores uploads in the data folder. A charger broadcast sent while
 * the tour's survey shows opens the charging screen. The tests then act out the device joining
 * Wi-Fi with broadcasts and shadow state. The shared fields hold the temporary folders, the port
 * and the logs folder that setUp seeds with a saved survey. Tests call startServer only when
 * uploads should succeed, and stopServer runs after each test.
 */
package com.solrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solrivo.library.R;
import com.solrivo.library.updater.Updater;
import com.solrivo.library.views.ChargingActivity;
import com.solrivo.library.views.ScreenActivity;
import com.solrivo.library.views.ScreenSaverActivity;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.TourServer;

@RunWith(RobolectricTestRunner.class)
public class ChargingTest {
	/**
	 * A one-question survey whose single choice answer is "rating", so the saved answer string
	 * written in setUp fits it.
	 */
	static final String SURVEY = "<survey name=\"trip\"><question type=\"main\" id=\"q\"><text>How was the trip?</text>"
			+ "<answer id=\"rating\" type=\"choice\"><option><value>good</value><label>Good</label></option></answer></question></survey>";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	TourServer server;
	Path content, data;
	int port;
	File logs;

	@Before
	public void setUp() throws Exception {
		content = tmp.newFolder("content").toPath();
		data = tmp.newFolder("data").toPath();
		// Binding port 0 lets the system pick a free port; the socket closes at once so TourServer
		// can bind that port later.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// a survey answered on an earlier visit
		logs = new File(Device.basePath().getParentFile(), "logs");
		FileUtils.writeStringToFile(new File(logs, "viewfromtrain-survey.xml"), "?rating=good&device=000000&uuid=u1", "UTF-8");
	}

	void startServer() throws IOException {
		// The server lists and serves files from content, and the tests below find the posted
		// survey and events in data.
		server = new TourServer(content, 1, data);
		server.start(port);
	}

	@After
	public void stopServer() {
		// server stays null in tests that never call startServer.
		if (server != null)
			server.stop();
	}

	String serverSettings() {
		// Points the tour at the local server; join's test checks that the Wi-Fi network
		// configured later is this wifiSsid, quoted.
		return "<serverSettings><address>http://127.0.0.1:" + port + "</address><events>/events</events>"
				+ "<survey>/survey</survey><updater>/updater</updater><wifiSsid>tourwifi</wifiSsid><wifiPassword>secret</wifiPassword></serverSettings>";
	}

	/** Opens the tour's survey and plugs the charger in while it shows: the charging screen opens. */
	ChargingActivity plugIn(String serverSettings) {
		// Element 1 of openSurvey's result is the survey activity, which Device.next uses as the
		// activity that launched the charging screen.
		Activity survey = SurveyTest.openSurvey(SURVEY, serverSettings)[1];
		// The charging screen later shows this level as "80%".
		Device.battery(80, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		Device.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		Device.idle();
		return (ChargingActivity) Device.next(survey);
	}

	/** The device's part of joining the server's Wi-Fi: the radio reports on, then the link connected, once the app asks. */
	static void join() {
		ShadowApplication device = shadowOf(Device.app());
		Intent on = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
		// The app may listen for the radio-on broadcast, the connected broadcast or both, and a
		// broadcast sent before anyone listens reaches no one, so this waits for a receiver first.
		waitFor(() -> device.hasReceiverForIntent(on) || device.hasReceiverForIntent(connected));
		if (device.hasReceiverForIntent(on)) {
			Device.app().sendBroadcast(on);
			Device.idle();
		}
		ConnectivityManager cm = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow's network state is set before the connected broadcast, so a receiver that
		// asks the manager sees the same connection the intent reports.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		shadowOf(cm).setActiveNetworkInfo(info);
		Device.app().sendBroadcast(connected);
		Device.idle();
	}

	static void waitFor(BooleanSupplier done) {
		// Idles at most 30 rounds, checking before each one; the final assert fails the test
		// instead of letting it loop forever.
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++)
			Device.idle();
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The checksum format used in localFiles.xml; the update decisions compare these values, not
	 * the file contents.
	 */
	static long crc(String s) {
		CRC32 c = new CRC32();
		c.update(s.getBytes(StandardCharsets.UTF_8));
		return c.getValue();
	}

	static String read(String path) {
		// Paths are relative to the base path; a missing file gives an empty string instead of an
		// exception, so conditions built on read can be polled.
		try {
			return FileUtils.readFileToString(new File(Device.basePath(), path), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Charger in while the survey shows: the charging screen shows the battery and versions, joins the
	 * server's Wi-Fi and posts the saved survey and events; Update fetches the files the device lacks or
	 * lists with another CRC, keeps one it lists unchanged, deletes one the server no longer has; Start
	 * opens the tour.
	 */
	@Test
	public void chargingScreenUploadsUpdatesAndStartsTour() throws Exception {
		// The server has a changed news.txt, a same.txt matching the listed checksum, and a new
		// added.txt; it has no gone.txt.
		Files.createDirectories(content.resolve("p1"));
		Files.createDirectories(content.resolve("p2"));
		Files.writeString(content.resolve("p1/news.txt"), "new news");
		Files.writeString(content.resolve("p1/same.txt"), "same");
		Files.writeString(content.resolve("p2/added.txt"), "added");
		startServer();
		// events saved on an earlier visit
		FileUtils.writeStringToFile(new File(logs, "viewfromtrain-events.xml"),
				"<visit tour=\"viewfromtrain\"><event><time>1</time><type>Earlier</type></event></visit>", "UTF-8");
		Device.content("p1/news.txt", "old news");
		File gone = Device.content("p1/gone.txt", "gone");
		// The device's same.txt differs from the server's, but localFiles.xml lists crc("same"),
		// so the update keeps "edited here": only the listed checksum decides.
		Device.content("p1/same.txt", "edited here");
		Device.content("localFiles.xml", "<contentFiles><file action=\"update\"><path>p1/news.txt</path><checksum>" + crc("old news")
				+ "</checksum></file><file action=\"update\"><path>p1/gone.txt</path><checksum>" + crc("gone")
				+ "</checksum></file><file action=\"update\"><path>p1/same.txt</path><checksum>" + crc("same") + "</checksum></file></contentFiles>");

		ChargingActivity charging = plugIn(serverSettings());
		View screen = charging.getWindow().getDecorView();
		assertTrue(Device.texts(screen).containsAll(List.of("CHARGING", "80%", "zTour: 1", "zTrigger: 1", "zApk: viewfromtrain: 1.0", "Start", "Exit", "Update", "Upload")));
		// The survey upload and the events upload each ask for Wi-Fi on their own, so the device
		// side of joining runs twice.
		join(); // survey upload
		WifiManager wm = (WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE);
		assertEquals("\"tourwifi\"", wm.getConfiguredNetworks().get(0).SSID);
		join(); // events upload
		waitFor(() -> Files.exists(data.resolve("events-0.xml")));
		assertEquals("rating=good&device=000000&uuid=u1", Files.readString(data.resolve("survey-0.txt")));
		assertTrue(Files.readString(data.resolve("events-0.xml")).contains("<type>Earlier</type>"));
		// Once the uploads succeed, no numbered copy such as viewfromtrain-survey.xml.0 is left in
		// logs.
		assertEquals(0, logs.list((d, n) -> n.matches(".*-(survey|events)\\.xml\\.\\d+")).length);
		// The app turns Wi-Fi off again after uploading.
		assertFalse(wm.isWifiEnabled());

		charging.findViewById(R.id.btn_update).performClick();
		join();
		// Dropping gone.txt from localFiles.xml and enabling Start again together mark the end of
		// the update.
		waitFor(() -> !read("localFiles.xml").contains("gone.txt") && charging.findViewById(R.id.start_button).isEnabled());
		assertFalse(gone.exists());
		assertEquals("new news|added|edited here", read("p1/news.txt") + "|" + read("p2/added.txt") + "|" + read("p1/same.txt"));
		String local = read("localFiles.xml");
		assertTrue(local.contains(crc("new news") + "<") && local.contains(crc("added") + "<") && local.contains(crc("same") + "<"));
		// Splitting on "<path>" gives one more piece than there are paths, so this counts exactly
		// three listed files.
		assertEquals(3, local.split("<path>").length - 1);

		charging.findViewById(R.id.start_button).performClick();
		Activity tour = Device.next(charging);
		assertTrue(tour instanceof ScreenActivity && charging.isFinishing());
		assertTrue(Device.texts(tour.getWindow().getDecorView()).contains("Take the survey"));
	}

	/** Server unreachable: the survey stays saved and a retry dialog shows; Retry once the server is up posts it. */
	@Test
	public void surveyUploadErrorKeepsSurveyAndRetries() throws Exception {
		ChargingActivity charging = plugIn(serverSettings());
		join();
		// The progress dialog is replaced once the upload fails, and the latest dialog is then the
		// error dialog.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("SURVEY SUBMIT ERROR: -100", shadowOf(failed).getTitle());
		// While the upload fails, the survey is kept as a numbered copy in logs.
		assertTrue(new File(logs, "viewfromtrain-survey.xml.0").exists());
		startServer();
		// Retry asks for Wi-Fi again, so the device side of join runs once more before the upload
		// can reach the now-running server.
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		join();
		waitFor(() -> Files.exists(data.resolve("survey-0.txt")));
		waitFor(() -> !new File(logs, "viewfromtrain-survey.xml.0").exists());
	}

	/** Of a received list only .apk files being updated and lying inside the base path go to the installer. */
	@Test
	public void updaterInstallsOnlyApksInsideBasePath() throws Exception {
		Updater u = new Updater(Device.app());
		// Four entries: an update inside the root, an update whose path leaves it through "..", a
		// delete, and a non-apk update; only app.apk should reach the installer.
		u.processRemoteFileList("<contentFiles root=\"r\"><file action=\"update\"><path>app.apk</path></file>"
				+ "<file action=\"update\"><path>../other.apk</path></file><file action=\"delete\"><path>old.apk</path></file>"
				+ "<file action=\"update\"><path>a.txt</path></file></contentFiles>");
		u.runDownloadedFiles(Device.basePath() + "/");
		Intent install = shadowOf(Device.app()).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(Device.basePath(), "app.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// No second activity was started, so none of the other three entries was sent to the
		// installer.
		assertNull(shadowOf(Device.app()).getNextStartedActivity());
	}

	/** Left alone for 10 s the charging screen shows the screen saver, which moves every 10 s and closes on a touch. */
	@Test
	public void screenSaverAfterIdleClosesOnTouch() {
		ChargingActivity charging = plugIn("");
		// Advancing the paused main looper by 10 s fires the screen's idle timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Activity saver = Device.next(charging);
		assertTrue(saver instanceof ScreenSaverActivity);
		View image = saver.findViewById(R.id.imageView1);
		View root = (View) image.getParent();
		// At first the image is narrower than its parent, so there is room to move it.
		assertTrue(image.isShown() && root.getWidth() > image.getWidth());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(image.getWidth(), root.getWidth());
		long t = SystemClock.uptimeMillis();
		// A single touch down at (5, 5) is enough to close the saver.
		saver.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(saver.isFinishing());
		charging.findViewById(R.id.exit_button).performClick();
		assertTrue(charging.isFinishing());
	}

	/** On a dense screen the saver's image is 800x480 pixels: it still moves, and it stops moving once left with back. */
	@Test
	@Config(qualifiers = "xxxhdpi")
	public void screenSaverOnDenseScreenStopsWhenLeftWithBack() {
		// Started directly, not from the charging screen, so only the saver's own scheduled moves
		// are on the main looper.
		ActivityController<ScreenSaverActivity> saver = Robolectric.buildActivity(ScreenSaverActivity.class).setup();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		main.idleFor(Duration.ofSeconds(10));
		saver.get().onBackPressed();
		saver.pause().stop().destroy();
		main.idleFor(Duration.ofSeconds(10));
		// After back and destroy, another 10 s passes and nothing is left scheduled, so the
		// saver's repeating move stopped with it.
		assertEquals(Duration.ZERO, main.getNextScheduledTaskTime());
	}

	/** BOOT_COMPLETED opens the tour. */
	@Test
	public void bootOpensTour() {
		// The boot receiver starts an activity, which Robolectric only records; Device.start then
		// launches that intent so its screen can be read.
		Device.boot();
		Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Device.idle();
		Activity tour = Device.start(shadowOf(Device.app()).getNextStartedActivity());
		assertTrue(Device.texts(tour.getWindow().getDecorView()).contains("Welcome aboard"));
	}
}
