/* Stand-in for the Metaio Unifeye AR SDK (outside code that cannot be had here): a plain, empty View
 * in place of the SDK's GL surface. It renders nothing and never calls its callback, since no GL
 * surface is ever made. */
package com.metaio.unifeye;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;

import com.metaio.unifeye.ndk.Vector2di;

public class UnifeyeGLSurfaceView extends View {

	public interface Callback {
		void onSurfaceCreated();
		void onSurfaceChanged();
		void onDrawFrame();
		void onSurfaceDestroyed();
		void onScreenshot(Bitmap bitmap);
	}

	private Callback callback;

	public UnifeyeGLSurfaceView(Context context) {
		super(context);
	}

	public void registerCallback(Callback callback) {
		this.callback = callback;
	}

	/** Layout for a camera image of the given size: here always filling the parent. */
	public FrameLayout.LayoutParams getLayoutParams(Vector2di cameraResolution, boolean fitToScreen) {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void setZOrderMediaOverlay(boolean isMediaOverlay) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/** No audio renderer exists; the SDK stand-in ignores whatever it is given. */
	public Object getUnifeyeAudioRenderer() {
		return null;
	}
}
