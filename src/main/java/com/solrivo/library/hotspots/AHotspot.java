package com.solrivo.library.hotspots;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.solrivo.library.controllers.ResourceManager;
import com.solrivo.library.controllers.TourController;
import com.solrivo.library.db.dbHelper;
import com.solrivo.library.facade.IHotspot;
import com.solrivo.library.models.zText;
import com.solrivo.library.views.ScreenActivity;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for screen hotspots. Subclasses build the view in doSetup. onSetup tags that view with the
 * hotspot model and registers this object as the model's lifecycle, so other hotspots can find it
 * through the model and pass it data.
 */
public abstract class AHotspot implements hsLifeCycle {

	private static Logger log = LoggerFactory.getLogger(AHotspot.class);

	protected int screenWidth;
	protected int screenHeight;
	protected float scaleX;
	protected float scaleY;
	protected View _v;
	protected IHotspot _hs;
	protected ScreenActivity _sa;

	/**
	 * Skips _init, so screen size and scale stay 0 and _sa stays null. Only the ScreenActivity
	 * constructor prepares this object for calcHSPos.
	 */
	protected AHotspot(View v) {
		_v = v;
	}

	protected AHotspot() {
	}

	public AHotspot(ScreenActivity screenActivity, IHotspot hs) {
		_init(screenActivity.screenWidth, screenActivity.screenHeight, screenActivity.getScaleX(), screenActivity.getScaleY());
		_hs = hs;
		_sa = screenActivity;
	}

	@Override
	public void onSetup() {
		_v = doSetup();
		_v.setTag(_hs);
		_hs.setLifeCycle(this);
	}

	@Override
	public void onCleanUp() {
		// The view tag and the model's link are dropped before doCleanUp runs. _v is still set
		// while doCleanUp runs.
		_v.setTag(null);
		_hs.setLifeCycle(null);
		doCleanUp();
	}

	protected abstract View doSetup();

	protected abstract void doCleanUp();

	public void setupComplete() {
	}

	public View getView() {
		return _v;
	}

	public void setData(Object data) {

	}

	private void _init(int width, int height, float scaleX, float scaleY) {
		screenWidth = width;
		screenHeight = height;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	protected void processQuery(dbHelper.dbHelperCallBack _cb) throws Throwable {
		String query = TourController.getTourController().expandVariables(_hs.getQuery().getQuery());
		// A null or empty expanded query makes no database call, so the callback never runs.
		if (query != null && query.length() > 0) {
			dbHelper.getDB().processQuery(query, _cb);
		}
	}

	/**
	 * calculates the position of the Hot Spot relative to its parents top left
	 * taking its x, y location, width, height and alignments into consideration
	 * 
	 * @param hs
	 *            the current hotspot
	 * @return a layoutParms object for parent view of the caller
	 */
	protected FrameLayout.LayoutParams calcHSPos(IHotspot hs) {
		boolean usewidthScale = true;
		boolean useheightScale = true;
		ResourceManager rm = ResourceManager.getRM();
		float width = 0;
		float height = 0;

		BitmapFactory.Options options = null;

		// -2 gives a size already in screen pixels, so it is not scaled again. Example:
		// screenWidth 800, x 100, scaleX 1.5 gives 800 - 150 = 650.
		switch (hs.getWidth()) {
		case -2:
			// extend to the right edge of the screen
			width = screenWidth - hs.getX() * _sa.getScaleX();
			usewidthScale = false;
			break;
		case -1:
			// take the width from the hotspot image
			options = calcBitmapSize(rm.getResourceStream(hs.getOwner().getId(), hs.getImage()));
			if (options != null)
				width = options.outWidth;
			break;

		default:
			width = hs.getWidth();
			break;
		}
		switch (hs.getHeight()) {
		case -2:
			// extend to the bottom edge of the screen
			height = screenHeight - hs.getY() * _sa.getScaleY();
			useheightScale = false;
			break;
		case -1:
			// take the height from the hotspot image
			if (options == null)
				options = calcBitmapSize(rm.getResourceStream(hs.getOwner().getId(), hs.getImage()));
			if (options != null)
				height = options.outHeight;
			break;

		default:
			height = hs.getHeight();
			break;
		}
		// Only explicit sizes and image sizes are in design units and need scaling.
		if (usewidthScale)
			width *= scaleX;
		if (useheightScale)
			height *= scaleY;

		float x = hs.getX() * scaleX;
		float y = hs.getY() * scaleY;

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) width, (int) height);
		lp.gravity = Gravity.TOP | Gravity.LEFT;

		// x is the anchor point. Example: width 200 and x 300 give a centred leftMargin of 200, or
		// 100 for right alignment. Other values leave the margin at 0.
		switch (hs.getHorizontalAlign()) {
		case left:
			lp.leftMargin = (int) x;
			break;
		case center:
			lp.leftMargin = (int) (x - width / 2.0);
			break;
		case right:
			lp.leftMargin = (int) (x - width);
			break;
		default:
			break;
		}
		switch (hs.getVerticalAlign()) {
		case top:
			lp.topMargin = (int) y;
			break;
		case center:
			lp.topMargin = (int) (y - height / 2.0);
			break;
		case bottom:
			lp.topMargin = (int) (y - height);
			break;
		default:
			break;
		}
		log.trace("x: {}, y: {}, w: {}, h: {}", lp.leftMargin, lp.topMargin, lp.width, lp.height);
		return lp;
	}

	/**
	 * Reads only the image dimensions, without allocating pixels, and closes the stream. A null
	 * stream returns null.
	 */
	public static BitmapFactory.Options calcBitmapSize(InputStream is) {
		if (is == null) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			log.info("EE", e);
		}
		return opt;
	}

	/**
	 * Determines the bounds of a text box inside a layout perimeter
	 * 
	 * @param t
	 *            the text record
	 * @param lp
	 *            the layoutParams which actually determines the location
	 * @return the bounds Rect
	 */
	public static Rect getTextBounds(zText t, FrameLayout.LayoutParams lp) {
		// The text area is the hotspot rectangle inset by the text record's four margins.
		Rect r = new Rect();

		r.top = lp.topMargin + t.getTopMargin();
		r.right = lp.leftMargin + lp.width - t.getRightMargin();
		r.bottom = lp.topMargin + lp.height - t.getBottomMargin();
		r.left = lp.leftMargin + t.getLeftMargin();

		return r;

	}

}
