/*
 * Lists query results for a hotspot and acts as its own ListAdapter, with one item per database
 * row. doSetup runs the query, stores each row's values in an Action keyed by the query's entity
 * names, and then builds a ListView with transparent spacing. When a row is drawn or tapped, its
 * Action's variables are pushed through processVariables. The icon, title, address and phone
 * entities are then read back as "$(name)" expansions, and a tap places a phone call to the
 * expanded phone entity.
 */
package com.solrivo.library.hotspots;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivo.library.R;
import com.solrivo.library.controllers.ResourceManager;
import com.solrivo.library.controllers.TourController;
import com.solrivo.library.db.dbHelper;
import com.solrivo.library.facade.IHotspot;
import com.solrivo.library.facade.IPoi;
import com.solrivo.library.facade.ITourController;
import com.solrivo.library.models.Action;
import com.solrivo.library.views.ScreenActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class hsList extends AHotspot implements hsLifeCycle, ListAdapter {

	/**
	 * Each item only wraps the Action that carries that row's variables.
	 */
	class itemData {
		Action action;
	}

	ArrayList<itemData> actions;

	public hsList(ScreenActivity sa, IHotspot hs) {
		super(sa, hs);
	}

	@Override
	protected View doSetup() {
		ListView lv = new ListView(_sa);
		FrameLayout.LayoutParams lp = calcHSPos(_hs);
		lv.setLayoutParams(lp);
		
		actions = new ArrayList<hsList.itemData>();

		try {
			processQuery(new dbHelper.dbHelperCallBack() {

				@Override
				public boolean onDBResult(dbHelper _db, Cursor c, Map<String, String> db_data) {
					itemData item = new itemData();
					
					item.action = new Action(_hs, true);
					Set<String> keys = db_data.keySet();
					for( String sk : keys) {
						// Each column key is mapped through the query's getEntity to the variable
						// name the Action sets.
						item.action.addVariable( _hs.getQuery().getEntity(sk), db_data.get(sk));
					}
					actions.add( item);
					return true;
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		TextView padding  = new TextView( _sa);
		padding.setHeight((int)(scaleY*20));
		// Header, footer and dividers are all 20 design units tall. Header and footer are not rows,
		// so they take no taps.
		lv.addHeaderView(padding, null, false);
		lv.addFooterView(padding, null, false);
		// A cache color hint of 0 lets the list scroll over the transparent row backgrounds
		// without a solid fill.
		lv.setCacheColorHint(0);
		lv.setAdapter(this);
		lv.setDivider(new ColorDrawable(Color.TRANSPARENT));
		lv.setDividerHeight((int)(scaleY*20));
		lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int iPos, long arg3) {
				// iPos counts the header row too.
				itemData item = getItem( iPos - lv.getHeaderViewsCount());
				// This must run before the phone expansion, so that "$(phone)" resolves to the
				// tapped row rather than whichever row was drawn last.
				item.action.processVariables();

				// call the android phone app with the item's phone number
				String s = _hs.getQuery().getEntity("phone");
				s = TourController.getTourController().expandVariables("$("+s+")");

				// ACTION_CALL dials straight away instead of opening the dialer, so the app needs
				// the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + s));
				_sa.startActivity(callIntent);
			}
		});

		return lv;
	}

	@Override
	protected void doCleanUp() {
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * The observer methods are empty because the list never changes after doSetup fills actions,
	 * before setAdapter is called.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		// actions exists only after doSetup, so the ListView queries the adapter only once it is
		// attached there.
		return actions.size();
	}

	@Override
	public itemData getItem(int position) {
		return actions.get( position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, and hasStableIds returns false.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their inflated list_info layout. Only new ones get the background
		// 0x8A000000, which is black at alpha 138 of 255, about 54% opaque.
		if (convertView == null) {
			convertView = _sa.getLayoutInflater().inflate(R.layout.list_info, null);
			convertView.setBackgroundColor( 0x8A000000);
		}
		IPoi poi = _hs.getOwner();
		itemData item = getItem( position);
		// This pushes this row's values into the shared tour variables, so each "$(entity)"
		// expansion below yields this row's text.
		item.action.processVariables();

		ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
		ITourController controller = TourController.getTourController();
		String im = _hs.getQuery().getEntity("icon");
		im = controller.expandVariables("$("+im+")");
		// The icon name is expanded and then loaded from the owning POI's resources, and the
		// stream is closed quietly after decoding.
		InputStream is = ResourceManager.getRM().getResourceStream(poi.getId(), im);
		Bitmap bm = BitmapFactory.decodeStream( is);
		IOUtils.closeQuietly(is);
		iv.setImageBitmap( bm);

		String s = _hs.getQuery().getEntity("title");
		s = controller.expandVariables("$("+s+")");

		TextView tv = (TextView) convertView.findViewById(R.id.title);
		tv.setText(s);
		
		s = _hs.getQuery().getEntity("address");
		s = controller.expandVariables("$("+s+")");
		// Literal backslash-n sequences in the address become real line breaks in the snippet.
		s = s.replace("\\n", "\n");

		TextView tv1 = (TextView) convertView.findViewById(R.id.snippet);
		tv1.setText(s);
		
		s = _hs.getQuery().getEntity("phone");
		s = controller.expandVariables("$("+s+")");

		TextView tv2 = (TextView) convertView.findViewById(R.id.more);
		tv2.setText(s);

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return actions.isEmpty();
	}

}
