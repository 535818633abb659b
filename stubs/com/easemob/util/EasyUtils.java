// Stand-in for the Easemob 2.x chat SDK (com.easemob.util.EasyUtils): whether the app is in front.
package com.easemob.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class EasyUtils {
	private static int resumed;

	/** true while one of this app's activities is resumed (tracked from EMChat.init on) */
	public static boolean isAppRunningForeground(android.content.Context context) {
		return resumed > 0;
	}

	/** Called by EMChat.init: counts this app's resumed activities. */
	public static void watch(Application app) {
		resumed = 0;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) {
				resumed++;
			}

			public void onActivityPaused(Activity a) {
				if (resumed > 0)
					resumed--;
			}

			public void onActivityCreated(Activity a, Bundle b) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
	}
}
