package com.solrivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, run by the README's start command: taps the launcher icon on a device with
 * storage, a battery and the app's services, prints the first POI's texts and writes a screenshot
 * to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() throws Exception {
		Device.boot();
		Activity update = Device.launch();
		Activity tour = Device.next(update);
		if (tour == null) {
			// No update server reachable: the user taps OK on "Update Failed".
			AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
			System.out.println("Dialog: " + shadowOf(failed).getTitle());
			failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Device.idle();
			tour = Device.next(update);
		}
		Device.idle();
		View root = tour.getWindow().getDecorView();
		System.out.println("On screen: " + Device.texts(root));
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
