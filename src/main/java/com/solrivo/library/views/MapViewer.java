/*
 * Shows a hotspot's map. When the fragment's activity is created, it sets the map type, controls,
 * camera and an optional ground overlay from the hotspot's map attributes. It then adds one marker
 * for each enabled geo spot and records each marker's spot in `_markerSpots`. The marker-click,
 * info-window and info-window-click callbacks look their spot up in that map. They either show a
 * popup built from expanded trigger variables or pass the spot's action to the `ScreenActivity`.
 * `newInstance` must be used so that the hotspot, controller and activity are set before
 * `onActivityCreated` runs.
 */
package com.solrivo.library.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solrivo.library.R;
import com.solrivo.library.controllers.ResourceManager;
import com.solrivo.library.facade.IGeoSpot;
import com.solrivo.library.facade.IHotspot;
import com.solrivo.library.facade.IPoi;
import com.solrivo.library.facade.ITourController;
import com.solrivo.library.facade.ImapAttributes;
import com.solrivo.zloc.dataModel.datum;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class MapViewer extends SupportMapFragment
			implements GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener {

	private ITourController controller;
	private IHotspot hs;
	/**
	 * Filled only in `onActivityCreated`. The callbacks below read it without a null check, which
	 * relies on listeners being registered only after it is built.
	 */
	private Map<Marker, IGeoSpot> _markerSpots = null;
	private ScreenActivity SA;

	/**
	 * The references go straight into fields rather than the arguments bundle. `onActivityCreated`
	 * therefore skips all map setup whenever `hs` is null.
	 */
	public static MapViewer newInstance(IHotspot hs, ITourController tc, ScreenActivity sa) {
		MapViewer frag = new MapViewer();
		frag.hs = hs;
		frag.controller = tc;
		frag.SA = sa;
		return frag;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// When `getMap` returns null, nothing is configured and no listeners are registered.
		GoogleMap mp = this.getMap();
		if(mp != null && hs != null) {
			ImapAttributes _ma = hs.getMapAttributes();
			mp.getUiSettings().setCompassEnabled(true);
			if(_ma != null) {
				// Hybrid stays in effect for any map type that none of the cases match.
				int mapType = GoogleMap.MAP_TYPE_HYBRID;
				switch(_ma.getMapType()) {
				case hybrid:
					mapType = GoogleMap.MAP_TYPE_HYBRID;
					break;
				case none:
					mapType = GoogleMap.MAP_TYPE_NONE;
					break;
				case normal:
					mapType = GoogleMap.MAP_TYPE_NORMAL;
					break;
				case satellite:
					mapType = GoogleMap.MAP_TYPE_SATELLITE;
					break;
				case terrain:
					mapType = GoogleMap.MAP_TYPE_TERRAIN;
					break;
				}
				mp.setMapType(mapType);
				mp.setMyLocationEnabled(true);
				mp.getUiSettings().setZoomControlsEnabled(_ma.getShowZoom());
				mp.getUiSettings().setMyLocationButtonEnabled(_ma.getShowMyLocation());
				datum d = controller.getTriggerDatum(_ma.getGpsLocation());
				// Without a trigger datum for the location, the camera stays where it is.
				if(d != null)
					mp.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(d.getLat(), d.getLng()), _ma.getZoom()));				
				// The overlay image is stretched to fit between the south-west and north-east
				// corner datums, and is left out when either corner has none.
				String go = _ma.getGroundOverlay();
				if(go != null) {
					// Resources are looked up under the id of the hotspot's owner, both here and
					// for the marker images.
					InputStream gois = ResourceManager.getRM().getResourceStream(hs.getOwner().getId(), _ma.getGroundOverlay());
	    			Bitmap bm = BitmapFactory.decodeStream(gois);
					IOUtils.closeQuietly(gois);
					datum sw = controller.getTriggerDatum(_ma.getGoSWGps());
					datum ne = controller.getTriggerDatum(_ma.getGoNEGps());
					if(sw != null && ne != null)
						mp.addGroundOverlay(new GroundOverlayOptions()
	                    .image(BitmapDescriptorFactory.fromBitmap(bm))
	                    .positionFromBounds(new LatLngBounds(
	                    	new LatLng(sw.getLat(), sw.getLng()), 
	                    	new LatLng(ne.getLat(), ne.getLng()))));
				}
			}
			// Listeners are registered only when there are geo spots, so no callback can run
			// against an empty or null `_markerSpots`.
			if(hs.getGeoSpots() != null) {
				mp.setInfoWindowAdapter(this);
				mp.setOnInfoWindowClickListener(this);			
				mp.setOnMarkerClickListener(this);
				if(_markerSpots != null) {
					_markerSpots.clear();
				}
				_markerSpots = new HashMap<Marker, IGeoSpot>();
				// Disabled spots get neither a marker nor an entry in `_markerSpots`.
				for(IGeoSpot gs : hs.getGeoSpots()) {
					if(gs.getEnabled()) {
						MarkerOptions mo = new MarkerOptions();
						datum d = controller.getTriggerDatum(gs.getTrigger());
						if(d != null) {
							mo.position(new LatLng(d.getLat(), d.getLng()));
						}
						else {
							// With no trigger datum, the spot's X and Y are used directly as
							// latitude and longitude.
							mo.position(new LatLng(gs.getX(), gs.getY()));							
						}
						Bitmap bm = null;
						// A null or empty image name leaves `bm` null, so the marker keeps the
						// default icon and anchor.
						if(gs.getImage() != null && gs.getImage().length() != 0) {
							InputStream is = ResourceManager.getRM().getResourceStream(hs.getOwner().getId(), gs.getImage());
							Bitmap t_bm = BitmapFactory.decodeStream(is);
							IOUtils.closeQuietly(is);
							Bitmap.Config bitmapConfig =
								t_bm.getConfig();
							// set default bitmap config if none
							if(bitmapConfig == null) {
								bitmapConfig = Bitmap.Config.ARGB_8888;
							}
							// resource bitmaps are imutable, 
							// so we need to convert it to mutable one
							Bitmap bm1 = Bitmap.createScaledBitmap(t_bm, 
								(int)(t_bm.getWidth() * SA.getScaleX()),
								(int)(t_bm.getHeight() * SA.getScaleY()),
								false);
							bm = bm1.copy(bitmapConfig, true);//Image has been scaled					        
							bm1.recycle();
					        t_bm.recycle();
					        String text = gs.getTitle();
					        if(text != null) {
								Canvas canvas = new Canvas(bm);						
								//new antialised Paint
								Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
								// text color
								paint.setColor(Color.WHITE);
								TextPaint t = new TextPaint(paint);
								t.setFakeBoldText(true);
								t.setTextSize(17 * SA.getScaleY());
								// text shadow
								t.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

								// draw text to the Canvas center
								StaticLayout titleLayout = new StaticLayout(
									text, t,
									bm.getWidth() - (int)(50 * SA.getScaleX()), Layout.Alignment.ALIGN_CENTER, 1, 0, false);

								float w1 = bm.getWidth();
								float w2 = titleLayout.getWidth();
								// The title is centred in a top band 80 scaled pixels tall. With a
								// layout 75 wide and 40 tall on a 150-wide bitmap and a 160-high
								// band, this gives dx = 37.5 and dy = 60.
								float h1 = 80 * SA.getScaleY();
								float h2 = titleLayout.getHeight();
								float dx = w1/2 - w2/2;
								float dy = h1/2 - h2/2;

								canvas.save();
								canvas.translate(dx, dy);
								titleLayout.draw(canvas);
								canvas.restore(); 					        
					        }
							mo.icon(BitmapDescriptorFactory.fromBitmap(bm));
							// −1 keeps the default anchor. Any other offset is turned from pixels
							// into a fraction of the bitmap size, as `anchor` expects.
							if(gs.getImageOffsetX() != -1) {
								float aX = gs.getImageOffsetX() / bm.getWidth();
								float aY = gs.getImageOffsetY() / bm.getHeight();
								mo.anchor(aX, aY);
							}
						}
						Marker _m = null;
						if(mo != null) {
							_m = mp.addMarker(mo);
						}
						if(_m != null) {
							_markerSpots.put(_m, gs);
						}
						if(bm != null) {
							bm.recycle();
						}
					}
				}
			}
		}
	}
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Runs the spot's action when its popup is tapped.
		IGeoSpot gs = _markerSpots.get(marker);
		SA.actionProcess(gs.getAction());
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		IGeoSpot gs = _markerSpots.get(marker);
		View popup = getLayoutInflater(null).inflate(R.layout.gm_info, null);
		// Called before the `$(trigger.…)` expansions below read the controller's variables.
		gs.getAction().processVariables();
		IPoi poi = gs.getAction().getOwner().getOwner();
		// Returning null makes the map fall back to its default info window contents.
		if(poi == null) {
			popup = null;
		}
		else {
	        ImageView iv = (ImageView)popup.findViewById(R.id.icon);
	        
			// The icon name comes from the expanded trigger variable and is loaded under the POI's
			// id, not the hotspot owner's.
			String im = controller.expandVariables("$(trigger.icon)");
			InputStream is = ResourceManager.getRM().getResourceStream(poi.getId(), im);
			Bitmap bm = BitmapFactory.decodeStream(is);
			IOUtils.closeQuietly(is);
			iv.setImageBitmap(bm);
			
	        String s = controller.expandVariables("$(trigger.title)");
	        TextView tv = (TextView)popup.findViewById(R.id.title);
	        tv.setText(s);
	        s = controller.expandVariables("$(trigger.description)");
	        // Turns literal backslash-n sequences in the description into real line breaks.
	        s = s.replace("\\n", "\n");
	        tv = (TextView)popup.findViewById(R.id.snippet);
	        tv.setText(s);
		}
		return popup;
	}
	@Override
	public View getInfoWindow(Marker marker) {
		// Null keeps the default window frame, with `getInfoContents` supplying what goes inside
		// it.
		return null;
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		IGeoSpot gs = _markerSpots.get(marker);
		// Returning false lets the map's default handling run, which shows the info window.
		// Returning true consumes the click, so the action runs with no popup.
		if(gs.popup()) {
			return false;
		}
		else {
			SA.actionProcess(gs.getAction());
			return true;
		}		
	}
}
