/*
 * Shows a map for a hotspot. doSetup builds a RelativeLayout sized by calcHSPos and runs the
 * hotspot's query, passing itself as the callback so that result rows arrive in onDBResult and
 * become recyclable geo spots on the hotspot. It then places a MapViewer fragment into that layout
 * through the support FragmentManager. doCleanUp undoes both steps: it drops the recyclable geo
 * spots and removes the fragment found under the same fixed view id. Setup and cleanup share that
 * id and the hotspot's geo spot list.
 */
package com.solrivo.library.hotspots;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solrivo.library.controllers.TourController;
import com.solrivo.library.db.dbHelper;
import com.solrivo.library.facade.IHotspot;
import com.solrivo.library.models.Action;
import com.solrivo.library.models.geoSpot;
import com.solrivo.library.views.MapViewer;
import com.solrivo.library.views.ScreenActivity;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class hsMap extends AHotspot implements dbHelper.dbHelperCallBack {

    static Logger log = LoggerFactory.getLogger(hsMap.class);
    /**
     * doSetup uses this as the fragment container id and doCleanUp uses it to find the fragment
     * again, so the two must match.
     */
    private static final int MAP_VIEW_ID = 101;

    public hsMap() {
    }

    public hsMap(View screenElement) {
        super(screenElement);
    }

    public hsMap(ScreenActivity sa, IHotspot hs) {
        super(sa, hs);
    }

    public View doSetup() {

        RelativeLayout mapView = new RelativeLayout(_sa);
        FrameLayout.LayoutParams lp = calcHSPos( _hs);
        mapView.setLayoutParams(lp);

        // The id must be on the layout before the transaction below names it as the container.
        mapView.setId(MAP_VIEW_ID);

        // A failing query is caught and printed, so the map is still built, just without geo spots
        // from the query.
        try {
            processQuery(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        MapViewer mMapFragment = MapViewer.newInstance(_hs, TourController.getTourController(), _sa );
        FragmentManager fragmentManager = _sa.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(MAP_VIEW_ID, mMapFragment);
        // commit only schedules the transaction, so the fragment attaches after the returned
        // layout has been placed in the view hierarchy.
        fragmentTransaction.commit();

        return mapView;
    }

    public void doCleanUp() {
        // Removes only the geo spots flagged recyclable, such as the ones onDBResult adds, so
        // spots parsed from XML remain for the next setup.
        _hs.recycleGeoSpots();

        FragmentManager fm = _sa.getSupportFragmentManager();
        Fragment f = fm.findFragmentById(MAP_VIEW_ID);
        // f is null when no fragment was committed under this id or when it has already been
        // removed.
        if( f != null ) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.remove(f);
            fragmentTransaction.commit();
        }
    }

    public boolean onDBResult(dbHelper db, Cursor c, Map<String, String> db_data) {

        int count = c.getCount();
        log.error("number of record = {}", count);

        // Values come from the cursor's current row only; getColumnIndex returns -1 for a missing
        // column name.
        String trigger = c.getString(c.getColumnIndex("trigger"));
        float lat = c.getFloat(c.getColumnIndex("lat"));
        float lng = c.getFloat(c.getColumnIndex("lng"));
        String image = c.getString(c.getColumnIndex("marker"));
        float imageOffsetX = c.getFloat(c.getColumnIndex("markerX"));
        float imageOffsetY = c.getFloat(c.getColumnIndex("markerY"));
        boolean popup = c.getInt(c.getColumnIndex("popup")) == 1;
        String title = c.getString(c.getColumnIndex("title"));

        // The action is owned by this hotspot and built with the recyclable flag. Each db_data
        // entry becomes a variable with a "trigger." prefix: for example, key "template" with
        // value "intro" becomes trigger.template=intro.
        Action action = new Action(_hs, true);
        Set<String> keys = db_data.keySet();
        for (String varName : keys) {
            String varValue = db_data.get(varName);
            action.addVariable("trigger." + varName, varValue);
        }

        // The jump target is written as a reference to the trigger.template variable set in the
        // loop above.
        action.addJumpTo("$(trigger.template)");

        geoSpot g = new geoSpot(trigger, lat, lng, image, imageOffsetX,imageOffsetY, popup, action, title, true);
        _hs.addGeoSpot(g);

        return true;
    }

}
