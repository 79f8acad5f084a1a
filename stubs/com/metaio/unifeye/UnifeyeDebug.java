/* Stand-in for the Metaio Unifeye AR SDK (outside code that cannot be had here): debug logging
 * through android.util.Log, only when enabled. */
package com.metaio.unifeye;

import android.util.Log;

public final class UnifeyeDebug {

	private static final String TAG = "Unifeye";
	private static boolean enabled;

	private UnifeyeDebug() {
	}

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	public static void log(String message) {
		if(enabled) {
			Log.d(TAG, String.valueOf(message));
		}
	}

	public static void printStackTrace(int priority, Throwable t) {
		if(enabled && t != null) {
			Log.println(priority, TAG, Log.getStackTraceString(t));
		}
	}
}
