/*
 * Stand-in for the gghl wheel library's com.gghl.view.wheelcity.adapters.WheelViewAdapter: the
 * items of a wheel, each as a view.
 */
package com.gghl.view.wheelcity.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
