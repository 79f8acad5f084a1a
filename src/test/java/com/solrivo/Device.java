package com.solrivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrivo.zloc.sensors.btPollService;
import com.solrivo.zloc.sensors.gpsPollService;
import com.solrivo.zloc.sensors.wifiPollService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device's part of a run, and nothing of the app's: storage mounted, a battery broadcast, the
 * system binding the app's own sensor services, and starting the activity an intent names.
 */
public final class Device {
	public static final List<Service> services = new ArrayList<>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void boot() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		services.clear();
		for (Class<? extends Service> c : List.of(gpsPollService.class, wifiPollService.class, btPollService.class)) {
			Service s = Robolectric.buildService(c).create().get();
			ComponentName cn = new ComponentName(app().getPackageName(), c.getName());
			shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, s.onBind(null));
			services.add(s);
		}
	}

	public static void battery(int level, int status, int plugged) {
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
	}

	/** Taps the launcher icon. */
	public static Activity launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		return start(i);
	}

	/** Starts the activity the intent resolves to, as the system would. */
	public static Activity start(Intent intent) {
		ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
		try {
			Class<? extends Activity> c = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
			ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, intent).setup();
			idle();
			return ac.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the tour as the launcher, the boot receiver and the charging screen do. */
	public static Activity openTour() {
		return start(new Intent("com.solrivo.TOUR.MAIN").addCategory(Intent.CATEGORY_DEFAULT).setPackage(app().getPackageName()));
	}

	/** The tour's base path on storage, where the app reads tour.xml and content first. */
	public static File basePath() {
		return new File(app().getExternalFilesDir(null), "solrivo/" + app().getString(com.solrivo.viewfromtrain.R.string.app_name));
	}

	/** Writes a file under the base path, as a content update would leave it. */
	public static File content(String path, String text) {
		File f = new File(basePath(), path);
		try {
			FileUtils.writeStringToFile(f, text, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return f;
	}

	/** Starts what the activity asked the system to start last, or null. */
	public static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return i == null ? null : start(i);
	}

	/** Runs the main looper and background work until both are quiet for a moment. */
	public static void idle() {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** The texts shown under a view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView && v.isShown())
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
