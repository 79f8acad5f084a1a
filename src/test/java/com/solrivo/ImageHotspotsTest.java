package com.solrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivo.library.controllers.TourController;
import com.solrivo.library.facade.IHotspot;
import com.solrivo.library.views.ImageMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 6 and 7: the image gallery with its image switcher, and the scroll image with geo spots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHotspotsTest {

	/**
	 * A gallery over a folder of images shows them; the first, then the tapped one, goes to the
	 * switcher and to the hotspot's variable as *path; with maintainSelection the tapped one is
	 * still selected on the next visit.
	 */
	@Test
	public void galleryFillsSwitcherAndKeepsSelection() {
		Device.boot();
		image("content/pois/en/g/pics/000.png", 40, 20);
		image("content/pois/en/g/pics/001.png", 20, 40);
		tour("<poi id=\"g\">"
				+ "<hotspot id=\"gal\" type=\"imageGallery\" x=\"0\" y=\"0\" width=\"480\" height=\"100\">"
				+ "<image>pics</image><variable>pic</variable><action>"
				+ "<variable name=\"poi.imageGallery.maintainSelection\" value=\"true\"/><jumpTo id=\"o\"/></action></hotspot>"
				+ "<hotspot type=\"imageSwitcher\" x=\"0\" y=\"120\" width=\"480\" height=\"300\"/>"
				+ "</poi><poi id=\"o\"><hotspot type=\"backButton\" x=\"0\" y=\"0\">"
				+ "<action><jumpTo id=\"g\"/></action></hotspot></poi>", "");
		Activity a = Device.openTour();
		Gallery gallery = find(root(a), Gallery.class);
		assertEquals(2, gallery.getAdapter().getCount());
		String first = (String) gallery.getAdapter().getItem(0);
		assertEquals("*" + first, TourController.getTourController().getVariableString("pic"));
		assertEquals(widthOf(first), shownWidth(find(root(a), ImageView.class, "imageSwitcher")));

		// The tap shows the image, then the gallery's action opens the other POI.
		String second = (String) gallery.getAdapter().getItem(1);
		gallery.performItemClick(gallery.getChildAt(1 - gallery.getFirstVisiblePosition()), 1, 1);
		assertEquals("*" + second, TourController.getTourController().getVariableString("pic"));
		assertEquals(widthOf(second), shownWidth(find(root(a), ImageView.class, "imageSwitcher")));
		Device.idle();
		assertEquals(null, find(root(a), Gallery.class));

		a.onBackPressed();
		Device.idle();
		assertEquals(1, find(root(a), Gallery.class).getSelectedItemPosition());
		assertEquals(widthOf(second), shownWidth(find(root(a), ImageView.class, "imageSwitcher")));
	}

	/**
	 * Query rows fill a gallery: a row whose file is missing is skipped and the rows after it still
	 * show; a gallery left with no image is hidden and its POI still opens.
	 */
	@Test
	public void galleryRowsSkipMissingFileAndEmptyGalleryHides() {
		Device.boot();
		image("content/pois/en/g/b.png", 20, 40);
		db("pics", "filename TEXT", new Object[] { "gone.png" }, new Object[] { "b.png" });
		tour("<poi id=\"g\"><hotspot id=\"gal\" type=\"imageGallery\" x=\"0\" y=\"0\" width=\"480\" height=\"100\">"
				+ "<query>SELECT filename FROM pics</query><action><jumpTo id=\"e\"/></action></hotspot>"
				+ "<hotspot type=\"imageSwitcher\" x=\"0\" y=\"120\" width=\"480\" height=\"300\"/></poi>"
				+ "<poi id=\"e\"><hotspot id=\"gal\" type=\"imageGallery\" x=\"0\" y=\"0\" width=\"480\" height=\"100\"/>"
				+ "<hotspot type=\"imageSwitcher\" x=\"0\" y=\"120\" width=\"480\" height=\"300\"/>"
				+ "<hotspot x=\"0\" y=\"500\" width=\"200\" height=\"60\"><text size=\"18\" useWebview=\"false\">Empty</text></hotspot></poi>", "");
		Activity a = Device.openTour();
		Gallery gallery = find(root(a), Gallery.class);
		assertEquals(1, gallery.getAdapter().getCount());
		assertTrue(((String) gallery.getAdapter().getItem(0)).endsWith("/b.png"));
		assertEquals(20, shownWidth(find(root(a), ImageView.class, "imageSwitcher")));

		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		Device.idle();
		assertTrue(Device.texts(root(a)).contains("Empty"));
		assertEquals(View.INVISIBLE, find(root(a), Gallery.class).getVisibility());
	}

	/**
	 * A scroll image shows its picture and spot images; a tap where the spot is not does nothing,
	 * and after the user drags the picture the spot is under that point and a tap on it opens its
	 * trigger's POI.
	 */
	@Test
	public void scrollImageSpotTapFiresTrigger() {
		Device.boot();
		image("content/pois/en/s/big.png", 800, 600);
		image("content/pois/en/s/spot.png", 20, 20);
		tour("<poi id=\"s\"><hotspot type=\"scrollImage\" x=\"0\" y=\"0\"><image>big.png</image>"
				+ "<geoSpot trigger=\"t1\" x=\"150\" y=\"50\" image=\"spot.png\"/></hotspot></poi>"
				+ "<poi id=\"t\"><hotspot x=\"0\" y=\"0\" width=\"200\" height=\"60\"><text size=\"18\" useWebview=\"false\">Spot</text>"
				+ "</hotspot><trigger id=\"t1\"/></poi>",
				TRIGGERS.replace("t0", "t1"));
		Activity a = Device.openTour();
		ImageMap map = find(root(a), ImageMap.class);
		assertNotNull(map.mIdToArea.get(10)._bitmap);

		tap(map, 55, 55);
		assertNotNull(find(root(a), ImageMap.class));
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 200, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 200, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 200, 0));
		tap(map, 55, 55);
		assertTrue(Device.texts(root(a)).contains("Spot"));
	}

	// ---- helpers -----------------------------------------------------------------------------

	static final String TRIGGERS = "<triggerpoint id=\"t0\"><trigger type=\"GPS\"><datum id=\"gps\">"
			+ "<lat>55.95</lat><lng>-3.19</lng><rng>200</rng></datum></trigger></triggerpoint>";

	/** Writes tour.xml with these POIs (the first opens first) and triggers.xml with these points. */
	static void tour(String pois, String triggerpoints) {
		String first = pois.substring(pois.indexOf("id=\"") + 4, pois.indexOf('"', pois.indexOf("id=\"") + 4));
		Device.content("tour.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><tour version=\"1\"><firstPOI>" + first
				+ "</firstPOI><preferredWidth>480</preferredWidth><preferredHeight>800</preferredHeight>"
				+ "<locationSettings><useGps>true</useGps></locationSettings>" + pois + "</tour>");
		Device.content("triggers.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><triggerData version=\"1\">" + TRIGGERS
				+ triggerpoints + "</triggerData>");
	}

	static String button(String text, String action) {
		return "<hotspot id=\"" + text + "\" x=\"0\" y=\"700\" width=\"200\" height=\"60\"><text size=\"18\" useWebview=\"false\">"
				+ text + "</text><action event=\"onClick\">" + action + "</action></hotspot>";
	}

	/** Writes a plain image of that size under the base path. */
	static void image(String path, int w, int h) {
		File f = new File(Device.basePath(), path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Creates the tour's DB at the base path with one table of these rows. */
	static void db(String table, String columns, Object[]... rows) {
		Device.basePath().mkdirs();
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(new File(Device.basePath(), "viewfromtrain.sqlite"), null);
		d.execSQL("CREATE TABLE " + table + " (" + columns + ")");
		for (Object[] row : rows)
			d.execSQL("INSERT INTO " + table + " VALUES (?" + ",?".repeat(row.length - 1) + ")", row);
		d.close();
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Device.idle();
	}

	static int widthOf(String path) {
		return path.endsWith("001.png") ? 20 : 40;
	}

	static int shownWidth(ImageView iv) {
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth();
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	static void click(Activity a, String text) {
		find(root(a), TextView.class, text).performClick();
		Device.idle();
	}

	/** The first view of that class under v whose text or hotspot id (tag) is given, if any given. */
	static <T extends View> T find(View v, Class<T> c, String... key) {
		if (c.isInstance(v) && (key.length == 0 || v.getTag() instanceof IHotspot && key[0].equals(((IHotspot) v.getTag()).getId())
				|| v instanceof TextView && key[0].equals(((TextView) v).getText().toString())))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c, key);
				if (t != null)
					return t;
			}
		return null;
	}
}
