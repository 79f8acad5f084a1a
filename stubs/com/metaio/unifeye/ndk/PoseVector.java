/* Stand-in for the Metaio Unifeye AR SDK (outside code that cannot be had here): tracking poses;
 * the stand-in never tracks, so this is empty. */
package com.metaio.unifeye.ndk;

public class PoseVector {
}
