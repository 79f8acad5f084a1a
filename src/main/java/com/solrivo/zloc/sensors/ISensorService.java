/*
 * Message codes shared by clients and sensor services, plus the hooks each service implements;
 * service-specific codes start at MSG_PRIVATE_START.
 */
package com.solrivo.zloc.sensors;

public interface ISensorService {

	int MSG_REGISTER = 0x104;
	int MSG_UNREGISTER = 0x105;
	int MSG_START_SCAN = 0x106;
	int MSG_STOP_SCAN = 0x107;
	int MSG_REPORT = 0x108;
	int MSG_RESETDATA = 0x109;
	int MSG_STATUS=0x10a;
	
	int MSG_PRIVATE_START  = 0x1000;
	
	void _startservice();  // must implement!
	void _stopservice();  // must implement!
	boolean _handleMessage(int iMsg); // handle messages...
	void _registerMsg();
	void _unregisterMsg();
}
