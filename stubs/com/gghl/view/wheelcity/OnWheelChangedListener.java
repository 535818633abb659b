/*
 * Stand-in for the gghl wheel library's com.gghl.view.wheelcity.OnWheelChangedListener: told of
 * every change of a wheel's current item.
 */
package com.gghl.view.wheelcity;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
