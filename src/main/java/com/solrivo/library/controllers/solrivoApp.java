/*
 * Application class that, at process start, sets up the shared ResourceManager paths, installs a
 * crash handler for non-store builds, extracts the bundled database and configures file logging.
 * Its static name, version and store flag feed the version strings, the preference keys and the
 * event saving in TourController.
 */
package com.solrivo.library.controllers;

import android.app.Application;

import com.solrivo.library.zExceptionHandler;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class solrivoApp extends Application {

	private static Logger log;
	
	protected static String 	_appName = "SOLRIVO";
	protected static String 	_appVersion = "1";
	protected static boolean 	_appStore = false;
	
	private static solrivoApp 	_solrivoApp = null;
	
	@Override
	public void onCreate() {
		// The instance is kept so getSolrivoApp can return it.
		_solrivoApp = this;
		ResourceManager rm = ResourceManager.getRM();
		
		rm.setTourPath(_appName);
		// Non-store builds get the crash handler; store builds put storage in the app's external
		// files directory, with a trailing "/".
		if ( ! _appStore) {
			Thread.setDefaultUncaughtExceptionHandler(new zExceptionHandler(this, _appName));
		} else {
	        String storagePath = getExternalFilesDir(null).getAbsolutePath() + "/";
	        rm.setStoragePath(storagePath);
		}
		
		// The database file is named after the app, for example "SOLRIVO.sqlite".
		rm.extractDataBase(_appName + ".sqlite");
		super.onCreate();
		
	    // log is only assigned inside initLogger, so logging here comes after that call.
	    initLogger(getFilesDir().getAbsolutePath());
	    log.info("---------------------------------------------------");
	}
	
	protected void setLiveUpdateLocation(String loc) {
		ResourceManager.getRM().setLiveUpdatePath(loc);
	}
	
	protected void setLiveUpdateServer(String server) {
		ResourceManager.getRM().setLiveUpdateServer(server);
	}						
	
	static public solrivoApp getSolrivoApp() {
		return _solrivoApp;
	}
	
	public static String getAppName() {
		return _appName;
	}
	
	public static String getAppVersion() {
		return _appVersion;
	}
	
	/**
	 * For example, "SOLRIVO: 1".
	 */
	public static String VERSION() {
		return _appName + ": " + _appVersion;
	}
	
	/**
	 * For example, the file becomes path/SOLRIVO-1.log, capped at 100*1000 = 100000 bytes per file.
	 */
	static void initLogger(String path)
	{
		LogConfigurator logConfigurator = new LogConfigurator();
		 
		logConfigurator.setFileName( path + "/" + _appName + "-" + _appVersion +".log");
		logConfigurator.setFilePattern("%d - %p - %C.%M(%L) - %m%n");
		logConfigurator.setRootLevel(Level.DEBUG);
		logConfigurator.setMaxFileSize(100*1000);
		logConfigurator.setLevel("com.solrivo", Level.DEBUG);
		
		logConfigurator.configure();
		
		// org.slf4j.Logger
		log = LoggerFactory.getLogger(solrivoApp.class);	
	}
	
	public static boolean isAppStore() {
		return _appStore;
	}
}
