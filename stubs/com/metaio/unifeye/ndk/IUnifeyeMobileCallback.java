/* Stand-in for the Metaio Unifeye AR SDK (outside code that cannot be had here): SDK event handler
 * to extend; the stand-in SDK never calls it. */
package com.metaio.unifeye.ndk;

public class IUnifeyeMobileCallback {

	public void onTrackingEvent(PoseVector poses) {
	}

	public void onAnimationEnd(IUnifeyeMobileGeometry geometry, String animationName) {
	}

	public void onMovieEnd(IUnifeyeMobileGeometry geometry, String movieName) {
	}
}
