package com.solrivo;

import com.solrivo.library.controllers.ResourceManager;
import com.solrivo.library.controllers.TourController;
import com.solrivo.viewfromtrain.ViewFromTrainApplication;

/**
 * The app's own application class, started as in a new process: Robolectric keeps the app's
 * static singletons from one test to the next, so they are cleared before the app starts.
 */
public class TestApplication extends ViewFromTrainApplication {
	@Override
	public void onCreate() {
		try {
			for (Class<?> c : new Class<?>[] { ResourceManager.class, TourController.class })
				for (String f : new String[] { "_rm", "controller" })
					try {
						java.lang.reflect.Field field = c.getDeclaredField(f);
						field.setAccessible(true);
						field.set(null, null);
					} catch (NoSuchFieldException e) {
						// each class has one of the two
					}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
