// Stand-in for the Easemob 2.x chat SDK (com.easemob.EMEventListener): receives chat events on the main thread.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
