package com.solrivo.library.views;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.solrivo.library.R;
import com.solrivo.library.controllers.ResourceManager;
import com.solrivo.library.facade.IHotspot;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter for an image gallery hotspot. Each item is an ImageView showing one image, scaled to
 * the gallery height. Decoded bitmaps are kept per position until freeImages is called.
 */
public class ImageGalleryAdapter extends BaseAdapter {

	private static final Logger log = LoggerFactory.getLogger(ImageGalleryAdapter.class);

	/**
	 * Image paths, a file on disk or an asset each.
	 */
	public ArrayList<String> images;

	private final ScreenActivity _sa;
	private final IHotspot _hs;
	private final int _height;
	private final int _itemBackground;
	private final SparseArray<Bitmap> _bitmaps = new SparseArray<Bitmap>();

	public ImageGalleryAdapter(ScreenActivity sa, IHotspot hs, ArrayList<String> images, int height) {
		_sa = sa;
		_hs = hs;
		this.images = images;
		_height = height;
		TypedArray a = sa.obtainStyledAttributes(R.styleable.HelloGallery);
		_itemBackground = a.getResourceId(R.styleable.HelloGallery_android_galleryItemBackground, 0);
		a.recycle();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	/**
	 * Returns the image path at position i.
	 */
	@Override
	public Object getItem(int i) {
		return images.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView instanceof ImageView)
			iv = (ImageView) convertView;
		else
			iv = new ImageView(_sa);

		Bitmap b = _bitmaps.get(position);
		if (b == null) {
			// Sampled against the height only; the width follows from the aspect ratio.
			b = decodeSampledBitmap(images.get(position), 0, _height);
			if (b != null)
				_bitmaps.put(position, b);
			else
				log.warn("hotspot {}: unable to decode {}", _hs.getId(), images.get(position));
		}

		int width = _height;
		if (b != null && b.getHeight() > 0)
			width = Math.round((float) b.getWidth() * _height / b.getHeight());
		iv.setImageBitmap(b);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(new Gallery.LayoutParams(width, _height));
		if (_itemBackground != 0)
			iv.setBackgroundResource(_itemBackground);
		return iv;
	}

	/**
	 * Recycles every bitmap decoded so far. Views still showing them must not be drawn again.
	 */
	public void freeImages() {
		for (int i = 0; i < _bitmaps.size(); i++) {
			Bitmap b = _bitmaps.valueAt(i);
			if (b != null && !b.isRecycled())
				b.recycle();
		}
		_bitmaps.clear();
	}

	/**
	 * Decodes the image at path, a file on disk or an asset, sampled down by a power of two until
	 * it is no larger than reqWidth x reqHeight. A size of 0 or less leaves that side unbounded.
	 * Returns null when the image cannot be opened or decoded.
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		if (path == null)
			return null;
		ResourceManager rm = ResourceManager.getRM();

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream is = rm.getStreamFromPath(path);
		if (is == null) {
			log.warn("Unable to open {}", path);
			return null;
		}
		BitmapFactory.decodeStream(is, null, opts);
		close(is);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			log.warn("Unable to read the size of {}", path);
			return null;
		}

		int sample = 1;
		while ((reqWidth > 0 && opts.outWidth / sample > reqWidth)
				|| (reqHeight > 0 && opts.outHeight / sample > reqHeight))
			sample *= 2;

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		is = rm.getStreamFromPath(path);
		if (is == null) {
			log.warn("Unable to reopen {}", path);
			return null;
		}
		Bitmap b = BitmapFactory.decodeStream(is, null, opts);
		close(is);
		return b;
	}

	private static void close(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			log.debug("close failed", e);
		}
	}
}
