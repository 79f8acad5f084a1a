package com.solrivo;

import com.solrivo.library.controllers.ResourceManager;
import com.solrivo.library.controllers.TourController;
import com.solrivo.library.db.dbHelper;
import com.solrivo.viewfromtrain.ViewFromTrainApplication;

import java.lang.reflect.Field;

/**
 * The app's own application class, started as in a new process: Robolectric keeps the app's
 * static singletons (resources, tour controller, open DB) from one test to the next, so they are
 * cleared before the app starts.
 */
public class TestApplication extends ViewFromTrainApplication {
	@Override
	public void onCreate() {
		try {
			clear(ResourceManager.class, "_rm");
			clear(TourController.class, "controller");
			clear(dbHelper.class, "_db");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}

	private static void clear(Class<?> c, String name) throws ReflectiveOperationException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}
}
