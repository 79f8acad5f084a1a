/*
 * Robolectric tests of media actions, all run from a tour whose first POI is a. open boots the
 * device and registers a create listener, so every MediaPlayer the app builds lands in players in
 * creation order. It writes each named clip under a's content folder with a 3000 ms duration in
 * ShadowMediaPlayer, then writes the tour and a one-point trigger file and opens the tour. play
 * advances the shadow main looper, which drives clip progress and completion, and find and tap
 * reach views by type and text. button builds a text hotspot whose onClick runs the given action
 * XML.
 */
package com.solrivo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.solrivo.Device;
import com.solrivo.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Media from the tour's start: audio and video actions, the audio player hotspot, intents, volume. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * The jump target: a test knows a jump to b happened when "Done" appears on screen.
	 */
	static final String B = "<poi id=\"b\"><hotspot x=\"0\" y=\"0\" width=\"200\" height=\"40\"><text useWebview=\"false\">Done</text></hotspot></poi>";

	/** The players the app made, in order. */
	final List<MediaPlayer> players = new ArrayList<>();

	/** Opens a tour whose first POI is a; clips get a duration of 3 s on the device. */
	Activity open(String pois, String... clips) {
		Device.boot();
		// The listener is set after boot and before the tour opens, so players created as POI a
		// opens are caught.
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		for (String c : clips) {
			// The file holds one character; it only has to exist, since the shadow plays it
			// through the DataSource registered next.
			Device.content("content/pois/en/a/" + c, "x");
			// MediaInfo(3000, 0) gives the clip a 3000 ms duration and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(clip(c), new MediaInfo(3000, 0));
		}
		Device.content("tour.xml", "<tour version=\"1\"><firstPOI>a</firstPOI><preferredWidth>480</preferredWidth>"
				+ "<preferredHeight>800</preferredHeight><locationSettings><useGps>false</useGps></locationSettings>" + pois + "</tour>");
		// The tour has GPS off, so this file only has to be present.
		Device.content("triggers.xml", "<triggerData version=\"1\"><triggerpoint id=\"b\"><trigger type=\"GPS\"><datum id=\"g\">"
				+ "<lat>1</lat><lng>1</lng><rng>1</rng></datum></trigger></triggerpoint></triggerData>");
		return Device.openTour();
	}

	static DataSource clip(String name) {
		// The absolute path must equal the one the app passes to the player, since tests compare
		// DataSources with equals.
		return DataSource.toDataSource(new File(Device.basePath(), "content/pois/en/a/" + name).getAbsolutePath());
	}

	static String button(String text, String action) {
		// Hotspots from button have no id and all sit at 0,0; tap clicks the view it finds, so the
		// overlap does not matter.
		return "<hotspot x=\"0\" y=\"0\" width=\"100\" height=\"40\"><text useWebview=\"false\">" + text
				+ "</text><action event=\"onClick\">" + action + "</action></hotspot>";
	}

	static <T extends View> T find(View v, Class<T> c, String text) {
		// A null text matches any view of type c. A non-null text casts to TextView, so c must
		// then be a TextView type.
		if (c.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text)))
			return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T r = find(((ViewGroup) v).getChildAt(i), c, text);
			if (r != null)
				return r;
		}
		return null;
	}

	static void tap(Activity a, String text) {
		// Throws a NullPointerException when no TextView shows that text.
		find(a.getWindow().getDecorView(), TextView.class, text).performClick();
		Device.idle();
	}

	/** Drags the seek bar's thumb a third of its track to the right. */
	static void drag(SeekBar bar) {
		// The thumb's x is its left padding plus the progress share of the track. The three events
		// are sent a sixth of the track apart, so UP lands a third to the right. With max 15 and
		// progress 0, the bar ends at 5.
		float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float x = bar.getPaddingLeft() + track * bar.getProgress() / bar.getMax();
		long t = SystemClock.uptimeMillis();
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// All three events share one timestamp; y = 5 keeps them on the bar.
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, a, x, 5, 0));
			x += track / 6;
		}
		Device.idle();
	}

	static void play(long ms) {
		// Advancing the main looper's clock is what lets the shadow player reach its position and
		// completion.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		Device.idle();
	}

	static List<String> texts(Activity a) {
		return Device.texts(a.getWindow().getDecorView());
	}

	/** The job: a POI's audio plays from the tour's files on opening, and its end runs the jump. */
	@Test
	public void audioActionPlaysThenJumps() {
		// The jumpTo in the same action waits for the clip to end: Welcome shows at first, and
		// Done only after 3500 ms, past the 3000 ms clip.
		Activity sa = open("<poi id=\"a\"><action><media type=\"audio\">a.mp3</media><jumpTo id=\"b\"/></action>"
				+ button("Welcome", "") + "</poi>" + B, "a.mp3");
		MediaPlayer mp = players.get(0);
		assertTrue(mp.isPlaying() && shadowOf(mp).getDataSource().equals(clip("a.mp3")));
		assertTrue(texts(sa).contains("Welcome"));
		play(3500);
		assertTrue(texts(sa).contains("Done"));
	}

	/** The audio player hotspot: faces from images 1 and 2, autoPlay, pause, seek bar, and its onComplete action. */
	@Test
	public void audioPlayerHotspot() throws Exception {
		// Faces of different widths, play.png 40 and pause.png 64, let the test tell which face
		// the toggle shows.
		for (String[] img : new String[][] { { "play.png", "40" }, { "pause.png", "64" } })
			try (FileOutputStream out = new FileOutputStream(Device.content("content/pois/en/a/" + img[0], ""))) {
				Bitmap.createBitmap(Integer.parseInt(img[1]), 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		// The first image is the clip, with autoPlay; the second and third are the play and pause
		// faces. onComplete plays b.mp3.
		Activity sa = open("<poi id=\"a\"><hotspot type=\"audioPlayer\" x=\"0\" y=\"100\" width=\"300\" height=\"60\">"
				+ "<image autoPlay=\"true\">a.mp3</image><image>play.png</image><image>pause.png</image>"
				+ "<action event=\"onComplete\"><media type=\"audio\">b.mp3</media></action></hotspot></poi>", "a.mp3", "b.mp3");
		ToggleButton tb = sa.findViewById(R.id.btn_play_pause);
		SeekBar bar = sa.findViewById(R.id.seek_bar);
		MediaPlayer mp = players.get(0);
		assertTrue(tb.isChecked() && mp.isPlaying());
		// While playing, the toggle shows the pause face, 64 wide.
		assertEquals(64, ((BitmapDrawable) tb.getBackground().getCurrent()).getBitmap().getWidth());
		// The bar's max is the clip's 3000 ms duration.
		assertEquals(3000, bar.getMax());
		play(1000);
		Thread.sleep(1500); // the seek bar follows on its own timer thread, once a second
		// The bar's progress equals the player's position.
		assertTrue(bar.getProgress() >= 1000 && bar.getProgress() == mp.getCurrentPosition());

		tb.performClick();
		assertFalse(tb.isChecked() || mp.isPlaying());
		// Paused, the toggle shows the play face, 40 wide.
		assertEquals(40, ((BitmapDrawable) tb.getBackground().getCurrent()).getBitmap().getWidth());
		drag(bar);
		// Dragging seeks the player to the bar's new progress, a third of 3000 further on.
		assertEquals(bar.getProgress(), mp.getCurrentPosition());
		assertTrue(bar.getProgress() > 1500);

		tb.performClick();
		assertTrue(mp.isPlaying());
		// From a position above 1500, another 1500 ms passes 3000. Completion unchecks the toggle,
		// resets the bar to 0 and runs onComplete, and b.mp3 then plays on the same first player.
		play(1500);
		assertFalse(tb.isChecked());
		assertEquals(0, bar.getProgress());
		assertTrue(mp.isPlaying() && shadowOf(mp).getDataSource().equals(clip("b.mp3")));
	}

	/** A clip without a completion action just ends; poi.audioPlayer.dontstoptherock keeps it playing across a jump. */
	@Test
	public void completionAndJumps() {
		// Keep sets poi.audioPlayer.dontstoptherock to true and jumps to b; Back sets it to false
		// and jumps to a.
		Activity sa = open("<poi id=\"a\">" + button("Play", "<media type=\"audio\">a.mp3</media>")
				+ button("Keep", "<variable name=\"poi.audioPlayer.dontstoptherock\" value=\"true\"/><jumpTo id=\"b\"/>") + "</poi>"
				+ "<poi id=\"b\">" + button("Back", "<variable name=\"poi.audioPlayer.dontstoptherock\" value=\"false\"/><jumpTo id=\"a\"/>")
				+ "</poi>", "a.mp3");
		tap(sa, "Play");
		MediaPlayer mp = players.get(0);
		assertTrue(mp.isPlaying());
		play(3500);
		// With no completion action, the clip simply ends and POI a stays on screen.
		assertFalse(mp.isPlaying());
		assertTrue(texts(sa).contains("Play"));

		tap(sa, "Play");
		tap(sa, "Keep");
		// With the variable true, the clip keeps playing across the jump to b.
		assertTrue(texts(sa).contains("Back") && mp.isPlaying());
		tap(sa, "Back");
		// Setting it false and jumping back stops the clip.
		assertTrue(texts(sa).contains("Play") && !mp.isPlaying());
	}

	/** A video action shows the player and plays, the playpause command toggles it, its end runs onComplete; web and map send their URLs. */
	@Test
	public void videoAndLinks() {
		// city is set when a opens and is expanded as $(city) in the web and map URLs.
		Activity sa = open("<poi id=\"a\"><action><variable name=\"city\" value=\"York\"/></action>"
				+ "<hotspot type=\"videoPlayer\" x=\"0\" y=\"200\" width=\"300\" height=\"200\"/>"
				+ button("Video", "<media type=\"video\">v.mp4</media></action><action event=\"onComplete\"><jumpTo id=\"b\"/>")
				+ button("Toggle", "<command name=\"video\" action=\"playpause\"/>")
				+ button("Web", "<media type=\"web\">http://example.org/?q=$(city)</media>")
				+ button("Map", "<media type=\"map\">geo:0,0?q=$(city)</media>") + "</poi>" + B, "v.mp4");
		tap(sa, "Web");
		Intent web = shadowOf(sa).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// $(city) is replaced by York in the intent's data.
		assertEquals("http://example.org/?q=York", web.getDataString());
		tap(sa, "Map");
		Intent map = shadowOf(sa).getNextStartedActivity();
		assertEquals("geo:0,0?q=York", map.getDataString());
		// The map intent names an explicit activity class, not just the geo URI.
		assertEquals("com.google.android.maps.MapsActivity", map.getComponent().getClassName());

		VideoView vv = find(sa.getWindow().getDecorView(), VideoView.class, null);
		// The video view stays hidden until a video action runs.
		assertEquals(View.GONE, vv.getVisibility());
		tap(sa, "Video");
		assertTrue(vv.isShown() && vv.isPlaying());
		// The video path is the clip's absolute path under a's content folder.
		assertEquals(new File(Device.basePath(), "content/pois/en/a/v.mp4").getAbsolutePath(), shadowOf(vv).getVideoPath());
		tap(sa, "Toggle");
		assertFalse(vv.isPlaying());
		tap(sa, "Toggle");
		assertTrue(vv.isPlaying());
		// The shadow VideoView never finishes on its own, so its completion listener is called
		// directly, with no player.
		shadowOf(vv).getOnCompletionListener().onCompletion(null);
		Device.idle();
		// Completion hides the view again and runs the onComplete jump to b.
		assertEquals(View.GONE, vv.getVisibility());
		assertTrue(texts(sa).contains("Done"));
	}

	/** A touch shows the audio's controller with its volume bar; volumeUp/Down step by max * data / 100 (at least 1), within 0..max. */
	@Test
	@SuppressWarnings("unchecked")
	public void volume() throws Exception {
		// Both buttons use a data value of 10, meaning steps of 10 percent of the stream's
		// maximum.
		Activity sa = open("<poi id=\"a\"><action><media type=\"audio\">a.mp3</media></action>"
				+ button("Up", "<command name=\"media\" action=\"volumeUp\" data=\"10\"/>")
				+ button("Down", "<command name=\"media\" action=\"volumeDown\" data=\"10\" extra=\"false\"/>") + "</poi>", "a.mp3");
		AudioManager am = (AudioManager) sa.getSystemService(Context.AUDIO_SERVICE);
		View poi = ((ViewGroup) sa.findViewById(android.R.id.content)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A touch on the POI view, here at y = 300, brings up the audio controller.
		poi.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		Device.idle();
		// The controller's volume bar is in another window, so the test reads
		// WindowManagerGlobal's mViews list by reflection and keeps the bar that is shown.
		Object wm = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		java.lang.reflect.Field views = wm.getClass().getDeclaredField("mViews");
		views.setAccessible(true);
		SeekBar bar = null;
		for (View w : (List<View>) views.get(wm))
			if (w.findViewById(R.id.seekBar1) != null && w.isShown())
				bar = w.findViewById(R.id.seekBar1);
		// The bar's max is the music stream's maximum, 15 here.
		assertEquals(15, bar.getMax());
		drag(bar);
		// A third of 15 is 5, and the stream volume follows the bar to 5.
		assertEquals(5, bar.getProgress());
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		tap(sa, "Up");
		// 15 × 10 / 100 = 1.5, a step of 1, so the volume goes from 5 to 6.
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		shadowOf(am).setStreamMaxVolume(200);
		tap(sa, "Up");
		// With a maximum of 200, the step is 200 × 10 / 100 = 20, so 6 becomes 26.
		assertEquals(26, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		tap(sa, "Down");
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		tap(sa, "Down");
		// 26 − 20 = 6, then 6 − 20 would go below zero, so the volume stops at 0.
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 195, 0);
		tap(sa, "Up");
		// 195 + 20 = 215 is above 200, so the volume stops at 200.
		assertEquals(200, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** An audio player whose clip cannot be read: the POI opens and its play button does nothing. */
	@Test
	public void audioPlayerUnreadableClip() throws Exception {
		// One face image serves as both the play and the pause face here.
		try (FileOutputStream out = new FileOutputStream(Device.content("content/pois/en/a/play.png", ""))) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Device.content("content/pois/en/a/bad.mp3", "x");
		// The shadow throws this IOException when the app sets bad.mp3 as a player's source.
		ShadowMediaPlayer.addException(clip("bad.mp3"), new java.io.IOException("unreadable"));
		Activity sa = open("<poi id=\"a\"><hotspot type=\"audioPlayer\" x=\"0\" y=\"100\" width=\"300\" height=\"60\">"
				+ "<image autoPlay=\"true\">bad.mp3</image><image>play.png</image><image>play.png</image></hotspot>" + button("Welcome", "") + "</poi>");
		ToggleButton tb = sa.findViewById(R.id.btn_play_pause);
		// Two clicks try to play and then toggle back, and neither makes the player play.
		tb.performClick();
		tb.performClick();
		assertFalse(players.get(0).isPlaying());
		assertTrue(texts(sa).contains("Welcome"));
	}
}
