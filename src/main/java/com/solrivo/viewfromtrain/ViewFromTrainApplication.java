package com.solrivo.viewfromtrain;

import com.solrivo.library.controllers.solrivoApp;

public class ViewFromTrainApplication extends solrivoApp
{
	@Override
	public void onCreate() 
	{
		// These fields are assigned before super.onCreate() so they are already set when the base
		// onCreate runs.
		_appName = getString(R.string.app_name);
		_appVersion = getString(R.string.version);
		_appStore = true;
		super.onCreate();
		// The update server is a setting (not in the committed R); the downloaded tour replaces the
		// base path, where ResourceManager reads tour.xml, triggers.xml and the DB first.
		setLiveUpdateServer(getString(getResources().getIdentifier("live_update_server", "string", getPackageName())));
		setLiveUpdateLocation("");
	}
}
