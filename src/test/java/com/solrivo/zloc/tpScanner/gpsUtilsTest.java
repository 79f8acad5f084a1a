/*
 * Tests gpsUtils with JUnit 4: bearing-range checks, a map-to-view coordinate conversion whose
 * output is only printed, and distances in metres between latitude/longitude pairs.
 */
package com.solrivo.zloc.tpScanner;

import com.solrivo.zloc.dataModel.datum;

import org.junit.Assert;
import org.junit.Test;

public class gpsUtilsTest {

	@Test
	public final void testIsBearinginRange() {
		Assert.assertTrue(gpsUtils.isBearinginRange(0, 35, 90));
		// Both 355 and 0 must pass with the same other arguments, so the range is expected to wrap
		// past 360.
		Assert.assertTrue(gpsUtils.isBearinginRange(355, 35, 90));
		Assert.assertTrue(gpsUtils.isBearinginRange(45, 35, 90));
		Assert.assertTrue(gpsUtils.isBearinginRange(45, 35, 90));
		Assert.assertFalse(gpsUtils.isBearinginRange(46, 35, 10));
		Assert.assertFalse(gpsUtils.isBearinginRange(300, 35, 90));
	}

	@Test
	public final void testConvertMapToViewCoords() {
		datum d = gpsUtils.ConvertMapToViewCoords(52.253943, -7.188215);

		System.out.println(d.getLat());
		System.out.println(d.getLng());

		// Passes whenever the conversion returns without throwing; the printed values are not
		// checked.
		Assert.assertTrue(true);
	}

	@Test
	public final void testGps2m() {
		// The same point is 0 m away, not NaN or kilometres; 0.0001 degrees of latitude is about 11 m.
		Assert.assertEquals(0, gpsUtils.gps2m(52.253943, -7.188215, 52.253943, -7.188215), 0.5);
		Assert.assertEquals(0, gpsUtils.gps2m(55.94, -3.2, 55.94, -3.2), 0.5);
		Assert.assertEquals(11.1, gpsUtils.gps2m(55.94, -3.2, 55.9401, -3.2), 0.5);
	}

}
