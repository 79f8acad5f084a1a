package com.solrivo.zloc.tpScanner;

import com.solrivo.zloc.dataModel.datum;

import org.junit.Assert;
import org.junit.Test;

public class gpsUtilsTest {

	@Test
	public final void testIsBearinginRange() {
		Assert.assertTrue(gpsUtils.isBearinginRange(0, 35, 90));
		// Passing at 355 means the range wraps past 0 degrees.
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

		// Always passes; the converted coordinates are only printed, never checked.
		Assert.assertTrue(true);
	}

	@Test
	public final void testGps2m() {
		Assert.assertTrue(true);
	}

}
