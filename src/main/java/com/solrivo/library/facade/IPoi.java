/*
 * A tour point holding hotspots reachable by index or id, an action, the triggers it answers to,
 * and display settings such as image, bearing, preferred size and orientation. Visited state is
 * read and changed through getIsVisited, setIsVisited and advanceVisitedStatus, beside revisit and
 * hidden flags.
 */
package com.solrivo.library.facade;

public interface IPoi {
	public void advanceVisitedStatus();
	public IHotspot getHotSpot(int index);
	public IHotspot getHotSpot(String hotspotId);
	public IAction getAction() ;
	public boolean containsTrigger(String trigger);
	public int getNumHotspots();
	public void runQuery() ;
	public void setIsVisited(boolean visited);
	/**
	 * properties 
	 */
	public String getId();
	public String getOnlyAfter();
	public String getImage();
	public float  getBearing();
	public int getPreferredWidth();
	public int getPreferredHeight();
	public ITour._orientation getOrientation();
	public boolean getUseTemplate();
	public boolean getIsRevisitable();
	public boolean getIsHidden();
	boolean getIsVisited();
}
