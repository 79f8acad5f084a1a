/* Stand-in for the Metaio Unifeye AR SDK (outside code that cannot be had here): an empty billboard
 * group; calls do nothing. */
package com.metaio.unifeye.ndk;

public class IUnifeyeBillboardGroup {

	IUnifeyeBillboardGroup() {
	}

	public void setBillboardExpandFactors(float minFactor, float maxFactor, float maxDistance) {
	}

	public void setDistanceWeightFactor(float factor) {
	}

	public boolean addBillboard(IUnifeyeMobileGeometry billboard) {
		return false;
	}
}
