package com.solrivo.library.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows a bitmap that the user scrolls by dragging and zooms by pinching. Areas added with addBmp
 * are drawn on top of the image in image coordinates, so they move and scale with it. A tap on an
 * area is passed to every registered OnImageMapClickedHandler.
 */
public class ImageMap extends View {

	/**
	 * Receives taps on areas.
	 */
	public interface OnImageMapClickedHandler {
		void onImageMapClicked(int id);

		/**
		 * Never called: this view shows no bubbles.
		 */
		void onBubbleClicked(int id);
	}

	/**
	 * An overlay bitmap whose top-left corner sits at (_x, _y) in image coordinates.
	 */
	public static class Area {
		public final int _id;
		public final String _name;
		public final int _x;
		public final int _y;
		public final Bitmap _bitmap;

		Area(int id, String name, int x, int y, Bitmap bitmap) {
			_id = id;
			_name = name;
			_x = x;
			_y = y;
			_bitmap = bitmap;
		}

		boolean contains(float x, float y) {
			return _bitmap != null && x >= _x && y >= _y
					&& x < _x + _bitmap.getWidth() && y < _y + _bitmap.getHeight();
		}
	}

	/**
	 * Areas by id, in the order they were added; later areas are drawn on top.
	 */
	public final Map<Integer, Area> mIdToArea = new LinkedHashMap<Integer, Area>();

	private final ArrayList<OnImageMapClickedHandler> _handlers = new ArrayList<OnImageMapClickedHandler>();
	private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final ScaleGestureDetector _scaleDetector;
	private final GestureDetector _gestureDetector;

	private Bitmap _bitmap;
	private int _initialWidth = -1;
	private int _initialHeight = -1;
	private float _maxZoom = 1.0f;

	// Scale of the image at zoom 1, from the initial size.
	private float _baseScaleX = 1.0f;
	private float _baseScaleY = 1.0f;
	private float _zoom = 1.0f;
	// View position of the image's top-left corner.
	private float _tx;
	private float _ty;

	public ImageMap(Context context) {
		super(context);
		_scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float zoom = Math.max(1.0f, Math.min(_maxZoom, _zoom * detector.getScaleFactor()));
				float f = zoom / _zoom;
				// Keeps the image point under the focus in place.
				_tx = detector.getFocusX() - (detector.getFocusX() - _tx) * f;
				_ty = detector.getFocusY() - (detector.getFocusY() - _ty) * f;
				_zoom = zoom;
				clampPosition();
				invalidate();
				return true;
			}
		});
		_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (_scaleDetector.isInProgress())
					return false;
				_tx -= distanceX;
				_ty -= distanceY;
				clampPosition();
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Area a = findArea(e.getX(), e.getY());
				if (a == null)
					return false;
				for (OnImageMapClickedHandler h : new ArrayList<OnImageMapClickedHandler>(_handlers))
					h.onImageMapClicked(a._id);
				return true;
			}
		});
	}

	/**
	 * Size of the image at zoom 1, in view pixels. A side of -1 follows the other side's aspect
	 * ratio; both -1 keeps the bitmap's own size.
	 */
	public void setInitialSize(int w, int h) {
		_initialWidth = w;
		_initialHeight = h;
		updateBaseScale();
	}

	/**
	 * Highest zoom relative to the initial size; 1 disables zooming.
	 */
	public void setMaxZoom(float maxZoom) {
		_maxZoom = Math.max(1.0f, maxZoom);
	}

	/**
	 * View position of the image's top-left corner; negative values scroll into the image.
	 */
	public void setInitialXY(int x, int y) {
		_tx = x;
		_ty = y;
		clampPosition();
		invalidate();
	}

	public void setImageBitmap(Bitmap bitmap) {
		_bitmap = bitmap;
		_zoom = 1.0f;
		updateBaseScale();
		clampPosition();
		requestLayout();
		invalidate();
	}

	/**
	 * Adds, or replaces, the area with this id; x and y are image coordinates.
	 */
	public void addBmp(int id, String name, int x, int y, Bitmap bitmap) {
		mIdToArea.remove(id);
		mIdToArea.put(id, new Area(id, name, x, y, bitmap));
		invalidate();
	}

	public void addOnImageMapClickedHandler(OnImageMapClickedHandler h) {
		if (h != null && !_handlers.contains(h))
			_handlers.add(h);
	}

	private void updateBaseScale() {
		if (_bitmap == null || _bitmap.getWidth() <= 0 || _bitmap.getHeight() <= 0) {
			_baseScaleX = _baseScaleY = 1.0f;
			return;
		}
		float sx = (float) _initialWidth / _bitmap.getWidth();
		float sy = (float) _initialHeight / _bitmap.getHeight();
		if (_initialWidth > 0 && _initialHeight > 0) {
			_baseScaleX = sx;
			_baseScaleY = sy;
		} else if (_initialWidth > 0) {
			_baseScaleX = _baseScaleY = sx;
		} else if (_initialHeight > 0) {
			_baseScaleX = _baseScaleY = sy;
		} else {
			_baseScaleX = _baseScaleY = 1.0f;
		}
	}

	private float imageWidth() {
		return _bitmap == null ? 0 : _bitmap.getWidth() * _baseScaleX * _zoom;
	}

	private float imageHeight() {
		return _bitmap == null ? 0 : _bitmap.getHeight() * _baseScaleY * _zoom;
	}

	/**
	 * Keeps an image larger than the view covering it, and a smaller image inside it. Skipped until
	 * the view has a size.
	 */
	private void clampPosition() {
		if (getWidth() <= 0 || getHeight() <= 0)
			return;
		float dx = getWidth() - imageWidth();
		float dy = getHeight() - imageHeight();
		_tx = Math.max(Math.min(0, dx), Math.min(Math.max(0, dx), _tx));
		_ty = Math.max(Math.min(0, dy), Math.min(Math.max(0, dy), _ty));
	}

	/**
	 * Returns the topmost area under the view point, or null.
	 */
	private Area findArea(float vx, float vy) {
		float ix = (vx - _tx) / (_baseScaleX * _zoom);
		float iy = (vy - _ty) / (_baseScaleY * _zoom);
		Area found = null;
		for (Area a : mIdToArea.values()) {
			if (a.contains(ix, iy))
				found = a;
		}
		return found;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(Math.round(imageWidth()), widthMeasureSpec),
				resolveSize(Math.round(imageHeight()), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clampPosition();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		_scaleDetector.onTouchEvent(event);
		_gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (_bitmap == null || _bitmap.isRecycled())
			return;
		canvas.save();
		canvas.translate(_tx, _ty);
		canvas.scale(_baseScaleX * _zoom, _baseScaleY * _zoom);
		canvas.drawBitmap(_bitmap, 0, 0, _paint);
		for (Area a : mIdToArea.values()) {
			if (a._bitmap != null && !a._bitmap.isRecycled())
				canvas.drawBitmap(a._bitmap, a._x, a._y, _paint);
		}
		canvas.restore();
	}
}
