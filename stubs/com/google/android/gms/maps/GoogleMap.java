/* Stand-in for the Google Maps Android API (outside code that cannot be had here): keeps what the app
 * gives it, draws nothing of a real map. Markers are plain views in a row; a tap on one goes to the
 * marker-click listener, and a tap on a shown info window goes to the info-window-click listener. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	private static final int DEFAULT_MARKER_SIZE = 48;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<GroundOverlayOptions> groundOverlays = new ArrayList<GroundOverlayOptions>();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private CameraUpdate camera;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	// The fragment's view while it exists, the row of marker views in it, and the shown info window.
	private FrameLayout frame;
	private LinearLayout markerRow;
	private Marker infoMarker;
	private View infoWindow;

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	/** The last camera update given, or null. */
	public CameraUpdate getCameraUpdate() {
		return camera;
	}

	public void addGroundOverlay(GroundOverlayOptions options) {
		groundOverlays.add(options);
	}

	public List<GroundOverlayOptions> getGroundOverlays() {
		return Collections.unmodifiableList(groundOverlays);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this);
		markers.add(marker);
		if(markerRow != null) {
			addMarkerView(marker);
		}
		return marker;
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/** Stand-in plumbing for Marker.showInfoWindow(). */
	public void showInfoWindow(Marker marker) {
		hideInfoWindow();
		infoMarker = marker;
		if(frame == null) {
			return;
		}
		View content = null;
		if(infoWindowAdapter != null) {
			content = infoWindowAdapter.getInfoWindow(marker);
			if(content == null) {
				content = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if(content == null && marker.getTitle() != null) {
			TextView tv = new TextView(frame.getContext());
			tv.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			content = tv;
		}
		if(content == null) {
			infoMarker = null;
			return;
		}
		// The content sits in a frame of its own, so a tap anywhere on it reaches the listener.
		final Marker shown = marker;
		FrameLayout window = new FrameLayout(frame.getContext());
		window.setTag(marker);
		window.addView(content);
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(shown);
				}
			}
		});
		frame.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		infoWindow = window;
	}

	/** Stand-in plumbing for Marker.hideInfoWindow(). */
	public void hideInfoWindow() {
		if(infoWindow != null && frame != null) {
			frame.removeView(infoWindow);
		}
		infoWindow = null;
		infoMarker = null;
	}

	/** Stand-in plumbing for Marker.isInfoWindowShown(). */
	public boolean isInfoWindowShown(Marker marker) {
		return marker != null && marker == infoMarker;
	}

	void attach(FrameLayout view) {
		frame = view;
		infoWindow = null;
		markerRow = new LinearLayout(view.getContext());
		markerRow.setOrientation(LinearLayout.HORIZONTAL);
		view.addView(markerRow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		for(Marker m : markers) {
			addMarkerView(m);
		}
		if(infoMarker != null) {
			showInfoWindow(infoMarker);
		}
	}

	void detach() {
		frame = null;
		markerRow = null;
		infoWindow = null;
	}

	private void addMarkerView(final Marker marker) {
		Context ctx = markerRow.getContext();
		ImageView iv = new ImageView(ctx);
		ViewGroup.LayoutParams lp;
		if(marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
			iv.setImageBitmap(marker.getIcon().getBitmap());
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		else {
			iv.setImageDrawable(new ColorDrawable(Color.RED));
			lp = new LinearLayout.LayoutParams(DEFAULT_MARKER_SIZE, DEFAULT_MARKER_SIZE);
		}
		iv.setTag(marker);
		iv.setContentDescription(marker.getTitle());
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A listener answering true consumes the click; otherwise the info window opens.
				if(markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
			}
		});
		markerRow.addView(iv, lp);
	}
}
