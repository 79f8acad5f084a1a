/* Stand-in for the Metaio Unifeye AR SDK (outside code that cannot be had here): renderer kinds. */
package com.metaio.unifeye.ndk;

public enum ERENDER_SYSTEM {
	ERENDER_SYSTEM_OPENGL_ES_2_0
}
