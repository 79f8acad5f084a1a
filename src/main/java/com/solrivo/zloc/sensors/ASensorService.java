/*
 * Base for sensor services reached through a Messenger: clients register their reply Messenger,
 * other commands go to subclass hooks, and _sendMessage broadcasts results to every registered
 * client. onCreate and onDestroy call the _startservice and _stopservice hooks, and a register
 * message can switch on the shared _DEBUG flag. Helper methods append timestamped lines or stack
 * traces to files under coin/logs/ss on external storage.
 */
package com.solrivo.zloc.sensors;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public abstract class ASensorService extends Service implements ISensorService {

	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	private ArrayList<Messenger> clients = new ArrayList<Messenger>();
	/**
	 * Set by a register message whose arg1 is 1; nothing in this class sets it back to false.
	 */
	protected boolean _DEBUG = false;


	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		_startservice();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		_stopservice();
	}

	// these need to be accessible to subclasses but will not be overridden
	protected void _sendMessage(int iMsg,Object data) throws Exception
	{
		// A send that throws ends the loop, so clients later in the list miss that message and the
		// caller gets the exception.
		for (Messenger m:clients){
			m.send(Message.obtain(null, iMsg,data));
		}
	}

	// renames an existing log to the first free "<name>.log.N"
	protected void _reportlogbackup(String outFile){
		int i = 0;
		try {
			final String f = Environment.getExternalStorageDirectory() + "/coin/logs/" + "ss";
			File fo = new File(f);
			if (fo.exists() == false)
				return;
			String fn1 = "/" + outFile + ".log";
			File outputFile = new File(fo, fn1);
			if (outputFile.exists() == false)
				return;
			// Example: with _gps.log, _gps.log.0 and _gps.log.1 present, the loop tries .0 and .1,
			// stops at .2, and the log is renamed to _gps.log.2.
			String fn = "/" + outFile + ".log." + (i++) ;
			while (new File(fo,fn).exists() == true) {
				fn = "/" + outFile + ".log." + (i++) ;
			}
			if ( outputFile.renameTo(new File(fo,fn) )== false ){
				throw new Exception("Error renaming file");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void _reportLog(final String outFile, final String message) {

		// Each call writes on its own thread, so the caller never waits on storage, but lines from
		// calls made close together may land in either order.
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				try {
					File root  = Environment.getExternalStorageDirectory();
					File fo = new File(root,"/coin/logs/"+"ss");
					if (fo.exists() == false)
					{
						fo.mkdirs();
					}
					File file = new File(fo, "/" + outFile + ".log");
					FileOutputStream f = new FileOutputStream(file,true);
					PrintStream p = new PrintStream(f);
					SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss.SSS");
					String st;					
					st  = (fmt.format(Calendar.getInstance().getTime())) + ", " + message;
					Log.v("COIN",st);
					p.println(st);
					p.flush();
					p.close();
					f.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}
		});		
		t.start();		
	}//_reportLog

	protected void _reportError(Exception e) {
	    e.printStackTrace();
	    // Unlike _reportLog, this writes on the caller's thread, appending the trace to error.log
	    // beside the other logs.
	    try {
			File fo = new File(Environment.getExternalStorageDirectory(),"/coin/logs/"+"ss");
			if (fo.exists() == false)
			{
				fo.mkdirs();
			}
			FileOutputStream f = new FileOutputStream(fo.getAbsolutePath() + "/error.log",true);
			PrintStream p = new PrintStream(f);
			e.printStackTrace(p);
			p.close();
			f.close();
	    }
	    catch (Exception ie) {
			ie.printStackTrace();
	    }
	}//_reportError
	 
	
	/**
	 * Handler of incoming messages from clients.
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER:
				Log.d("COIN", "SensorService: MSG_REGISTER");
				if ( msg.arg1 == 1 )
				{
					_DEBUG = true;
				}
				// A client that registers twice stays in the list once, yet _registerMsg still
				// runs each time.
				if (!clients.contains(msg.replyTo)) {
					clients.add(msg.replyTo);
				}
				_registerMsg();
				break;
			case MSG_UNREGISTER:
				Log.d("COIN", "SensorService: MSG_UNREGISTER");
				clients.remove(msg.replyTo);
				_unregisterMsg();
				break;

			case MSG_START_SCAN:
			case MSG_STOP_SCAN:
			case MSG_REPORT:
			case MSG_RESETDATA:
			default:
				// Every other code, the shared scan codes included, goes to the subclass; a false
				// result hands it to the base Handler.
				if (_handleMessage(msg.what) == false)
				{
					super.handleMessage(msg);
				}
			}	
		}
	}

}
