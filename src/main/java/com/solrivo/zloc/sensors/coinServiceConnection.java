package com.solrivo.zloc.sensors;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.LinkedList;

/**
 * Client side of a sensor service. It binds by class name within the caller's package and queues
 * messages sent before the binding completes.
 */
public class coinServiceConnection  implements ServiceConnection {



	private Messenger mServiceOut = null;  // mServiceOut is the object the messages are sent to
	private Messenger mMessengerIn = null; // mMessengerIn gets messages from +the+ service
	private String svcClassName;
	private Context parent;
	private Intent serviceIntent;
	
	public static final int MSG_INITIALIZED = 65537;
	public static final int MSG_ERR = 2;
	LinkedList<Message> messageQueue;
	private boolean _DEBUG=false;
	
    public coinServiceConnection(boolean debugEnabled) {
    	_DEBUG = debugEnabled;
	}

	public void connect(Context parent, String svcName,Handler handler) 
	{
		mMessengerIn = new Messenger(handler);
		svcClassName = svcName;
		this.parent = parent;
		ComponentName comp = new ComponentName(parent.getPackageName(), svcClassName);
		serviceIntent = new Intent().setComponent(comp);
		parent.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
	}

	public void stop() {
		// connect must have run first, or parent is null.
		parent.unbindService(this);
	}
	
	public void sendMsg(int iMsg) throws RemoteException
	{
		Message mymsg = Message.obtain(null, iMsg);
		mymsg.replyTo = mMessengerIn;

		// arg1 = 1 is set only on MSG_REGISTER with debug enabled, and the service then turns on
		// its _DEBUG.
		if (_DEBUG && iMsg == ISensorService.MSG_REGISTER )
			{
					mymsg.arg1 = 1;
			} else {
			mymsg.arg1 = 0;
		}
		if (mServiceOut == null) {
			// not yet connected: queue until onServiceConnected()
			if (messageQueue == null)
			{
				messageQueue = new LinkedList<Message>();
			}
			messageQueue.add(mymsg);
		}
		else {
			mServiceOut.send(mymsg);
		}
	}
	
	
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Connections for any other component are ignored.
		if ( name.getClassName().equals(svcClassName) ){
			Log.d("COIN", "Service connected " + name.toString());
			try {
				mServiceOut = new Messenger(service);
				// Registration goes out before the queued messages, so the service knows this
				// client before handling them.
				sendMsg(ISensorService.MSG_REGISTER);
				Message msg = Message.obtain(null, MSG_INITIALIZED);
				// replyTo carries the service Messenger, so the local handler can message the
				// service directly.
				msg.replyTo = mServiceOut;
				mMessengerIn.send(msg);
				if (messageQueue != null) {
					for (Message m : messageQueue) {
						mServiceOut.send(m);
					}
					// Once mServiceOut is set, sendMsg never queues again, so the emptied queue is
					// dropped.
					messageQueue = null;
				}
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even
				// do anything with it; we can count on soon being
				// disconnected (and then reconnected if it can be restarted)
				// so there is no need to do anything here.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
	}

	
}
