/*
 * Shows a horizontal Gallery whose images come from the hotspot's image setting and from the rows
 * of its query. It publishes the chosen file to a tour variable and to a companion image-switcher
 * hotspot. doSetup builds the list and restores the selection. setupComplete, run once every
 * hotspot of the POI is set up, sends the selected file to the switcher, and onItemClick does the
 * same on each tap. The selected index is static, so it outlives one gallery instance, and it is
 * kept only while poi.imageGallery.maintainSelection is "true".
 */
package com.solrivo.library.hotspots;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;

import com.solrivo.library.controllers.ResourceManager;
import com.solrivo.library.controllers.TourController;
import com.solrivo.library.db.dbHelper;
import com.solrivo.library.facade.IHotspot;
import com.solrivo.library.facade.IPoi;
import com.solrivo.library.facade.ITourController;
import com.solrivo.library.views.ImageGalleryAdapter;
import com.solrivo.library.views.ScreenActivity;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class hsImageGallery extends AHotspot implements AdapterView.OnItemClickListener {

	protected final static Logger log = LoggerFactory.getLogger(AHotspot.class);

	ImageGalleryAdapter imageGalleryAdapter;
	
	protected static int currentGalleryImage;
	
	public hsImageGallery() {
	}
	
	public hsImageGallery( View v) {
		super( v);
	}

	public hsImageGallery( ScreenActivity screenActivity, IHotspot hs) {
		super(screenActivity, hs);
	}


	@Override
	protected View doSetup() {
		Gallery ga = new Gallery(_sa);
		ITourController tc = TourController.getTourController();
		FrameLayout.LayoutParams lp = calcHSPos( _hs);
		ga.setLayoutParams( lp);

		ArrayList<String> images;
		if( _hs.getImage() != null)
			images = ResourceManager.getRM().loadImages(_hs.getOwner().getId(), _hs.getImage());
		else
			images = new ArrayList<String>();
		
		try {
			// list aliases images, so query rows land in the same list the adapter later receives.
			// Each row's filename column is resolved through ResourceManager, and names that don't
			// resolve are logged and skipped.
			ArrayList<String> list = images;
			processQuery(new dbHelper.dbHelperCallBack() {

				@Override
				public boolean onDBResult(dbHelper _db, Cursor c, Map<String, String> db_data) {
					String s= c.getString( c.getColumnIndex("filename"));
					ResourceManager._resource rsc = ResourceManager.getRM().findResource( _hs.getOwner().getId(), s);
					s = rsc == null ? null : rsc.path;
					if( s != null)
						list.add( s);
					else
						log.info("Unable to find file: {}",  c.getString( c.getColumnIndex("filename")));
					return true;
				}
			});
		} catch (Throwable e) {
			log.info("database error: ", e);
		}
		// An empty list hides the gallery but it still gets an adapter.
		if( images.size() <= 0) {
			ga.setVisibility(View.INVISIBLE);
		}

		// The item height is the hotspot height scaled to pixels, e.g. 100 design units at scaleY
		// 1.5 gives 150.
		imageGalleryAdapter = new ImageGalleryAdapter(_sa, _hs, images, (int)( _hs.getHeight()*scaleY));
		ga.setAdapter( imageGalleryAdapter);

		if( images.size() > 0) {
			String fname = (String) imageGalleryAdapter.getItem(0);
			// The value is the file name prefixed with "*", the same form onItemClick writes.
			tc.putVariable(_hs.getVariable(), "*"+fname);
		}
		
		String var = tc.getVariableString("poi.imageGallery.maintainSelection");
		if( var == null || ! var.equals("true")) {
			currentGalleryImage = 0;
		}

		ga.setOnItemClickListener(this);
		
		// An index past the end of a shorter list, e.g. 5 with 3 images, falls back to 0 before
		// setSelection.
		if( imageGalleryAdapter.images.size() < (currentGalleryImage+1))
			currentGalleryImage=0;
		ga.setSelection(currentGalleryImage);
		
		return ga;
	}

	@Override
	public void setupComplete() {
		if( imageGalleryAdapter != null && imageGalleryAdapter.images.size() > 0) {
			if( imageGalleryAdapter.images.size() < currentGalleryImage)
				currentGalleryImage=0;
			String fname = (String) imageGalleryAdapter.getItem( currentGalleryImage);
			IPoi poi = _hs.getOwner();
			if( poi == null) {
				log.info("poi is null");
			} else {
				// The switcher's hotspot name is read from the variable
				// "<poiId>.<hotspotId>.ImageSwitcher", falling back to the imageSwitcher type
				// name.
				String s = TourController.getTourController().getVariableString(poi.getId()+"."+_hs.getId()+".ImageSwitcher");
				if( s == null)
					s=IHotspot._type.imageSwitcher.name();

				if( s != null) {
					IHotspot hs = poi.getHotSpot(s);
					if( hs == null) {
						log.info("no hotspot called: {}", s);
					} else {
						hsLifeCycle iv = hs.getLifeCycle();
						if( iv == null) {
							log.info("hotspot {}: has no lifecycle", s);
						} else {
							iv.setData(fname);
						}
					}
				}
			}
		}
	}
	

	@Override
	protected void doCleanUp() {
		if( imageGalleryAdapter != null) {
			imageGalleryAdapter.freeImages();
		}
		imageGalleryAdapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		currentGalleryImage = position;
		String fname = (String) imageGalleryAdapter.getItem( position);
		TourController.getTourController().putVariable(_hs.getVariable(), "*"+fname);
		String s = TourController.getTourController().getVariableString( _hs.getOwner().getId()+"."+_hs.getId()+".ImageSwitcher");
		if( s == null)
			s=IHotspot._type.imageSwitcher.name();
		IHotspot hs = _hs.getOwner().getHotSpot(s);
		
		if( hs != null) {
			hsLifeCycle iv = hs.getLifeCycle();
			iv.setData(fname);
		}
		
		// The click action runs after the variable and switcher are updated, and only when the
		// hotspot defines one.
		if( _hs.getAction(null) != null) {
			_sa.actionProcessOnClick(_hs);
		}
	}


}
