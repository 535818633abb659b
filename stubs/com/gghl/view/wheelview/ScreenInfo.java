/*
 * Stand-in for the gghl wheel library's com.gghl.view.wheelview.ScreenInfo: the screen's size.
 */
package com.gghl.view.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {

    private final int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
    }

    /** The screen height in pixels. */
    public int getHeight() {
        return height;
    }
}
