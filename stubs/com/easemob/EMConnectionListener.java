// Stand-in for the Easemob 2.x chat SDK (com.easemob.EMConnectionListener): connection state of the IM service.
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	/** error -1014: the same user logged in elsewhere; -1023: the account was removed */
	void onDisconnected(int error);
}
