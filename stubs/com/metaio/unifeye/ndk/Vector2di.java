/* Stand-in for the Metaio Unifeye AR SDK (outside code that cannot be had here): a pair of ints. */
package com.metaio.unifeye.ndk;

public class Vector2di {

	private int x;
	private int y;

	public Vector2di(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
