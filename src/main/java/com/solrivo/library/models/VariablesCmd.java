/*
 * Applies a variable command to the TourController's variables. process sets a value and can also
 * restore, increment, persist and announce it. check compares a variable with the expected value.
 * activateTimer stores a due time and registers a timer under the name.
 */
package com.solrivo.library.models;

import com.solrivo.library.controllers.TourController;
import com.solrivo.library.event.event;
import com.solrivo.library.facade.ITourController;
import com.solrivo.library.facade.IVariableCmd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root (name="variable")
public class VariablesCmd implements IVariableCmd {

    @Attribute(required=false)
    private boolean persist = false;

    @Attribute(name="event", required=false)
	private boolean fireEvent = false;

    @Attribute( required=true)
    private String name;

    @Attribute( required=false)
	private String value = null;
	
    @Attribute( required=false)
	private String increment = null;
	
    @ElementList(inline=true, required=false)
	private ArrayList<geoSpot> geoSpots;

	public VariablesCmd() {
	}
	
	public VariablesCmd(String name, String value) {
		this.name=name;
		this.value=value;
	}
	
	@Override
	public void process() {
		ITourController tc= TourController.getTourController();
		String val = value;
		// A nearby geoSpot overrides the value with its image, or with its trigger id when the
		// image is null or empty.
		if (geoSpots!=null) {
			geoSpot gs = geoSpot.findClosest(geoSpots,
											 TourController.getTourController().getTS().
											 	getLastPosition ());
			if (gs!=null) {
				val = gs.getImage();
			}
			if (gs!=null && (val==null || val.length()==0)) {
				val = gs.getTrigger();
			}
		}
		// A stored "variable.<name>" value wins over the computed one, which only serves as the
		// default.
		if (persist) {
			val = tc.restoreVariable("variable."+name, val);
		}
		
		tc.putVariable(name, val);
		
		// Both the increment and the current value must parse as integers: current "5" with
		// increment "2" becomes "7".
		if (increment!=null) {
			int inc = Integer.parseInt(increment);
			int num = Integer.parseInt(TourController.getTourController().getVariableString(name));
			val = Integer.toString(num+inc);
			TourController.getTourController().putVariable(name,val);
		}
		
		// Persisting after the increment means the stored value includes it.
		if (persist) {
			TourController.getTourController().persistVariable("variable." + name, val);
		}

		if (fireEvent) {
			TourController.getTourController().addEvent(event.createVariable_Event(name, val));
		}
	}
	
	public boolean check () {
		String st = TourController.getTourController().getVariableString(name);
		st = TourController.getTourController().expandVariables(st);	
		// A variable that expands to null never matches.
		return st!=null && st.equals(value);
	}
	
	public void activateTimer () {
		if (value==null || value.length()==0) {
			TourController.getTourController().removeTimer(name);
			return;
		}
		String time;
		// A leading "+" is dropped, so "+30" and "30" both schedule 30 seconds from now.
		if (value.startsWith("+"))
			time=value.substring(1);
		else
			time=value;
		
		int sec = Integer.parseInt(time);
		long t = Calendar.getInstance().getTimeInMillis();
		t += sec * 1000;
		Date td = new Date (t);
		TourController.getTourController().putVariable (name, td);
		TourController.getTourController().addTimer(name);
	}
}
