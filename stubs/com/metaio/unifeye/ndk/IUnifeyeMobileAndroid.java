/* Stand-in for the Metaio Unifeye AR SDK (outside code that cannot be had here): the unlicensed SDK
 * object. Every call does nothing and answers a neutral value; objects a caller uses at once are
 * empty ones, never null. */
package com.metaio.unifeye.ndk;

public class IUnifeyeMobileAndroid {

	IUnifeyeMobileAndroid() {
	}

	public void registerSensorsComponent(ISensorsComponent sensors) {
	}

	public void registerCallback(IUnifeyeMobileCallback callback) {
	}

	public void registerAudioCallback(Object audioRenderer) {
	}

	/** No camera is started; the resolution is 0 x 0. */
	public Vector2di startCamera(int deviceId, long width, long height) {
		return new Vector2di(0, 0);
	}

	public void stopCamera() {
	}

	public void initializeRenderer(int width, int height, ERENDER_SYSTEM renderSystem) {
	}

	public void setLLAObjectRenderingLimits(int nearLimit, int farLimit) {
	}

	public void setRendererClippingPlaneLimits(float nearCP, float farCP) {
	}

	public void reloadTextures() {
	}

	public void render() {
	}

	public boolean setTrackingData(String trackingDataFile) {
		return false;
	}

	public void setFreezeTracking(boolean freeze) {
	}

	public IUnifeyeMobileGeometry loadGeometry(String filepath) {
		return null;
	}

	public IUnifeyeMobileGeometry loadImageBillboard(String filepath) {
		return null;
	}

	public IUnifeyeBillboardGroup createBillboardGroup(float nearValue, float farValue) {
		return new IUnifeyeBillboardGroup();
	}

	public IUnifeyeMobileGeometry getGeometryFromScreenCoordinates(int x, int y, boolean useBoundingBox) {
		return null;
	}

	public void delete() {
	}
}
