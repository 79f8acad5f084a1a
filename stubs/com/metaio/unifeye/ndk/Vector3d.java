/* Stand-in for the Metaio Unifeye AR SDK (outside code that cannot be had here): three floats. */
package com.metaio.unifeye.ndk;

public class Vector3d {

	private float x;
	private float y;
	private float z;

	public Vector3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setZ(float z) {
		this.z = z;
	}
}
