/*
 * Shows a single image that another hotspot fills by calling setData with a file path. The bitmap
 * is decoded, sampled to the screen size, and drawn centered inside the view. A click runs the
 * hotspot's action only when one is defined.
 */
package com.solrivo.library.hotspots;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrivo.library.facade.IHotspot;
import com.solrivo.library.views.ImageGalleryAdapter;
import com.solrivo.library.views.ScreenActivity;

public class hsImageSwitcher extends AHotspot {

	public hsImageSwitcher(ScreenActivity screenActivity, IHotspot hs) {
		super(screenActivity, hs);
	}

	@Override
	public void setData(Object data) {
		// setData expects a path String and must follow onSetup, because it casts the _v set
		// there.
		String s = (String) data;
		Bitmap b = ImageGalleryAdapter.decodeSampledBitmap(s, screenWidth, screenHeight);
		ImageView v = (ImageView) _v;
		v.setImageBitmap(b);
	}

	@Override
	protected View doSetup() {
		ImageView iv = new ImageView(_sa);
		FrameLayout.LayoutParams lp = calcHSPos( _hs);
		iv.setLayoutParams( lp);
		iv.setScaleType( ImageView.ScaleType.CENTER_INSIDE);
		if( _hs.getAction(null) != null) {
			iv.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_sa.actionProcessOnClick(_hs);
				}
			});
		}
		return iv;
	}

	@Override
	protected void doCleanUp() {
	}

}
