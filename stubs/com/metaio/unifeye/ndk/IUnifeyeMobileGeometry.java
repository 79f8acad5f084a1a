/* Stand-in for the Metaio Unifeye AR SDK (outside code that cannot be had here): a loaded 3D model.
 * The stand-in SDK loads none; calls do nothing except keep the name. */
package com.metaio.unifeye.ndk;

public class IUnifeyeMobileGeometry {

	private String name = "";

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setVisible(boolean visible) {
	}

	public void setMoveScale(Vector3d scale) {
	}

	public void setMoveRotation(Vector3d rotation) {
	}

	public void setMoveTranslation(Vector3d translation) {
	}

	public void setMoveTranslation(Vector3d translation, boolean concat) {
	}

	public void setMoveTranslationLLA(LLACoordinate location) {
	}

	public boolean setMovieTexture(String filepath, boolean transparent, boolean loop) {
		return false;
	}

	public void playMovieTexture() {
	}

	public void startAnimation(String animationName, boolean loop) {
	}
}
