/*
 * Checks FindTrigger against trigger data parsed from inline XML. findGPS_Trigger is tested
 * against one GPS point with a range and a bearing, and findWIFI_Trigger against two WiFi
 * fingerprints. Helpers build the trigger XML, the GPS fixes and the WiFi scans, and each match is
 * read back through getFoundTriggerId.
 */
package com.solrivo.zloc.tpScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrivo.zloc.dataModel.TriggerData;
import com.solrivo.zloc.dataModel.datum;
import com.solrivo.zloc.dataModel.sensorData;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FindTrigger matching GPS fixes and WiFi scans against triggers.xml. */
@RunWith(RobolectricTestRunner.class)
public class FindTriggerTest {
	static TriggerData td(String points) throws Exception {
		// Wraps the given triggerpoints in a triggerData root and loads them from UTF-8 bytes.
		return TriggerData.Load(new ByteArrayInputStream(("<triggerData>" + points + "</triggerData>").getBytes(StandardCharsets.UTF_8)));
	}

	static datum fix(double lat, double bearing, double accuracy) {
		datum d = new datum();
		d.setLat(lat);
		// The longitude always matches the castle datum, so only latitude moves a fix toward or
		// away from it.
		d.setLng(-3.2);
		d.setBearing(bearing);
		d.setAccuracy(accuracy);
		return d;
	}

	/** Range (100 m, about 0.0009 degrees of latitude), the fix's accuracy and the datum's bearing. */
	@Test
	public void gpsMatching() throws Exception {
		TriggerData td = td("<triggerpoint id='castle'><trigger type='GPS'><datum id='g'><lat>55.94</lat><lng>-3.2</lng>"
				+ "<rng>100</rng><bearing>90</bearing></datum></trigger></triggerpoint>");
		// With true as the third argument, a fix less accurate than the range is refused; the case
		// built with false accepts it.
		FindTrigger ft = new FindTrigger(td, null, true);
		// 55.9408 is 0.0008 degrees from 55.94, inside 100 m. 55.9411 is 0.0011 degrees away,
		// outside it.
		assertTrue(ft.findGPS_Trigger(fix(55.9408, -1000, 5)));
		assertEquals("castle", ft.getFoundTriggerId());
		assertFalse(ft.findGPS_Trigger(fix(55.9411, -1000, 5)));
		assertFalse(ft.findGPS_Trigger(fix(55.9408, -1000, 150))); // less accurate than the range
		assertTrue(new FindTrigger(td, null, false).findGPS_Trigger(fix(55.9408, -1000, 150)));
		// Against the datum's bearing of 90, bearing 170 is 80 degrees off and matches, while 185
		// is 95 off and does not. The first cases keep bearing at -1000.
		assertTrue(ft.findGPS_Trigger(fix(55.9408, 170, 5)));
		assertFalse(ft.findGPS_Trigger(fix(55.9408, 185, 5))); // 95 degrees off
	}

	static sensorData ap(String bssid, int... levels) {
		sensorData s = new sensorData();
		s.BSSID = bssid;
		for (int i = 0; i < levels.length; i++)
			s.addwifisample(levels[i], 1000 + i);
		return s;
	}

	static Map<String, sensorData> scans(int l1, int l2) {
		Map<String, sensorData> m = new HashMap<>();
		// Besides AP1 and AP2, the map carries an entry under this key with three samples, the
		// same count each AP gets.
		m.put("__COIN_WIFI_REF_COUNT__", ap("ref", 0, 0, 0));
		m.put("AP1", ap("AP1", l1, l1, l1));
		m.put("AP2", ap("AP2", l2, l2, l2));
		return m;
	}

	static String wifi(String id, int s1, int s2, String extra) {
		// extra goes inside the triggerpoint after its trigger; that is where depot's own range
		// sits.
		return "<triggerpoint id='" + id + "'><trigger type='WIFI'><datum id='a'><address>AP1</address><signal>" + s1
				+ "</signal></datum><datum id='b'><address>AP2</address><signal>" + s2 + "</signal></datum></trigger>"
				+ extra + "</triggerpoint>";
	}

	/** The nearest fingerprint within the distance wins; a point's own range overrides the maximum. */
	@Test
	public void wifiMatching() throws Exception {
		FindTrigger ft = new FindTrigger(td(wifi("cafe", -50, -70, "") + wifi("depot", -70, -50, "<range>50</range>")), null);
		// The distances match straight-line distance over the two signals. For scans -52, -68,
		// cafe is at about 2.8, inside the maximum of 8, and depot is at about 25.5, inside its
		// range of 50, so the nearer one, cafe, wins.
		assertTrue(ft.findWIFI_Trigger(scans(-52, -68), 8)); // depot (25.5) is within its range too
		assertEquals("cafe", ft.getFoundTriggerId());
		// For scans -100, -100, both fingerprints are about 58.3 away, beyond 8 and beyond 50, so
		// nothing matches.
		assertFalse(ft.findWIFI_Trigger(scans(-100, -100), 8));
		assertTrue(ft.findWIFI_Trigger(scans(-90, -90), 8)); // 44.7 from both: only depot's range takes it
		assertEquals("depot", ft.getFoundTriggerId());
	}
}
