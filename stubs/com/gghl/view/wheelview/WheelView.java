/*
 * Stand-in for the gghl wheel library's com.gghl.view.wheelview.WheelView: the same small working
 * wheel as com.gghl.view.wheelcity.WheelView (rows are its children, a click on a row or a drag
 * moves it, every change is told to the listeners), showing the texts of a WheelAdapter as
 * TextViews of TEXT_SIZE pixels.
 */
package com.gghl.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gghl.view.wheelcity.adapters.WheelViewAdapter;

public class WheelView extends com.gghl.view.wheelcity.WheelView {

    /** Text size of the items, in pixels. */
    public int TEXT_SIZE = 24;

    private WheelAdapter adapter;

    public WheelView(Context context) {
        super(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final WheelAdapter adapter) {
        this.adapter = adapter;
        setViewAdapter(new WheelViewAdapter() {
            @Override
            public int getItemsCount() {
                return adapter.getItemsCount();
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                if (index < 0 || index >= adapter.getItemsCount()) {
                    return null;
                }
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
                text.setText(adapter.getItem(index));
                return text;
            }
        });
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        showItems();
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        addChangingListener(new com.gghl.view.wheelcity.OnWheelChangedListener() {
            @Override
            public void onChanged(com.gghl.view.wheelcity.WheelView wheel, int oldValue, int newValue) {
                listener.onChanged(WheelView.this, oldValue, newValue);
            }
        });
    }
}
