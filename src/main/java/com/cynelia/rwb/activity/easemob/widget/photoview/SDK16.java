package com.cynelia.rwb.activity.easemob.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * This class contains sdk level 16 methods.
 */
@TargetApi(16)
public class SDK16 {

    /**
     * Execute code placed in a Runnable interface.
     */
    public static void postOnAnimation(View view, Runnable r) {
        // View.postOnAnimation exists only from API 16. Callers must check the SDK level before
        // calling.
        view.postOnAnimation(r);
    }

}
