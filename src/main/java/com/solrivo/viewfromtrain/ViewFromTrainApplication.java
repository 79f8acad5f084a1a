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
	}
}
