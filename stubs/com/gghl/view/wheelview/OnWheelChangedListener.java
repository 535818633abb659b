/*
 * Stand-in for the gghl wheel library's com.gghl.view.wheelview.OnWheelChangedListener: told of
 * every change of a wheel's current item.
 */
package com.gghl.view.wheelview;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
