/* Stand-in for the Metaio Unifeye AR SDK (outside code that cannot be had here): refuses every
 * licence code and answers with an SDK object that is not licensed, so nothing is shown, tracked or
 * loaded. */
package com.metaio.unifeye.ndk;

import android.app.Activity;

import com.metaio.unifeye.UnifeyeDebug;

public final class AS_UnifeyeSDKMobile {

	private AS_UnifeyeSDKMobile() {
	}

	public static IUnifeyeMobileAndroid CreateUnifeyeMobileAndroid(Activity activity, String licenseCode) {
		UnifeyeDebug.log("Licence refused: the stand-in SDK accepts no licence code");
		return new IUnifeyeMobileAndroid();
	}
}
