/*
 * Stand-in for the gghl wheel library's com.gghl.view.wheelview.WheelAdapter: the texts of a wheel.
 */
package com.gghl.view.wheelview;

public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);
}
