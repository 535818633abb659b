// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.EMChat): starts the SDK and says when the UI is ready.
package com.easemob.chat;

import android.app.Application;
import android.content.Context;

import com.easemob.util.EasyUtils;

public class EMChat {
	private static final EMChat instance = new EMChat();
	private Context context;

	public static EMChat getInstance() {
		return instance;
	}

	/** Called from Application.onCreate. Starts afresh: no session, nothing held, UI not ready. */
	public void init(Context context) {
		this.context = context.getApplicationContext();
		if (this.context instanceof Application)
			EasyUtils.watch((Application) this.context);
		EMChatManager.getInstance().reset();
	}

	/** The UI has registered its receivers: deliver what was held and all that follows. */
	public void setAppInited() {
		EMChatManager.getInstance().appInited();
	}

	Context getContext() {
		return context;
	}
}
